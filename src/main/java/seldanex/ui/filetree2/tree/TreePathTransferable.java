/*
 * Carries a single TreePath through Swing data transfer, such as a drag within a tree, and hands
 * back the same path object it was built with.
 */
package seldanex.ui.filetree2.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TreePathTransferable implements Transferable {
    public static DataFlavor treePathFlavor = new DataFlavor(TreePath.class, "Tree Path");
    DataFlavor flavors[] = { treePathFlavor };
    TreePath path;

    public TreePathTransferable(TreePath t) {
        path = t;
    }

    @Override
    public synchronized DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the representation class is compared, so any flavor whose class is TreePath is
        // accepted, not just treePathFlavor.
        return (flavor.getRepresentationClass() == TreePath.class);
    }

    @Override
    public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // An unsupported flavor raises UnsupportedFlavorException rather than returning null.
        if (isDataFlavorSupported(flavor))
            return (Object) path;
        else
            throw new UnsupportedFlavorException(flavor);
    }
}
