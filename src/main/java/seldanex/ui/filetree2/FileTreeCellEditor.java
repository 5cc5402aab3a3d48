/*
 * Edits tree nodes by starting the editor with the name taken from a node's RemoteFile or
 * RemoteDirectory info, or "???" for any other user object. It logs the node type and each
 * edit-start check, and passes the edited value back from the superclass unchanged.
 */
package seldanex.ui.filetree2;

import com.alee.laf.text.WebTextField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

import seldanex.AppLog;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

public class FileTreeCellEditor
        extends DefaultTreeCellEditor {
    WebTextField tabWrap = new WebTextField();

    public FileTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor cellEditor) {
        super(tree, renderer, cellEditor);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        String textsrc;
        // Any value that is not a DefaultMutableTreeNode fails this cast with a
        // ClassCastException.
        DefaultMutableTreeNode vNode = (DefaultMutableTreeNode) value;

        // A null user object would throw a NullPointerException at the following getClass calls.
        Object vObject = vNode.getUserObject();
        textsrc = "???";
        // Exact class equality is used, so subclasses of RemoteFile or RemoteDirectory keep the
        // "???" text.
        if (vObject.getClass().equals(RemoteFile.class)) {
            RemoteFile vFile = (RemoteFile) vObject;
            textsrc =  vFile.getFileInfo().getName();
            System.out.println("fff "+textsrc);
        }
        // The else branch is paired only with this directory test, so RemoteFile nodes are logged
        // here as well.
        if (vObject.getClass().equals(RemoteDirectory.class)){
            RemoteDirectory vDir = (RemoteDirectory) vObject;
            textsrc =  vDir.getDirInfo().getName();
            System.out.println("ddddddddd "+textsrc);
        }else{
            System.out.println("mmmmmm "+vObject.getClass()+" *** "+vObject);
        }

        // The editor is started with the plain file or directory name instead of the node object
        Component c = super.getTreeCellEditorComponent(tree, textsrc, isSelected, expanded, leaf, row);
        return c;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        // The superclass alone decides whether editing starts. The event is only logged.
        boolean i= super.isCellEditable(event);
        AppLog.log("JJJJJJJJJJ "+event);
        return i;
    }

    @Override
    public Object getCellEditorValue() {
        // The value is returned as the superclass gives it, with no conversion back into a
        // RemoteFile or RemoteDirectory.
        return super.getCellEditorValue();
    }
}
