/*
 * Builds a side panel with a toolbar above a session tree, and paints its own flat background with
 * a thin outline. Toolbar actions work out a target directory from the tree selection. That
 * directory is either the selected folder, the parent of a selected file's local copy, or the
 * session root by default. The actions then open an SSH or RDP connect dialog there, or create a
 * uniquely named folder and refresh the tree. The panel registers itself as an application event
 * listener and hands connection change events to the tree. The connection actions need
 * setFloatDialog to have been called first.
 */
package seldanex.ui;

import com.alee.extended.panel.BorderPanel;
import com.alee.extended.panel.GroupPanel;
import com.alee.global.StyleConstants;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import seldanex.App;
import seldanex.AppEventListener;
import seldanex.IconCache;
import seldanex.RdpSupport;
import seldanex.SessionStore;
import seldanex.event.AppEvent;
import seldanex.event.ConnectionChangeEvent;

/**
 * Side panel that owns the session tree and its toolbar, and receives application events once
 * constructed.
 */
public class SessionListPanel extends JPanel implements AppEventListener {

    private static final long serialVersionUID = -3416435106130489050L;

    JPanel bodyPanel;
    SessionTreePanel treePanel;

    /**
     * Starts at -1, which matches none of the filter values below, so the first selection of a
     * filter toggle counts as a change.
     */
    int currentFilter = -1;
    int filterAll = 1;
    int filterLinux = 2;
    int filterWindows = 3;

    SessionListPanel self;

    /**
     * Initialised before the constructor body runs, so the App instance must already exist when
     * this panel is created.
     */
    IconCache app = App.getInstance().getIconCache();
    /**
     * Set from outside through setFloatDialog; the connection menu actions show it and pass it to
     * the dialogs they open.
     */
    SessionManagerDialog floatDialog;

    public SessionListPanel() {
        self = this;
        JPanel root = this;
        // One growing column and two rows with no gap between them; the second row grows, so the
        // tree takes all height the toolbar leaves.
        root.setLayout(new MigLayout("insets 0 0 0 0", "[grow]", "[]0[grow]"));

        bodyPanel = new JPanel();
        bodyPanel.setLayout(new MigLayout("insets 0 0 0 0"));

        treePanel = new SessionTreePanel(this);

        bodyPanel.setOpaque(false);

        WebToggleButton allToggle = createToggle("全部");
        allToggle.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts only when the toggle ends up selected and the filter actually changes, so
                // deselection and repeated clicks do nothing.
                if (allToggle.getModel().isSelected()) {
                    if (currentFilter != filterAll) {
                        currentFilter = filterAll;
						System.out.println("all");
                    }
                }
            }
        });

        WebToolBar toolbar = createToolbar();
        toolbar.setOpaque(false);
        // The wrap constraint ends the first row, so the tree added next lands in the growing
        // second row.
        root.add(toolbar, "width :: , ,wrap");
        toolbar.setMargin(0);

        root.add(treePanel, "width :: ,growy,growx,wrap");

        allToggle.setSelected(true);
        setOpaque(false);

        setBackground(new Color(190, 222, 230, 254));

        App.getInstance().addEventListener(this);
    }


    /**
     * Fills the whole area with a light colour, then draws a translucent outline; width-1 and
     * height-1 keep that outline inside the bounds, and a round value of 0 gives square corners.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(new Color(245, 248, 249, 255));
        int round = 0;
        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), round, round);

        g2d.setColor(new Color(130, 130, 130, 100));
        g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, round, round);


        // Turns antialiasing back off so later painting with the same Graphics object does not
        // inherit the hint.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    @Override
    public void handleEvent(AppEvent event) {
        // The exact class comparison means subclasses of ConnectionChangeEvent are not forwarded.
        if (event.getClass().equals(ConnectionChangeEvent.class)) {
            ConnectionChangeEvent ce = (ConnectionChangeEvent) event;
            treePanel.handleEvent(ce);
        }
    }

    /**
     * Gives toggles square corners and 15 pixels of padding on the left and right, with none above
     * or below.
     */
    WebToggleButton createToggle(String text) {
        WebToggleButton toggle = new WebToggleButton(text).setRound(0);
        int gapx = 15;
        toggle.setMargin(new Insets(0, gapx, 0, gapx));
        return toggle;
    }

    /**
     * Builds a fixed, undecorated toolbar with a new-connection button that opens a popup menu,
     * and a new-folder button.
     */
    WebToolBar createToolbar() {
        final WebToolBar toolbar = new WebToolBar(WebToolBar.HORIZONTAL);
        toolbar.setUndecorated(true);
        toolbar.setBorder(null);
        toolbar.setMargin(0, 0, 0, 0);
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);

        toolbar.setToolbarStyle(ToolbarStyle.attached);

        toolbar.setTopBgColor(new Color(240, 240, 240));

        toolbar.setBorderColor(new Color(255, 255, 255, 255));
        toolbar.setFloatable(false);
        toolbar.setBorder(null);

        final JPopupMenu pop = new JPopupMenu();
        JMenuItem menu_addSsh = new JMenuItem("SSH连接(Linux)");
        pop.add(menu_addSsh);
        menu_addSsh.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Stays the session root unless the selected node resolves to a directory or a
                // file.
                String dirPath = SessionStore.rootPath;
                // The selection path below is dereferenced without a null check, so this refresh
                // must leave a node selected when the tree had none.
                if (treePanel.tree.getSelectionCount() == 0) {
                    treePanel.tree.refresh();
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePanel.tree.getSelectionPath()
                        .getLastPathComponent();
                Object ob = node.getUserObject();
                // Exact class checks: a folder node gives its own path, a file node gives the
                // directory holding its local file, and any other node keeps the root.
                if (ob.getClass().equals(RemoteDirectory.class)) {
                    RemoteDirectory dir = (RemoteDirectory) ob;
                    dirPath = dir.getDirectory().getAbsolutePath();
                } else if (ob.getClass().equals(RemoteFile.class)) {
                    RemoteFile file = (RemoteFile) ob;
                    dirPath = file.getLocalFile().getParentFile().getAbsolutePath();
                }

                // The dialog is shown before the connect dialog is created; floatDialog must
                // already be set here.
                floatDialog.setVisible(true);
                new seldanex.ui.connect.ConnectDialog(dirPath, floatDialog,
                        floatDialog.getOwner(), null);
            }
        });
        JMenuItem menu_addRdp = new JMenuItem("远程桌面连接(Windows)");
        // The RDP item is only placed in the popup when RDP support is enabled, although its
        // listener is attached either way.
        if (RdpSupport.isRdpEnabled()) {
            pop.add(menu_addRdp);
        }
        menu_addRdp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resolves the target directory the same way as the SSH action above.
                String dirPath = SessionStore.rootPath;
                if (treePanel.tree.getSelectionCount() == 0) {
                    treePanel.tree.refresh();
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePanel.tree.getSelectionPath()
                        .getLastPathComponent();
                Object ob = node.getUserObject();
                if (ob.getClass().equals(RemoteDirectory.class)) {
                    RemoteDirectory dir = (RemoteDirectory) ob;
                    dirPath = dir.getDirectory().getAbsolutePath();
                } else if (ob.getClass().equals(RemoteFile.class)) {
                    RemoteFile file = (RemoteFile) ob;
                    dirPath = file.getLocalFile().getParentFile().getAbsolutePath();
                }

                floatDialog.setVisible(true);
                new seldanex.ui.connect.RdpConnectDialog(dirPath, floatDialog, null);
            }
        });

        final WebButton newConnectionButton = WebButton.createIconWebButton(app.getIcon("images/window_new.png"),
                StyleConstants.smallRound, true);

        toolbar.add(newConnectionButton);
        newConnectionButton.setFocusable(false);
        newConnectionButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the popup 1 pixel right of the button and 2 pixels above its bottom edge,
                // so the menu slightly overlaps the button.
                pop.show(newConnectionButton, 1, newConnectionButton.getHeight() - 2);
            }
        });

        final WebButton newFolderButton = WebButton.createIconWebButton(app.getIcon("images/folder_new.png"),
                StyleConstants.smallRound, true);

        toolbar.add(newFolderButton);
        newFolderButton.setMargin(0, 0, 0, 0);
        newFolderButton.setFocusable(false);
        toolbar.addSeparator();

        new GroupPanel(0, false, new BorderPanel(toolbar), new BorderPanel(toolbar));

        newFolderButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Resolves the parent directory the same way as the connection actions.
                String parentPath = SessionStore.rootPath;
                if (treePanel.tree.getSelectionCount() == 0) {
                    treePanel.tree.refresh();
                }
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePanel.tree.getSelectionPath()
                        .getLastPathComponent();
                Object ob = node.getUserObject();
                if (ob.getClass().equals(RemoteDirectory.class)) {
                    RemoteDirectory dir = (RemoteDirectory) ob;
                    parentPath = dir.getDirectory().getAbsolutePath();
                } else if (ob.getClass().equals(RemoteFile.class)) {
                    RemoteFile file = (RemoteFile) ob;
                    parentPath = file.getLocalFile().getParentFile().getAbsolutePath();

                }

                // The name is chosen before the path is built, so the new folder does not clash
                // with an existing subdirectory of the parent.
                String newFolderName = uniqueFolderName(parentPath);
                String dirPath = new StringBuilder(parentPath).append(File.separator).append(newFolderName).toString();

                // mkdirs also creates any missing parent directories; afterwards the tree is
                // refreshed at the new folder's path.
                new File(dirPath).mkdirs();
                treePanel.tree.refreshFolder(dirPath);
            }
        });

        WebButton collapseButton = WebButton.createIconWebButton(app.getIcon("images/collapseall.gif"),
                StyleConstants.smallRound, true);
        collapseButton.setFocusable(false);

        WebButton expandButton = WebButton.createIconWebButton(app.getIcon("images/expandall.gif"),
                StyleConstants.smallRound, true);
        expandButton.setFocusable(false);

        return toolbar;
    }

    /**
     * Collects the names of the subdirectories, then returns the base name if it is free,
     * otherwise the base name followed by the first free number from 1 to 99. For example, if the
     * base name and base1 exist, it returns base2.
     */
    String uniqueFolderName(String dirPath) {
        String name = "新建文件夹";
        String folderName = name;
        HashSet<String> nameTable = new HashSet<String>();
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; the base name is then
        // returned without any checks.
        if (files == null) {
            return folderName;
        }
        for (File f : files) {
            // Only directories count, so a plain file with a candidate name does not block that
            // name.
            if (f.isDirectory()) {
                nameTable.add(f.getName());
            }
        }

        if (!nameTable.contains(folderName)) {
            return folderName;
        }

        for (int i = 1; i < 100; i++) {
            folderName = new StringBuilder(name).append(i).toString();
            if (!nameTable.contains(folderName)) {
                return folderName;
            }
        }

        // Reached only when the base name and all 99 numbered names are taken; it then returns the
        // last candidate, number 99.
        return folderName;
    }

    public SessionTreePanel getTreePanel() {
        return treePanel;
    }

    /**
     * Replaces only the reference used for event forwarding and the toolbar actions; the component
     * already placed in the layout stays.
     */
    public void setTreePanel(SessionTreePanel treePanel) {
        this.treePanel = treePanel;
    }

    public SessionManagerDialog getFloatDialog() {
        return floatDialog;
    }

    /**
     * Has to be called before any connection menu item is used, because those actions show this
     * dialog and pass it to the dialogs they open.
     */
    public void setFloatDialog(SessionManagerDialog floatDialog) {
        this.floatDialog = floatDialog;
    }

}
