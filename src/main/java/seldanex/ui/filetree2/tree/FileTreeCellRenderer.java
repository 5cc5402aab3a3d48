/*
 * Renders each row of a file tree as a transparent label whose text and icon come from the node's
 * user object. getTreeCellRendererComponent unwraps a DefaultMutableTreeNode and reads a
 * RemoteDirectory or RemoteFile for its display name and local flag. It then picks the icon
 * through FileUtil: by the backing File when the entry is local, and by the user object otherwise.
 * The constructor sets the selection colours and loads three icons from the application's icon
 * cache once per renderer.
 */
package seldanex.ui.filetree2.tree;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import seldanex.App;
import seldanex.FileUtil;
import seldanex.IconCache;

import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = -5923707606670862567L;

    public FileTreeCellRenderer() {
        setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
        // The int 0 widens to float, so this is the float constructor: about (0, 77, 128) at alpha
        // 128 of 255, a half-transparent blue.
        setBackgroundSelectionColor(new Color(0, 0.3f, .5f, .5f));
        // panelRegistry is declared below, but as a field initializer it is already set before
        // this constructor body runs.
        leftPanel = panelRegistry.getIcon("images/folder-open.png");
        activeTab = panelRegistry.getIcon("images/folder.png");
        SshTerminalPanel = panelRegistry.getIcon("images/screen.png");
    }

    /**
     * Shared by every renderer: 2 pixels of padding above and below each row, none at the sides.
     */
    static Border border = BorderFactory.createEmptyBorder(2, 0, 2, 0);

    IconCache panelRegistry = App.getInstance().getIconCache();
    ImageIcon leftPanel;//文件夹
    ImageIcon activeTab;//文件夹-关闭
    ImageIcon SshTerminalPanel;//电脑


    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        boolean slect = false;
        // The incoming sel flag is dropped and false is passed, so the superclass always styles
        // the row as unselected. The returned label is this renderer, reused for every row, so
        // each call must reset the border, opacity, text and icon.
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, slect, expanded, leaf, row, hasFocus);
        label.setBorder(border);
        label.setOpaque(false);
        File realfile = null;
        String name = "";
        boolean local = true;
        boolean loaded = false;
        boolean link = false;
        Object object = null;
        // Exact class checks mean a subclass of DefaultMutableTreeNode, RemoteDirectory or
        // RemoteFile is not matched; such a row keeps an empty name, local true and a null
        // realfile.
        if (value != null && value.getClass().equals(DefaultMutableTreeNode.class)) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            object = node.getUserObject();
            if (null != object) {
                if (object.getClass().equals(RemoteDirectory.class)) {
                    RemoteDirectory dir = (RemoteDirectory) object;
                    link = dir.isLink();
                    local = dir.isLocal();
                    realfile = dir.getFile();
                    // A null display name falls back to the plain name.
                    if (null != dir.getDisplayName()) {
                        name = dir.getDisplayName();
                    } else {
                        name = dir.getName();
                    }
                    if (!expanded) {
                        label.setIcon(activeTab);
                    } else {
                        label.setIcon(leftPanel);
                    }
                    loaded = dir.isLoaded();
                } else if (object.getClass().equals(RemoteFile.class)) {
                    RemoteFile file = (RemoteFile) object;
                    link = file.isLink();
                    local = file.isLocal();
                    realfile = file.getFile();
                    if (null != file.getDisplayName()) {
                        name = file.getDisplayName();
                    } else {
                        name = file.getName();
                    }
                    label.setIcon(SshTerminalPanel);
                }
            }
        }
        label.setText(name);
        Icon icon = null;
        // Local entries get their icon from their File, and remote ones from the user object
        // itself.
        if (local) {
            icon = FileUtil.getFileIcon(realfile);
        }else {
            icon = FileUtil.getIcon(object);
        }
        label.setIcon(icon);
        // Layout is redone because the text and icon change on every call.
        label.validate();
        label.doLayout();
        return label;
    }


}
