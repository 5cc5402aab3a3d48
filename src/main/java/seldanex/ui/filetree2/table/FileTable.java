/*
 * Shows a directory listing as a sortable, editable Swing table of RemoteDirectory and RemoteFile
 * rows, with drag and drop through a FileTransferHandler and a name-cell editor. setModel must be
 * called before the table is used, because the mouse handlers, the row lookups and the sorter all
 * read tableModel. A mouse listener turns double clicks on directories into navigation in the
 * linked FileTree and panel. It turns delayed single clicks on the name column into in-place
 * renaming, and right clicks into a popup menu. Row indexes are converted between view and model,
 * so lookups stay correct after sorting.
 */
package seldanex.ui.filetree2.table;

import com.alee.extended.filechooser.WebFileTableModel;
import com.alee.laf.table.WebTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.Platform;
import seldanex.AppLog;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.browser.filetree2.FileTransferHandler;
import seldanex.ui.filetree2.RemoteFilePanel;
import seldanex.ui.filetree2.tabWrap.FileNameCellEditor;
import seldanex.ui.filetree2.tree.FileTree;

public class FileTable extends WebTable  {
	private static final long serialVersionUID = -675181264700997101L;
	/**
	 * Transfer handler installed for drag and drop; the accessor methods near the end also return
	 * it.
	 */
	FileTransferHandler tabWrap;
	FileTableModel tableModel;
	FileTree fileTree;
	RemoteFilePanel ftpUI;
	/**
	 * Screen positions of the last right-button press and release, used only by logDragDirection.
	 */
	Point pressPoint;
	Point releasePoint;
	int clickCount;
	/**
	 * Set on the second click of a double click. The pending single-click edit checks it on
	 * another thread after editDelay milliseconds and is dropped if it is set.
	 */
	boolean doubleClicked;
	/**
	 * Milliseconds a single click on the name column waits before editing starts; a second click
	 * inside this window cancels the edit.
	 */
	int editDelay = 300;
	/**
	 * Time of the last selection change, set by the selection listener and compared against on
	 * mouse release.
	 */
	long lastSelectionTime;
	/**
	 * Alias of this for use inside anonymous listeners, where this names the listener itself.
	 */
	FileTable table;
	
	/**
	 * When false, right clicks still select the row but show no popup menu.
	 */
	boolean pressedBackground = true;
	
	/**
	 * When true on macOS, double clicking a directory that FileUtil reports as an app bundle opens
	 * it in the panel but does not move the tree selection.
	 */
	boolean ignoreMacAppClick = false;
	
	@SuppressWarnings({ "unchecked", "serial" })
	public FileTable(final RemoteFilePanel ftpUI,FileTree fileTree,boolean ignoreMacAppClick) {
		this.ignoreMacAppClick = ignoreMacAppClick;
		this.ftpUI = ftpUI;
		this.table = this;
		this.fileTree = fileTree;
		this.setSelectionBackground(AppTheme.translucentTeal);
		this.setSelectionForeground(AppTheme.selectedTextColor);

		this.setBorder(null);

		// Swing's JTable property that stops the current edit when the table loses focus, so a
		// rename is not left open.
		this.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
		
		// Enter ends an active edit by stopping the cell editor, which commits the typed name;
		// with no editor it does nothing.
		this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "Enter");
        this.getActionMap().put("Enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                TableCellEditor editor = getCellEditor();
                if(editor!=null) getCellEditor().stopCellEditing();
            }
        });
        
		this.setAutoCreateRowSorter(true);
		
		this.setDragEnabled(true);
		// DropMode.ON targets the row under the cursor, so a drop is aimed at an existing entry
		// rather than between rows.
		this.setDropMode(DropMode.ON);
		tabWrap = new FileTransferHandler();
		this.setTransferHandler(tabWrap);
		
		this.setShowGrid(false);
		this.setIntercellSpacing(new Dimension(0, 0));
		
		this.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Only the right button is tracked for the drag direction log.
				if(MouseEvent.BUTTON3 == e.getButton()){
					pressPoint = e.getLocationOnScreen();
				}
			}

			// a(height) - b(height) > 0
			// 向上
			// 	tan = abs((x1-x2)/(y1-y2))
			// 	if(tan < 1) print("上")
			//  else if (x2 - x1 > 0) 右
			//  else left
			// a(height) - b(height) < 0
			// 向下
			// 	tan = abs((x1-x2)/(y1-y2))
			// 	if(tan < 1) print("下")
			//  else if (x2 - x1 > 0) 右
			//  else left
			@Override
			public void mouseReleased(MouseEvent e) {
				if(MouseEvent.BUTTON3 == e.getButton()){
					releasePoint = e.getLocationOnScreen();
					logDragDirection();
				}
				
				if (MouseEvent.BUTTON1 == e.getButton()) {
					final int row = rowAtPoint(e.getPoint());
					boolean isRowSelected = isRowSelected(row);
					// A double click on a directory row navigates; row is -1 when the click lands
					// below the last row, and this check excludes that case.
					if(e.getClickCount() == 2 && row > -1) {
						Object object = getFileAt(row);
						if(object.getClass().equals(RemoteDirectory.class)) {
							RemoteDirectory dir = (RemoteDirectory)object;
							// On macOS with ignoreMacAppClick set, an app bundle is treated like a
							// file for tree navigation, while other directories move the tree as
							// on other platforms.
							if(Platform.isMac()){
								if (!ignoreMacAppClick) {
									fileTree.selectPath(dir.getPath(), true, true);
								}else{
									String path = dir.getPath();
									File file = new File(path);
									if (!FileUtil.isMacApp(file)) {
										fileTree.selectPath(dir.getPath(), true, true);
									}
								}
							}else{
								fileTree.selectPath(dir.getPath(), true, true);
							}
							// The panel is optional; without it only the tree follows the
							// navigation.
							if(ftpUI != null) {
								ftpUI.openPath(dir.getPath(), true);
							}
							
						}else if(object.getClass().equals(RemoteFile.class)){
							
						}
					}
				}
				
				final int row = rowAtPoint(e.getPoint());
				if (MouseEvent.BUTTON3 == e.getButton()) {
					boolean isRowSelected = isRowSelected(row);
					// Right clicking an unselected row replaces the selection with that row, while
					// right clicking inside an existing selection keeps it so the menu acts on all
					// selected rows.
					if(!isRowSelected) {
						getSelectionModel().setSelectionInterval(row, row);
					}
					if(pressedBackground) {
						// 显示菜单
						FilePopupMenu filePopupMenu = new FilePopupMenu(table, tableModel, fileTree);
						filePopupMenu.show((Component)e.getSource(), e.getX(), e.getY());		
					}
						
				}
				if (MouseEvent.BUTTON1 == e.getButton()) {					
					long t = System.currentTimeMillis() - lastSelectionTime;
					// Editing is only scheduled when more than 10 ms have passed since the
					// selection last changed.
					if(t > 10 ) {
						final MouseEvent mouseEvent = e;
						final int count = mouseEvent.getClickCount();
						clickCount = count;
						final int colt = columnAtPoint(mouseEvent.getPoint());
						int col = convertColumnIndexToModel(colt);
						// Only model column 0, the name column, can start a rename; the view
						// column is converted first, so a reordered header still maps correctly.
						if(col == 0) {
							if(count == 1) {
								doubleClicked = false;
								// The wait runs on the shared executor so the event thread is not
								// blocked, and the edit itself is posted back with invokeLater
								// because Swing components must be changed on the event thread.
								// Example: a click at 0 ms and a second at 200 ms set
								// doubleClicked before the 300 ms check, so no edit starts.
								App.executor.execute(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(editDelay );
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if(!doubleClicked) {
											SwingUtilities.invokeLater(new Runnable() {
												@Override
												public void run() {			
													tableModel.logMessage();
													editCellAt(row, colt);
												}
											});											
										}
									}
								});
							}
							if(count==2) {
								doubleClicked = true;
							}
						}	
					}
				}
				// Any release ends an edit already in progress; the delayed edit from a single
				// click starts afterwards.
				if(getCellEditor()!=null)
					getCellEditor().stopCellEditing();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
		});
		
		// Records when the selection changes so the release handler can compare against it.
		this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				lastSelectionTime = System.currentTimeMillis();
			}
		});
		
		// One editor serves every column whose class is Object, and it gets the tree and panel so
		// a rename can be reflected in both.
		FileNameCellEditor editor = new FileNameCellEditor();
		this.setDefaultEditor(Object.class, editor );
		editor.setFileTree(fileTree);
		editor.setFtpUI(ftpUI);
		initHeaderSorting();
	}
	
	private void initHeaderSorting() {
		setAutoCreateRowSorter(true);
		
		final JTableHeader tableHeader = this.getTableHeader();
		// On macOS the header gets its own release listener that toggles the sort order of the
		// clicked model column.
		if (Platform.isMac()) {
			tableHeader.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {
					int column = tableHeader.columnAtPoint(e.getPoint());
					column = convertColumnIndexToModel(column);
					getRowSorter().toggleSortOrder(column);		
				}
				
				@Override
				public void mousePressed(MouseEvent arg0) {}
				
				@Override
				public void mouseExited(MouseEvent arg0) {}
				
				@Override
				public void mouseEntered(MouseEvent arg0) {}
				
				@Override
				public void mouseClicked(MouseEvent e) {}
			});			
		}
	}
	
	/**
	 * 获取view 的下标
	 * @param row 视图中的行号
	 */
	public Object getFileAt(int row) {
		// Converts the view row to the model row first, so the entry returned matches what is
		// drawn after sorting.
		return tableModel.getItemAt(convertRowIndexToModel(row));
	}
	
	/**
	 * Selects only the entry with this path; returns without change when the model does not list
	 * it or when the row has no view index.
	 */
	public void selectPath(String path) {
		int index = tableModel.indexOfPath(path);
		if(index < 0) {
			return;
		}
		index = convertRowIndexToView(index);
		if(index > -1) {
			this.getSelectionModel().setSelectionInterval(index, index);
		}
	}
	
	/**
	 * Like selectPath, but extends the current selection instead of replacing it.
	 */
	public void addPathToSelection(String path) {
		int index = tableModel.indexOfPath(path);
		if(index < 0) {
			return;
		}
		index = convertRowIndexToView(index);
		if(index > -1) {
			this.getSelectionModel().addSelectionInterval(index, index);
		}
	}
	
	
	/**
	 * 判断拖动的的方向 上下左右
	 */
	void logDragDirection() {
		// Logs whether a right-button drag went mostly up, down, left or right, based on the ratio
		// of horizontal to vertical movement; nothing is logged when the press and release share a
		// y coordinate.
		int h = releasePoint.y - pressPoint.y;
		int w = releasePoint.x - pressPoint.x;
		
		// Screen y grows downward, so a release above the press gives a positive
		// press-minus-release value.
		if(pressPoint.y - releasePoint.y  > 0) {
			float r = Math.abs(w / h);
			AppLog.logMessage("aaaaa111 "+r);
			// A ratio below 1 means vertical movement dominates; otherwise the sign of the
			// horizontal distance picks right or left. Example: a press at (100,200) and a release
			// at (130,100) give w 30 and h -100, so the ratio is 0 and the drag is logged as
			// upward.
			if(r < 1) {				
				AppLog.logMessage("上");
			}else {
				if(w > 0) {
					AppLog.logMessage("右");
				}else {
					AppLog.logMessage("左");
				}
			}
		}else if(releasePoint.y - pressPoint .y > 0) {
			float r = Math.abs(w / h);
			AppLog.logMessage("aaaaa222 "+r);
			if(r < 1) {			
				AppLog.logMessage("下 ");
			}else {
				if(w > 0) {
					AppLog.logMessage("右");
				}else {
					AppLog.logMessage("左");
				}
			}
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public void setModel(FileTableModel dataModel) {
		// tableModel is assigned right after super.setModel because the sorter built below reads
		// it.
		super.setModel(dataModel);

		tableModel = dataModel;

		// set a reasonable default column widths
		TableColumnModel cm = this.getColumnModel();
		// Models with more than four columns get widths for name, size, type, time, permission and
		// owner; narrower models get four widths.
		if(cm.getColumnCount()>4) {
			cm.getColumn(0).setPreferredWidth(160); //name
			cm.getColumn(1).setPreferredWidth(75); 	//size
			cm.getColumn(2).setPreferredWidth(80);	//type
			cm.getColumn(3).setPreferredWidth(135); //mtime
			cm.getColumn(4).setPreferredWidth(90);//permission
			cm.getColumn(5).setPreferredWidth(100);//owner
		}else {
			cm.getColumn(0).setPreferredWidth(140);
			cm.getColumn(1).setPreferredWidth(65);
			cm.getColumn(2).setPreferredWidth(80);
			cm.getColumn(3).setPreferredWidth(135);
		}
		
		FileTableCellRenderer fileTableCellRenderer = new FileTableCellRenderer();
		fileTableCellRenderer.setFtpUI(ftpUI);
		// One shared renderer, which is given the panel, draws every column.
		for (int i=0; i < columnModel.getColumnCount(); i++){
			columnModel.getColumn(i).setCellRenderer(fileTableCellRenderer);
		}
		setRowSorter(createRowSorter());
		
		// Toggling column 0 once on a fresh sorter sorts by name ascending, so a new listing opens
		// sorted.
		getRowSorter().toggleSortOrder(0);
	}
	
	
	@SuppressWarnings({ "serial", "unchecked" })
	protected TableRowSorter<WebFileTableModel> createRowSorter() {
		final WebFileTableModel model = tableModel;
		TableRowSorter<WebFileTableModel> rowSorter = new TableRowSorter<WebFileTableModel>(model);
		for (int i = 0; i < model.getColumnCount(); i++)
		{			
			String columnId = model.getColumnId(i);
			Comparator<Object> comp = new Comparator<Object>()
			{
				// A collator for the Chinese locale orders names and types by locale rules rather
				// than raw char codes.
				final Comparator collator = Collator.getInstance(Locale.CHINA);
				final LongComparator longComparator = new LongComparator();
				String columnName;
				{
					columnName = columnId;
				}

				@Override
				public int compare(Object a, Object b)
				{
					String nameA = "";
					String nameB = "";
					long sizeA = 0;
					long sizeB = 0;
					long mtimeA = 0;
					long mtimeB = 0;
					long pmA = 0;
					long pmB = 0;
					int uidA = 0;
					int uidB = 0;
					String typeA = "";
					String typeB = "";
					
					boolean isDirA = false;
					boolean isDirB = false;
					if(a.getClass().equals(RemoteDirectory.class)) {
						RemoteDirectory dir = (RemoteDirectory)a;
						nameA = dir.getName();
						// Directories get size -1 and an empty type, although the directory check
						// below decides their order before any column is compared.
						sizeA = -1;
						isDirA = true;
						mtimeA = dir.getMtime();
						pmA = dir.getPermissions();
						uidA = dir.getUid();
					}else if(a.getClass().equals(RemoteFile.class)) {
						RemoteFile file = (RemoteFile)a;
						nameA = file.getName();
						sizeA = file.getSize();
						typeA = FileUtil.getFileType(file.getName());
						mtimeA = file.getMtime();
						pmA = file.getPermissions();
						uidA = file.getUid();
					}
					
					if(b.getClass().equals(RemoteDirectory.class)) {
						RemoteDirectory dir = (RemoteDirectory)b;
						nameB = dir.getName();
						sizeB = -1;
						isDirB = true;
						mtimeB = dir.getMtime();
						pmB = dir.getPermissions();
						uidB = dir.getUid();
					}else if(b.getClass().equals(RemoteFile.class)) {
						RemoteFile file = (RemoteFile)b;
						nameB = file.getName();
						sizeB = file.getSize();
						typeB = FileUtil.getFileType(file.getName());
						mtimeB = file.getMtime();
						pmB = file.getPermissions();
						uidB = file.getUid();
					}
					
					
					// 目录排在前面
					if(isDirA && !isDirB) return -1;
					if(!isDirA && isDirB) return 1;
					
					if (columnName.equals(FileTableModel.COLUMN_NAME)){
						return collator.compare(nameA, nameB);
					}
					
					if (columnName.equals(FileTableModel.COLUMN_SIZE)){
						int n = longComparator.compare(sizeA, sizeB);
						return n;
					}

					if (columnName.equals(FileTableModel.COLUMN_TYPE)){
						int n = collator.compare(typeA, typeB);
						return n;
					}
					
					if (columnName.equals(FileTableModel.COLUMN_MTIME)){
						int n = longComparator.compare(mtimeA, mtimeB);
						return n;
					}
					
					if (columnName.equals(FileTableModel.COLUMN_PERMISSION)){
						int n = longComparator.compare(pmA, pmB);
						return n;
					}
					
					if (columnName.equals(FileTableModel.COLUMN_OWNER)){
						int n = Integer.compare(uidA, uidB);
						return n;
					}

					return 1;
				}
			};
			if (comp == null)
			{
				rowSorter.setSortable(i, false);
			}
			else
			{
				rowSorter.setComparator(i, comp);
			}
		}
		return rowSorter;
	}

	public RemoteFilePanel getFtpUI() {
		return ftpUI;
	}
	
	/**
	 * @param ftpUI the ftpUI to set
	 */
	public void setFtpUI(RemoteFilePanel ftpUI) {
		this.ftpUI = ftpUI;
	}
	public FileTree getFileTree() {
		return fileTree;
	}

	public void setFileTree(FileTree fileTree) {
		this.fileTree = fileTree;
	}

	/**
	 * The popup flag is exposed under the name showPopupMenu.
	 */
	public boolean isShowPopupMenu() {
		return pressedBackground;
	}

	public void setShowPopupMenu(boolean showPopupMenu) {
		this.pressedBackground = showPopupMenu;
	}

	public FileTableModel getTableModel() {
		return tableModel;
	}

	public FileTransferHandler getFileListTransferHandler() {
		return tabWrap;
	}

	public void setFileListTransferHandler(FileTransferHandler fileListTransferHandler) {
		this.tabWrap = fileListTransferHandler;
	}

	public boolean isIgnoreMacAppClick() {
		return ignoreMacAppClick;
	}

	public void setIgnoreMacAppClick(boolean ignoreMacAppClick) {
		this.ignoreMacAppClick = ignoreMacAppClick;
	}
	
	
	// --- the names the panel, the choosers and the transfer handler call
	public Object getRowObject(int row) {
		return getFileAt(row);
	}

	public Object getRowItem(int row) {
		return getFileAt(row);
	}

	public RemoteFilePanel getFileSystem() {
		return ftpUI;
	}

	public RemoteFilePanel getRemoteSystem() {
		return ftpUI;
	}

	public FileTransferHandler createTransferHandler() {
		return tabWrap;
	}

	public void setMenuEnabled(boolean enabled) {
		setShowPopupMenu(enabled);
	}

	public void bindModel(FileTableModel model) {
		setModel(model);
	}

	public FileTableModel getCurrentDirectory() {
		return tableModel;
	}

	/** Lists the entry at path (read from the server, or the disk) unless it is listed, and selects it. */
	public void addFile(String path) {
		// An entry that is already listed is only selected. Otherwise it is read from the local
		// disk when there is no panel, or fetched with statFile through the panel's FTP client; on
		// failure the error is logged and nothing is selected.
		if (tableModel.indexOfPath(path) < 0) {
			try {
				tableModel.addItem(ftpUI == null ? new RemoteFile(new File(path)) : ftpUI.getFtpClient().statFile(path));
			} catch (Exception e) {
				AppLog.log("addFile " + path + " " + e);
				return;
			}
		}
		selectPath(path);
	}
}
