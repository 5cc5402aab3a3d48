/*
 * Handles drag and drop for a table of remote entries, covering both moves inside the table and
 * uploads of local files dropped onto it. createTransferable wraps the selected row objects in a
 * RowsTransferable, which offers one JVM-local object flavor. The constructor builds tabWrap from
 * the same MIME string so drops can recognise an in-table drag, and builds tabBar for
 * text/uri-list drops. canImport judges the target and flavor, and importData reruns it before
 * acting. A drop handled through the enclosing JScrollPane acts only on local file drops, while a
 * drop on the table itself either moves remote entries into the directory row under the cursor or
 * uploads local files into the table's current path.
 */
package seldanex.ui.browser.filetree2;

import com.jcraft.jsch.SftpException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import seldanex.AppLog;

import seldanex.sftp.SftpClient;
import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.table.FileTable;
import seldanex.ui.filetree2.table.FileTableModel;

public class FileTransferHandler extends TransferHandler {
   private static final long serialVersionUID = -8712203802451962362L;
   private final DataFlavor leftPanel = new DataFlavor(
			RemoteFile[].class,
			"Array of items");
   /**
    * Carries the row objects of an in-table drag under a single flavor built from the local-object
    * MIME type for java.lang.Object, so getTransferData hands back the same Object[] it was given.
    */
   public class RowsTransferable implements Transferable {
    	 Object[] nodes;
    	 DataFlavor objectFlavor;
    	 DataFlavor flavors[] = new DataFlavor[1];
     public RowsTransferable(Object[] nodes) {
       this.nodes = nodes;
       String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + java.lang.Object.class.getName() + "\"";
       try {
		objectFlavor = new DataFlavor(mimeType);
		 flavors[0] = objectFlavor;
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
     }

     @Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
       // Only the one local-object flavor is served; any other request throws
       // UnsupportedFlavorException instead of returning the array.
       if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
       return nodes;
     }

     @Override
	public DataFlavor[] getTransferDataFlavors() {
       return flavors;
     }
     @Override
	public boolean isDataFlavorSupported( DataFlavor flavor ) {
       return objectFlavor.equals(flavor);
     }

   }
    //Packs the selected rows of the table into a transferable.
     @Override
	protected Transferable createTransferable(JComponent comp) {
    	JTable table = (JTable)comp;
    	int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        // A rename still open is dropped before the selection is read.
        if (table.isEditing()) table.getCellEditor().cancelCellEditing();

    	int rows[] = table.getSelectedRows();
    	Object fileList[] = new Object[rows.length];
    	FileTableModel model = (FileTableModel)table.getModel();
    	int rows2[] = table.getSelectedRows();
    	// Each selected view row is converted to its model row because the table may be sorted or
    	// filtered; for example, view row 0 of a table sorted in reverse can be model row 9, and
    	// getRowObject expects the model index.
    	for(int i=0;i<rows.length;i++) {
    		fileList[i]= model.getRowObject(table.convertRowIndexToModel(rows2[i]));
    	}
        RowsTransferable t = new RowsTransferable(fileList);
        return t;
     }

     @Override
	public int getSourceActions(JComponent c) {
         // Only MOVE is offered to the drag system, so a drag from this table is never announced
         // as a copy.
         return MOVE;
    }
     DataFlavor tabWrap;
     DataFlavor tabBar;
    /**
     * Both flavors are built once here and used for comparison by canImport and importData; if
     * construction throws, the field stays null and the exception is only printed.
     */
    public FileTransferHandler() {
        super();
        // Same MIME string as in RowsTransferable, so tabWrap equals the flavor of transfers made by
        // createTransferable and identifies drags from within the table.
        String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + java.lang.Object.class.getName() + "\"";
        try {
			tabWrap = new DataFlavor(mimeType);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Matches the text/uri-list form read through a Reader, in which a drop lists its
			// items as URIs, one per line.
			tabBar = new DataFlavor("text/uri-list;class=java.io.Reader;charset=Unicode");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    /** The files of the file URIs in a uri-list offered without a file list, one a line. */
    List<File> uriFiles(Transferable t) throws Exception {
    	List<File> files = new ArrayList<File>();
    	for(String line: new BufferedReader((Reader)t.getTransferData(tabBar)).lines().toList()) {
    		if(line.startsWith("file:")) files.add(new File(URI.create(line.trim())));
    	}
    	return files;
    }

    @Override
	public boolean canImport(TransferHandler.TransferSupport support) {
    //Check for flavor
    	AppLog.log("canImport");
    	FileTable table = null;
    	JScrollPane scrollPane = null;
    	// The class is matched exactly; when the handler is reached through the scroll pane, the
    	// table is its viewport view, and this branch returns true whatever the flavor, leaving
    	// the flavor to be sorted out in importData.
    	if(support.getComponent().getClass().equals(JScrollPane.class)) {
    		AppLog.log("canImport 111");
    		scrollPane = (JScrollPane)support.getComponent();
        	table = (FileTable)scrollPane.getViewport().getView();
        	FileTableModel tableModel = (FileTableModel)table.getModel();
        	support.getDropLocation();
    	  	if(support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        		  return true;
        	 }
    	}else {
    		AppLog.log("canImport 222");
    		table = (FileTable)support.getComponent();
    	   	FileTableModel tableModel = (FileTableModel)table.getModel();
    	   	JTable.DropLocation dl  = (JTable.DropLocation)support.getDropLocation();
    	   	// The row under the cursor gives the entry the drop would land on, which the in-table
    	   	// check below requires to be a RemoteDirectory.
    	   	int row = dl.getRow();
    	   	Object dstOB = table.getRowObject(row);
    	   	//entries dragged inside the table may only be dropped on a directory
    	   	if(support.isDataFlavorSupported(tabWrap)) {
    	   		if(!dstOB.getClass().equals(RemoteDirectory.class)) return false;
    	   	}
    	 	// Local file lists are accepted over any row, file or directory, because importData
    	 	// uploads them into the current path rather than into the row.
    	 	if(support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
    	 		AppLog.log("canImport 333");
    	 		return true;
    	 	}


    		int col = dl.getColumn();

    		Transferable t = support.getTransferable();
    	    // Only the first offered flavor is compared; an in-table drag offers just one flavor,
    	    // so index 0 is that flavor.
    	    DataFlavor flavor = t.getTransferDataFlavors()[0];
            if(flavor.equals(tabWrap)) {
    	   		Object data[] = null;
    	   		try {
					data = (Object[])  t.getTransferData(tabWrap);
				} catch (Exception e) {
					e.printStackTrace();
				}
    	   		RemoteDirectory dstFile = (RemoteDirectory)dstOB;
    	   		String dstPath =dstFile.getPath();
    	   		//a directory cannot be dropped onto itself
    	   		for(Object ob: data) {
    	   			if(ob.getClass().equals(RemoteDirectory.class)) {
    	   				RemoteDirectory srcFile = (RemoteDirectory)ob;
    	   				// Paths are compared as strings, so dragging the directory /a/b onto its
    	   				// own row /a/b refuses the drop, while plain files in the selection never
    	   				// block it.
    	   				if(srcFile.getPath().equals(dstPath)) return false;
    	   			}else if(ob.getClass().equals(RemoteFile.class)) {
    	   				RemoteFile oo = (RemoteFile)ob;
    	   			}
    	   		}
    	   		return true;
    	   	}
    	   // Any other flavor over a table row is accepted here.
    	   return true;

    	}
       return true;


    }
     @Override
	public boolean importData(TransferHandler.TransferSupport support) {

    	FileTable table = null;
    	JScrollPane scrollPane = null;
    	AppLog.log("importData  111");
    //Check whether the drop is true or not.
        if(! support.isDrop()) {
        	AppLog.log("importData  222");
        return false;
        }
        // canImport is run again so the directory-row and not-onto-itself checks also guard the
        // real drop, not only the drag feedback.
        if(!canImport(support)){
        	AppLog.log("importData  333");
        return false;}

        try {
        	if(support.getComponent().getClass().equals(JScrollPane.class)) {
        		scrollPane = (JScrollPane)support.getComponent();
        	table = (FileTable)scrollPane.getViewport().getView();
        	FileTableModel tableModel = (FileTableModel)table.getModel();
        	support.getDropLocation();
        	Transferable t = support.getTransferable();
        	DataFlavor flavor = t.getTransferDataFlavors()[0];
        	if(flavor.equals(DataFlavor.javaFileListFlavor)||flavor.equals(tabBar)) {
        		// When the transfer also supports the file list flavor, that list is read
        		// directly; otherwise the uri-list text is parsed through uriFiles.
        		List< File> dropppedFiles  = t.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ? ( List < File > )t.getTransferData(DataFlavor.javaFileListFlavor) : uriFiles(t);

        		for(File file: dropppedFiles) {
    				AppLog.log("拖入文件 "+file.getAbsolutePath());
    			}
      			ArrayList<File> dirList = new ArrayList<File>();
      			ArrayList<File> fileList = new ArrayList<File>();
      			String srcBaseDir = null;
      			// Uploads go to the table's current remote path, not to the row under the cursor.
      			String dstBaseDir = table.getFileSystem().getCurrentPath();
      			for(File file: dropppedFiles) {
      				// srcBaseDir ends up as the parent of the last dropped item, and every
      				// relative destination path below is cut from it, so the placement is right
      				// when all dropped items share this parent, as a drag from one folder gives.
      				srcBaseDir = file.getParent();
      				if(file.isDirectory()) {
      					dirList.add(new File(file.getPath()));
      					AppLog.log("dddddd "+file.getPath());
      					// A dropped directory is recorded itself, then the entries returned by
      					// FileUtil.listFiles are split into directories to create and files to
      					// copy.
      					ArrayList<File> subList = FileUtil.listFiles(file.getPath());
      					for(File subFile: subList) {
      						if(subFile.isDirectory()){
      							dirList.add(subFile);
      						}else{
      							fileList.add(subFile);

      						}
      					}
      				}else if(file.isFile()) {
      					fileList.add(new File(file.getPath()));
      					AppLog.log("ffffff "+file.getPath());
      				}
      			}

      			//directories are created first, relative to the drop base directory
      			for(File dir: dirList) {
      				String srcPath = dir.getPath();
      				// Example: with srcBaseDir C:\data and dir C:\data\pics\cats, rpath is
      				// \pics\cats, which becomes /pics/cats, and with dstBaseDir /home/u the target
      				// is /home/u//pics/cats before it passes through toUnixPath and toRemotePath.
      				String rpath = srcPath.substring(srcBaseDir.length());
      				if(rpath.contains("\\")) {
      				 rpath = rpath.replaceAll("\\\\", "/");
      				}
      				String dstPath = dstBaseDir+"/"+rpath;
      				dstPath = FileUtil.toUnixPath(dstPath);
      				AppLog.log("dsdsdsds "+dstPath);
      				table.getFileSystem().copyDirectory(table.getFileSystem(), FileUtil.toRemotePath(dstPath), dir.getName(), false, false);
      			}

      			for(File file: fileList) {
      				// copyFile receives each local file together with the same pair of base
      				// directories used to place the directories above.
      				table.getFileSystem().copyFile(file,srcBaseDir,dstBaseDir);
      			}
        	}
        	}else {
        		// The drop landed on the table itself, so the drop location carries a row.
        		table = (FileTable)support.getComponent();
               	FileTableModel tableModel = (FileTableModel)table.getModel();
               	JTable.DropLocation dl  = (JTable.DropLocation)support.getDropLocation();


               	int row = dl.getRow();

               	int col = dl.getColumn();
               	Transferable t = support.getTransferable();
            	    DataFlavor flavor = t.getTransferDataFlavors()[0];
            	    AppLog.log("importData  444a "+flavor.getMimeType());
               // Move inside the table: each dragged entry is renamed on the SFTP server into the
               // target directory under its own name, then copyRemoteDirectory or copyRemoteFile
               // is called with the source path and the target.
               if(flavor.equals(tabWrap)) {
               		Object data[] = null;
              	   		try {
							data = (Object[])  t.getTransferData(tabWrap);
						} catch (Exception e) {
							e.printStackTrace();
						}
	              		AppLog.log("oooooooooooo "+data.length);

              	   		Object dstOB = table.getRowObject(row);

              	   		RemoteDirectory dstFile = (RemoteDirectory)dstOB;
              	   		for(Object ob: data) {
              	   			if(ob.getClass().equals(RemoteDirectory.class)) {
              	   				RemoteDirectory srcFile = (RemoteDirectory)ob;
              	   			SftpClient ftpClient = table.getFileSystem().getFtpClient();
              	   			// The separator is taken from the source path so the new path keeps
              	   			// its style; for example, /a/x dropped on directory /b is renamed to
              	   			// /b/x.
              	   			String seperator = FileUtil.getSeparator(srcFile.getPath());
              	   			try {
								ftpClient.rename(srcFile.getPath(), dstFile.getPath()+seperator+srcFile.getName());
								table.getRemoteSystem().copyRemoteDirectory(srcFile.getPath(), dstFile.getPath(), false);
							} catch (SftpException e) {
								e.printStackTrace();
							}
              	   			AppLog.log("###dddddd"+srcFile.getPath());

              	   			}else if(ob.getClass().equals(RemoteFile.class)) {
              	   				RemoteFile srcFile = (RemoteFile)ob;
              	   			AppLog.log("###ffffff"+srcFile.getPath());
              	   				SftpClient ftpClient = table.getRemoteSystem().getFtpClient();
              	   			String seperator = FileUtil.getSeparator(srcFile.getPath());
              	   			try {
								ftpClient.rename(srcFile.getPath(), dstFile.getPath()+seperator+srcFile.getName());
								table.getRemoteSystem().copyRemoteFile(srcFile.getPath(), dstFile.getPath(), srcFile.getName());
							} catch (SftpException e) {
								e.printStackTrace();
							}
              	   			}
              	   		}

               	return true;
               	}else if(flavor.equals(DataFlavor.javaFileListFlavor)||flavor.equals(tabBar)) {
            		   
                         	AppLog.log("importData  555 ");

            	    	DataFlavor flavors[] = t.getTransferDataFlavors();
            	    	DataFlavor keyFlavor = DataFlavor.javaFileListFlavor;
            	    	//a uri-list drop may also offer a file list flavor
            		   if(flavor.equals(tabBar)) {
            			   for(DataFlavor fl:flavors) {
            				   AppLog.log("ffffffaaa "+fl);
            				   if(fl.equals(DataFlavor.javaFileListFlavor)) {
            					   AppLog.log("bbbbbbbbb "+fl);
            					 keyFlavor = fl;
            					 break;
            				   }
            			   }
            		   }
            		// keyFlavor is javaFileListFlavor in both cases, since the loop only ever
            		// assigns an equal flavor; when the transfer lacks it, the read falls back to
            		// uriFiles.
            		List< File> dropppedFiles  = t.isDataFlavorSupported(keyFlavor) ? ( List < File > )t.getTransferData(keyFlavor) : uriFiles(t);

           		 for(File file: dropppedFiles) {
        				AppLog.log("拖入文件 "+file.getAbsolutePath());
        			}
          			// From here the upload repeats the scroll-pane steps: split the drop into
          			// directories and files, create the directories under the current remote path,
          			// then copy the files.
          			ArrayList<File> dirList = new ArrayList<File>();
          			ArrayList<File> fileList = new ArrayList<File>();
          			String srcBaseDir = null;
          			String dstBaseDir = table.getFileSystem().getCurrentPath();
          			for(File file: dropppedFiles) {
          				srcBaseDir = file.getParent();
          				if(file.isDirectory()) {
          					dirList.add(new File(file.getPath()));
          					AppLog.log("dddddd "+file.getPath());
          					ArrayList<File> subList = FileUtil.listFiles(file.getPath());
          					for(File subFile: subList) {
          						if(subFile.isDirectory()){
          							dirList.add(subFile);
          						}else{
          							fileList.add(subFile);

          						}
          					}
          				}else if(file.isFile()) {
          					fileList.add(new File(file.getPath()));
          					AppLog.log("ffffff "+file.getPath());
          				}
          			}

          			for(File dir: dirList) {
          				String srcPath = dir.getPath();
          				String rpath = srcPath.substring(srcBaseDir.length());
          				if(rpath.contains("\\")) {
          				 rpath = rpath.replaceAll("\\\\", "/");
          				}
          				String dstPath = dstBaseDir+"/"+rpath;
          				dstPath = FileUtil.toUnixPath(dstPath);
          				AppLog.log("dsdsdsds "+dstPath);
          				table.getFileSystem().copyDirectory(table.getFileSystem(), FileUtil.toRemotePath(dstPath), dir.getName(), false,false);
          			}

          			for(File file: fileList) {
          				table.getFileSystem().copyFile(file,srcBaseDir,dstBaseDir);
          			}

  			 }
               }
        	return true;


            } catch ( Exception e) {
            e.printStackTrace();
          }
         return true;
    }
}
