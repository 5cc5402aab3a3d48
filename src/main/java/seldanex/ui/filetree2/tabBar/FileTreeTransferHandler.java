/*
 * Handles drag and drop for a file tree whose nodes hold remote files and directories, both for
 * drags inside the tree and for data dropped from outside. A drag from the tree starts in
 * createTransferable, which stores the first selected node in the shared sourceNode field and
 * wraps copies of the dragged nodes in a NodesTransferable. canImport reads that field to refuse
 * drops into the source's own subtree, back into the same slot, or onto a file. importData then
 * picks a branch by the first flavor the transferable lists: it moves a file node, renames a
 * directory over SFTP, renames dropped remote objects, or copies a dropped local file list to the
 * remote side. exportDone clears sourceNode when the drag ends, so later drops from elsewhere skip
 * the source-specific rules.
 */
package seldanex.ui.filetree2.tabBar;

import com.alee.utils.FileUtils;
import com.jcraft.jsch.SftpException;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import seldanex.App;

import seldanex.sftp.SftpClient;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.event.ConnectionChangeEvent;

import seldanex.ui.FileTreeModel;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree.FileTreeUI;
import seldanex.ui.filetree2.tree.FileTree;

/**
 * Only MOVE is offered as a source action, so every drag that starts in this tree is a move, never
 * a copy.
 */
public class FileTreeTransferHandler extends TransferHandler {
    private static final long serialVersionUID = -1772326571493379629L;

    /**
     * Both flavors use the JVM-local MIME type, so the data is handed over as object references
     * inside this JVM rather than serialized.
     */
    DataFlavor nodesFlavor,objectFlavor;
    /**
     * A one-element array filled in the constructor and returned as is by
     * NodesTransferable.getTransferDataFlavors.
     */
    DataFlavor[] nodeFlavors = new DataFlavor[1];
    /**
     * Set by createTransferable to the dragged originals: the anchor node plus any selected nodes
     * at the same level.
     */
    DefaultMutableTreeNode[] nodesToRemove;
    /**
     * The drag anchor, shared by createTransferable, canImport, importData and exportDone; it is
     * non-null only while a drag from this tree is in progress.
     */
    DefaultMutableTreeNode sourceNode;
    
    FileTree tree;

    public FileTreeTransferHandler(FileTree tree) {
        this.tree=tree;
        try {
            // The class named after "class=" tells DataFlavor which representation class the
            // flavor carries.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType +
                    ";class=\"" +
                    javax.swing.tree.DefaultMutableTreeNode[].class.getName() +
                    "\"";
            nodesFlavor = new DataFlavor(mimeType);
            nodeFlavors[0] = nodesFlavor;
            
            mimeType = DataFlavor.javaJVMLocalObjectMimeType +
                    ";class=\"" +
            		Object.class.getName() +
                    "\"";
            objectFlavor = new DataFlavor(mimeType);
        } catch (ClassNotFoundException e) {
            // If a class lookup fails, the message is only printed, and any flavor not yet built
            // stays null.
            System.out.println("ClassNotFound: " + e.getMessage());
        }
    }
    @Override
  	public boolean canImport(TransferSupport support) {
    	AppLog.log("aaaaaa");
  		// Imports that are not drops, such as a paste, are refused.
  		if (!support.isDrop()) {
  			AppLog.log("bbbbbb");
  			return false;
  		}
  		// A drop location on no row has no path; it is refused and not shown.
  		if(((JTree.DropLocation)support.getDropLocation()).getPath()==null) return false;
  		AppLog.log("cccccccc");
  		// The tree's UI is queried below through isXiuzheng and getSideNode to loosen or redirect
  		// some of the drop rules.
  		FileTreeUI wui=(FileTreeUI) tree.getUI();
  		//支持插入及显示插入动画
  		support.setShowDropLocation(true);

  		// 同时带有节点数组和对象格式、但不含文件列表时不接收
  		if (support
  				.isDataFlavorSupported(nodesFlavor)&&support
  				.isDataFlavorSupported(objectFlavor)&&!support
  				.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
  			AppLog.log("ddddddddd");
  			return false;
  		}
  		
  		// 检测组件索引及可接收数据
  		AppLog.log("eeeeee");
  		JTree.DropLocation dropLocation = (JTree.DropLocation) support
  				.getDropLocation();
  		TreePath destPath = dropLocation.getPath();
  		boolean insert=false;
  		// A child index of -1 means the drop lands on the row itself; any other value is a gap
  		// between the children of the path's last node.
  		if(dropLocation.getChildIndex()>-1){
  			insert=true;
  		}
  		// The rules below apply only while a drag started in this tree is known. For a drop from
  		// elsewhere, sourceNode is null and any drop location on a row is accepted.
  		if (sourceNode!=null) {
  			TreePath srcPath=new TreePath(sourceNode.getPath());
  			// TreePath.isDescendant counts a path as its own descendant, so this refuses dropping
  			// the anchor onto itself or anywhere inside its own subtree.
  			boolean srcContainsDest=srcPath.isDescendant(destPath);
  			if(srcContainsDest) return false;
  			wui.isXiuzheng();
  			// 在原父节点内拖回原位置时不接收
	  		if(destPath!=null&&destPath.isDescendant(srcPath)
	  			&&srcPath.getParentPath().equals(destPath)
	  			&&!wui.isXiuzheng()
	  			&&(dropLocation.getChildIndex()==sourceNode.getParent().getIndex(sourceNode)||
	  					dropLocation.getChildIndex()==sourceNode.getParent().getIndex(sourceNode)+1)
	  			){
	  			return false;
	  			}
	  		// The exact runtime classes are compared with equals, so a subclass of RemoteFile or
	  		// RemoteDirectory does not match any of the rules below.
	  		Class srcClass=sourceNode.getUserObject().getClass();
	  		JTree.DropLocation dl=(JTree.DropLocation)support.getDropLocation();
			int index2=dl.getChildIndex();
			TreePath dest=dl.getPath();
			DefaultMutableTreeNode dstNode=(DefaultMutableTreeNode)dest.getLastPathComponent();
			Class dstClass=dstNode.getUserObject().getClass();
			// A directory cannot be dropped onto a file row.
			if(srcClass.equals(RemoteDirectory.class)
					&&dstClass.equals(RemoteFile.class)){
	  			return false;
	  			}if(srcClass.equals(RemoteFile.class)
	  					&&dstClass.equals(RemoteFile.class)){
	  	  			return false;
	  	  			}else if(srcPath.getParentPath().equals(destPath)&&srcClass.equals(RemoteFile.class)
	  	  					&&dstClass.equals(RemoteDirectory.class)){
	  	  				// Dropping onto the parent it already sits in (no child index) changes nothing.
	  	  				if(index2==-1) return false;
	  	  				}else if(srcPath.getParentPath().equals(destPath)&&srcClass.equals(RemoteDirectory.class)
	  	  	  					&&dstClass.equals(RemoteDirectory.class)){
	  	  	  				// The same rule holds for a directory dropped onto the directory that
	  	  	  				// already holds it.
	  	  	  				if(index2==-1) return false;
	  	  	  				}else if(srcPath.getParentPath().equals(destPath)){
	  	  	  				}						
			if(srcPath.equals(destPath)){
				return false;
			}
			// Unless isXiuzheng is true, the target node must hold a RemoteDirectory or a
			// RemoteFile; a node holding any other type, such as a root placeholder, is refused.
			if(!dstClass.equals(RemoteDirectory.class)&&!dstClass.equals(RemoteFile.class)
					&&!wui.isXiuzheng()){
				return false;
			}
  		}
  		AppLog.log("xxxxx");
  		return true;
  	}
    @Override
    //复制
    protected Transferable createTransferable(JComponent c) {
        // This local tree is the drag source passed in by Swing and shadows the field of the same
        // name.
        JTree tree = (JTree) c;
        // getSelectionPaths returns null when nothing is selected; then null is returned and no
        // drag starts.
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            // Make up a node array of copies for transfer and
            // another of the dragged nodes.
            List<DefaultMutableTreeNode> newNodeList = new ArrayList<>();
            List<DefaultMutableTreeNode> toRemove = new ArrayList<>();

            // The first selected path becomes the drag anchor. canImport and importData read this
            // field, so it must be set before any drop is checked. exportDone clears it.
            sourceNode = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
            
            DefaultMutableTreeNode srcNodeCopy = copyNode(sourceNode);
            newNodeList.add(srcNodeCopy);
            toRemove.add(sourceNode);
            // Selection paths are taken in the order the tree returns them. With the anchor at
            // level 2, a level-3 path is copied under the anchor's copy, another level-2 path
            // becomes a sibling copy and is marked for removal, and a level-1 path stops the loop.
            // Deeper paths are all flattened into direct children of the anchor copy.
            for (int i = 1; i < paths.length; i++) {
                DefaultMutableTreeNode srcNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
                // Do not allow higher level nodes to be added to list.
                if (srcNode.getLevel() < sourceNode.getLevel()) {
                    break;
                } else if (srcNode.getLevel()
                                   > sourceNode.getLevel()) {  // child node
                    srcNodeCopy.add(copyNode(srcNode));
                } else {                                        // sibling
                    newNodeList.add(copyNode(srcNode));
                    toRemove.add(srcNode);
                }
            }
            DefaultMutableTreeNode[] nodes = newNodeList.toArray(
                        new DefaultMutableTreeNode[newNodeList.size()]);
            nodesToRemove = toRemove.toArray(
                        new DefaultMutableTreeNode[toRemove.size()]);
            return new NodesTransferable(nodes);
        }
        return null;
    }
    /**
     * Makes a childless node that shares the same user object reference as the original, so the
     * transfer never carries the original nodes themselves.
     */
    private DefaultMutableTreeNode copyNode(TreeNode node) {
    	DefaultMutableTreeNode oldNode = (DefaultMutableTreeNode) node;
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
        newNode.setUserObject(oldNode.getUserObject());
        return newNode;
    }
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        sourceNode = null;
        // Tests the MOVE bit of the action mask, since the action can combine several bits.
        if ((action & MOVE) == MOVE) {
            JTree tree = (JTree) source;  // Source always tree in our app.
            DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
        }
    }
    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Repeats every canImport rule, so a drop that was shown as refused cannot be applied.
        if (!canImport(support)) {
            return false;
        }
        
		FileTree fileTree = this.tree;
        // Extract transfer data.
		JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
		Point point=dl.getDropPoint();
		int insertIndex=dl.getChildIndex();
		TreePath dest = dl.getPath();
		// dest is not null here because canImport refuses a drop location with no path.
		DefaultMutableTreeNode dstNode = (DefaultMutableTreeNode) dest.getLastPathComponent();
		DefaultMutableTreeNode sideNode = fileTree.getNodeForLocation(point);
		sideNode=fileTree.getClosestNodeForLocation(point);
		boolean insert=false;
		if(insertIndex>-1){
			insert=true;
		}
		FileTreeUI wui=(FileTreeUI) tree.getUI();
		System.out.println("ffffffff   ");
		if(sideNode!=null){
			DefaultMutableTreeNode parent=(DefaultMutableTreeNode) sideNode.getParent();
			Object sideUserObject=sideNode.getUserObject();
			Rectangle rect=fileTree.getNodeBounds(sideNode);
			System.out.println("ffffffff 111  ");
			// When isXiuzheng is true and the drop falls between rows, the target becomes the
			// parent of the UI's side node instead of the drop location's path.
			if(wui.isXiuzheng()&&insertIndex>-1){
				dstNode=(DefaultMutableTreeNode) wui.getSideNode().getParent();
				System.out.println("ffffffff 222  "+dstNode.getClass()+" "+wui.isXiuzheng());
	  		}
		}
		FileTreeModel model = (FileTreeModel) tree.getModel();
		DefaultMutableTreeNode[] nodes = null;
		Transferable t = support.getTransferable();
		// Only the first listed flavor picks the branch below; the loop after it logs the data
		// class for each flavor and does not affect that choice.
		DataFlavor flavor=t.getTransferDataFlavors()[0];
		for (DataFlavor df : t.getTransferDataFlavors()) {
			AppLog.log("dddddddffffffff "+df);
			try {
				Object data=t.getTransferData(df);
				AppLog.log("ffffff "+data.getClass());
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
        // Dispatch uses the first flavor the transferable lists. A NodesTransferable from
        // this tree lists only nodesFlavor, so in-tree drags always take this branch. Other
        // sources are handled by the flavor they list first, or by a file list listed anywhere.
        if (flavor.equals(nodesFlavor)) {
        	//拖拽节点数组
        	if(sourceNode==null){
        		return true;
        	}
        	System.out.println("nnnnnnnnnnn "+insertIndex+" "+" "+sourceNode.getUserObject().getClass());
        	// Moves a single file node; only the anchor is handled, not any sibling nodes dragged
        	// with it.
        	if(sourceNode.getUserObject().getClass().equals(RemoteFile.class)){
        		RemoteFile srcFile = (RemoteFile) sourceNode.getUserObject();
            	String srcFilePath = srcFile.getFile().getAbsolutePath();
            	String srcParentPath = srcFile.getFile().getParentFile().getAbsolutePath();
            	TreePath p1 = fileTree.getClosestPathForLocation(dl.getDropPoint());
            	Rectangle prec = fileTree.getPathBounds(p1);
            	System.out.println("aaavv222 "+dstNode.getUserObject().getClass()+" "+insertIndex+" "+dl.getDropPoint()+" "+prec);	
            	// canImport refuses a file dropped onto a file row, so the target here is expected
            	// to hold a RemoteDirectory.
            	RemoteDirectory dstDir=(RemoteDirectory) dstNode.getUserObject();
            	System.out.println("eeeeeeeee 111   ");
            	// Example: target directory /a/b and source file x.txt give /a/b/x.txt.
            	String dstFilePath = dstDir.getFile().getAbsolutePath()+File.separator+srcFile.getFile().getName();
            	File dstFile=new File(dstFilePath);
            	
            	//remove node
            	DefaultMutableTreeNode srcParentNode=fileTree.findNode(srcParentPath);
            	model.removeNodeFromParent(sourceNode);
            	System.out.println("eeeeeeeee 222   ");
            	RemoteDirectory srcParentDir=(RemoteDirectory) srcParentNode.getUserObject();
            	srcParentDir.removeChild(srcFilePath);
            	fileTree.removePath(srcFilePath);
            	
            	//修改文件对象
            	if(!srcParentPath.equals(dstDir.getFile().getAbsolutePath())){
            		FileUtils.copyFile(srcFile.getFile(), dstFile);
            		srcFile.getFile().delete();
                }
            	// A new RemoteFile for the destination path replaces the old object and is
            	// appended to the target directory's children.
            	RemoteFile newVFile=new RemoteFile();
            	newVFile.setFile(dstFile);
            	dstDir.getChildren().add(newVFile);
            	//刷新本地文件
            	App.getInstance().fireEvent(new ConnectionChangeEvent(dstFilePath));
            	
            	//新建节点
            	DefaultMutableTreeNode newFileNode=new DefaultMutableTreeNode(newVFile);
            	// The new node is registered through addNode before it is inserted into the model.
            	fileTree.addNode(newFileNode, newVFile);
            	if(!srcParentPath.equals(dstDir.getFile().getAbsolutePath())){
            		//不同路径即是移动行为,如果插入点为-1则插入到最前面，否则插入指定位置
            		 insertIndex=dl.getChildIndex();
            		 // Between directories, a drop onto the directory row (index -1) inserts the
            		 // file as its first child.
            		 if (insertIndex == -1) { // DropMode.USE_SELECTION or an approximate value of DropMode.ON was specified
            	                insertIndex = 0;
            	        }
            	}
            	// With isXiuzheng true and a between-rows drop, the file is appended after the
            	// target's last child.
            	if(wui.isXiuzheng()&&insert){
            		insertIndex=dstNode.getChildCount();
            	}
            	model.insertNodeInto(newFileNode, dstNode, insertIndex);
            	
            	String dstParentPath=new File(dstFilePath).getParentFile().getAbsolutePath();
            	DefaultMutableTreeNode dstParentNode = tree.findNode(dstParentPath);
            	// The destination directory is expanded and the moved file selected so it stays in
            	// view.
            	tree.expandPath(new TreePath(dstNode.getPath()));
            	
            	tree.setSelectedNode(newFileNode);
            	
            	System.out.println("移动文件 "+srcParentPath+" -> "+dstDir.getFile().getAbsolutePath());
        	}else if(sourceNode.getUserObject().getClass().equals(RemoteDirectory.class)){
        		// A directory is renamed on the server to the target path plus the separator and
        		// the directory name, with the separator taken from the source path by
        		// FileUtil.getSeparator.
        		RemoteDirectory srcFile = (RemoteDirectory) sourceNode.getUserObject();
        		RemoteDirectory dstFile=(RemoteDirectory) dstNode.getUserObject();
        		SftpClient ftpClient=fileTree.getFtpClient();
        		String seperator=FileUtil.getSeparator(srcFile.getRemotePath());
        		try {
        			ftpClient.rename(srcFile.getRemotePath(), dstFile.getRemotePath()+seperator+srcFile.getName());
        			// transfer runs only if rename did not throw, because both calls share one try
        			// block; on an SftpException the stack trace is printed and true is still
        			// returned.
        			fileTree.transfer(srcFile.getRemotePath(), dstFile.getRemotePath(),true);
        			
				} catch (SftpException e) {
					e.printStackTrace();
				}
        	}else {
        		System.out.println("CCCCCCCCCCCCC");
        	}
        	
        } else if(flavor.equals(objectFlavor)){
        	// The object flavor carries an array of remote objects; each one is renamed on the
        	// server into the target directory.
        	Object[] data = null;
        	try {
				data=(Object[]) t.getTransferData(objectFlavor);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        	AppLog.log("oooooooooooo "+data.length);
            // Only objects whose class is exactly RemoteDirectory or RemoteFile are moved; others
            // are skipped.
            for (Object ob:data) {
            	if(ob.getClass().equals(RemoteDirectory.class)){
            		RemoteDirectory srcFile = (RemoteDirectory) ob;
            		RemoteDirectory dstFile=(RemoteDirectory) dstNode.getUserObject();
            		SftpClient ftpClient=fileTree.getFtpClient();
            		String seperator=FileUtil.getSeparator(srcFile.getRemotePath());
            		try {
            			ftpClient.rename(srcFile.getRemotePath(), dstFile.getRemotePath()+seperator+srcFile.getName());
            			fileTree.transfer(srcFile.getRemotePath(), dstFile.getRemotePath(),false);
            			
					} catch (SftpException e) {
						e.printStackTrace();
					}
            		AppLog.log("###dddddd"+srcFile.getRemotePath());
            	}else if(ob.getClass().equals(RemoteFile.class)){
            		RemoteFile srcFile = (RemoteFile) ob;
            		AppLog.log("###ffffff"+srcFile.getRemotePath());
            		RemoteDirectory dstFile=(RemoteDirectory) dstNode.getUserObject();
            		SftpClient ftpClient=fileTree.getFtpClient();
            		String seperator=FileUtil.getSeparator(srcFile.getRemotePath());
            		try {
            			ftpClient.rename(srcFile.getRemotePath(), dstFile.getRemotePath()+seperator+srcFile.getName());
            			// For a file, transfer receives the file's own isDirectory flag, while the
            			// directory branch above passes false.
            			fileTree.transfer(srcFile.getRemotePath(), dstFile.getRemotePath(),srcFile.isDirectory());
            			
					} catch (SftpException e) {
						e.printStackTrace();
					}
            	}
			}
            return true;
        }else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
        	List<File> dropppedFiles = null;
            try {
                @SuppressWarnings("unchecked")
                List<File> list = (List<File>)t.getTransferData( DataFlavor.javaFileListFlavor );
                dropppedFiles=list;
            } catch( UnsupportedFlavorException ufe ) {
                ufe.printStackTrace();
            } catch( IOException ioe ) {
                ioe.printStackTrace();
            }
            for(File file:dropppedFiles){
            	AppLog.log("拖入文件 "+file.getAbsolutePath());
            }
            
    		// Dropped directories are expanded into dirList and fileList using the entries
    		// FileUtil.listFiles returns; every directory is handled before any file is copied.
    		List<File> fileList=new ArrayList<File>();
    		List<File> dirList=new ArrayList<File>();
    		String srcBaseDir=null;
        	RemoteDirectory dstFile=(RemoteDirectory) dstNode.getUserObject();
        	String dstBaseDir=dstFile.getRemotePath();
        	for(File file:dropppedFiles){
        		// srcBaseDir is overwritten for each dropped item, so the last item's parent
        		// becomes the base for every relative path below.
        		srcBaseDir=file.getParent();
        		if(file.isDirectory()){
        			dirList.add(new File(file.getPath()));
            		AppLog.log("dddddd "+file.getPath());
            		ArrayList<File>list=FileUtil.listFiles(file.getPath());
            		for(File ff:list){
            			if(ff.isDirectory()){
            				dirList.add(ff);
            			}else {
            				fileList.add(ff);
            			}
            		}
        		}else if(file.isFile()){
            		fileList.add(new File(file.getPath()));
            		AppLog.log("ffffff "+file.getPath());
        		}
        	}
        	//创建目录
        	for(File dir:dirList){
        		String srcPath=dir.getPath();		
        		// Example: base C:\x and directory C:\x\proj\src give \proj\src, which becomes
        		// /proj/src; with target /home/u the joined path is /home/u//proj/src, which then
        		// goes through FileUtil.normalizePath.
        		String rpath=srcPath.substring(srcBaseDir.length());
        		// The regex "\\\\" matches one backslash, so every backslash becomes a forward
        		// slash.
        		if(rpath.contains("\\")){
        			rpath=rpath.replaceAll("\\\\","/");
        		}
        		String dstPath=dstBaseDir+"/"+rpath;
        		dstPath=FileUtil.normalizePath(dstPath);
        		AppLog.log("dsdsdsds "+dstPath);
        		  tree.getFileOperator().copyDir(tree.getFileOperator(), FileUtil.toRemotePath(dstPath), dir.getName(), false, false);
        	}
        	for(File file:fileList){
        		// Each file is copied from its local path into the target remote directory,
        		// relative to srcBaseDir.
        		tree.getFileOperator().copyFile(file, srcBaseDir, dstBaseDir);
        	}
        	return true;
        }

        // Any other first flavor is accepted without doing anything.
        return true;
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name.
        return getClass().getName();
    }

    /**
     * An inner class, so it reads the outer handler's nodesFlavor and nodeFlavors; it offers node
     * arrays in that one flavor only.
     */
    public class NodesTransferable implements Transferable {
        DefaultMutableTreeNode[] nodes;

        public NodesTransferable(DefaultMutableTreeNode[] nodes) {
            this.nodes = nodes;
        }

        public Object getTransferData(DataFlavor flavor)
                                 throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            // Returns the stored array itself, so the receiver gets the same copied node objects.
            return nodes;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return nodeFlavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return nodesFlavor.equals(flavor);
        }
    }
}
