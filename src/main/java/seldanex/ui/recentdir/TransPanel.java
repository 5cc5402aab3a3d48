/*
 * Shows the current download directory with a popup of recent directories, and a table of transfer
 * tasks below it. The popup is built from the AppConfig's RecentList, and each entry is a
 * RecentItem row. Choosing, browsing or removing an entry updates that RecentList, the configured
 * download path, the recentItems list and the popup order, then saves through App. A panel built
 * in download mode listens to the task manager. Each event updates the table model and may start
 * one more pending task, and finished auto-open tasks are opened on a background executor.
 */
package seldanex.ui.recentdir;

import com.alee.laf.button.WebButton;
import com.alee.laf.text.WebTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.RecentList;
import seldanex.Settings;
import seldanex.AppTheme;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.editor.EditorWindow;
import seldanex.trans.TransEvent;
import seldanex.trans.TransEventListener;
import seldanex.trans.TransTask;
import seldanex.ui.DropdownToggle;
import seldanex.ui.RecentItem;
import seldanex.ui.chooser.DirChooserDialog;

public class TransPanel extends JPanel implements TransEventListener{
	private static final long serialVersionUID = -3208088774235394783L;
	/**
	 * Table model holding the task rows; every add, update and remove of a task goes through it.
	 */
	TransTableModel tabWrap;
	TransTable tabBar;
	boolean isDownloadMode = true;
	/**
	 * Read-only field showing the current download path; clicking it toggles the recent-directory
	 * popup.
	 */
	WebTextArea activeTab;
	/**
	 * Holds one RecentItem per popup entry and is searched by findItem. Entries are appended by
	 * createItem and reordered or dropped by the entry's handlers.
	 */
	ArrayList<RecentItem> recentItems=new ArrayList<RecentItem>();
	AppConfig pathField;
	JPopupMenu popupMenu;
	/**
	 * Activated whenever a task reports TYPE_START.
	 */
	TransPanelWrap pathHistory;

	public TransPanel(TransPanelWrap transPanelWrap,boolean isdownload){
		
		this.pathHistory=transPanelWrap;
		
		this.pathField=App.getInstance().getAppConfig();
		isDownloadMode = isdownload;
		setLayout(new MigLayout("inset 0 0 0 0", "", "[]0[]"));
		
		
		setOpaque(false);
		JPanel p1=new JPanel();
		p1.setOpaque(false);
		p1.setLayout(new MigLayout("inset 0 5 0 5", "[]0[]", "[]0[]"));
		
		this.add(p1,"wrap");
		
		// Starts from the path stored in the config; later it is set only together with
		// pathField.setDownloadPath.
		activeTab = new WebTextArea(pathField.getDownloadPath());
		activeTab.setFont(AppTheme.systemFont11);
		activeTab.setForeground(new Color(0, 0, 0));
		activeTab.setMargin(1);
		p1.add((activeTab), "width 0:1000:,growx");
		activeTab.setLineWrap(true);		
		activeTab.setEditable(false);
		activeTab.setOpaque(false);
		
		// The layout on the text area lets child components sit right-aligned and vertically
		// centred inside it.
		activeTab.setLayout(new MigLayout("inset 0 0 0 0,alignx right,aligny center"));

		WebButton btn_drop = FileUtil.iconButton("\uf0d7");
		btn_drop.setFont(AppTheme.fontSize16);
		btn_drop.setMinimumWidth(25);
		p1.add(btn_drop,"growy");
		
		WebButton btn_browse = FileUtil.iconButton("\uf115");
		btn_browse.setFont(AppTheme.fontSize12);
		btn_browse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
				
			}
		});
		
		WebButton btn_open = FileUtil.iconButton("\uf114");
		btn_open.setFont(AppTheme.fontSize12);
		p1.add(btn_open,"growy");
		btn_open.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				FileUtil.openPath(activeTab.getText());
			}
		});
		// The popup is built once here, so it shows the recent directories as they stood when the
		// panel was made plus the changes its own entries make.
		JPopupMenu popup=createMenu(activeTab);
		
		JLabel field=new JLabel();
		field.setText("My text");
		
		DropdownToggle pj=new DropdownToggle(btn_drop, popup);
		btn_drop.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// DropdownToggle tracks whether the popup is open, so a second press on the same
				// control closes it instead of reopening it.
				if(!pj.isShowing()){
					Dimension size=popup.getPreferredSize();
					// The popup opens above the field: with a preferred height of 120 it is shown
					// at y = -120, so its bottom edge meets the top of activeTab.
					popup.show(activeTab, -5, 0-size.height);
				}else{
					popup.setVisible(false);
				}
			}
		});
		
		// A second toggle on the text area lets a click on the path itself open or close the same
		// popup.
		DropdownToggle pj2=new DropdownToggle(activeTab, popup);
		activeTab.addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent e) {
				if(!pj2.isShowing()){
					// Only the left button opens the popup, but a release with any button closes
					// it while it is showing.
					if(e.getButton()==MouseEvent.BUTTON1){
						Dimension size=popup.getPreferredSize();
						popup.show(activeTab, -5, 0-size.height);
					}
				}else{
					popup.setVisible(false);
				}
			}
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {}
		});
		
		tabWrap = new TransTableModel();
		
		tabBar = new TransTable(this, tabWrap);
		tabBar.setOpaque(false);
		
		JScrollPane scrollPane = new JScrollPane(tabBar,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setOpaque(false);
		this.add(scrollPane, "width :1000: ,height :1000:");
		
		// Pressing on the scroll pane outside the table rows clears the table selection.
		scrollPane.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
				tabBar.clearSelection();
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
				
			}
		});
		
		
		// Only a download-mode panel registers, so a panel built with isdownload false never
		// receives task events.
		if (isdownload)
			App.getInstance().getTaskManager().addListener(this);

	}
	public void removeSelectedTasks(){
		ArrayList<TransTask> tasks=new ArrayList<TransTask>();
		for(int selectedRow:tabBar.getSelectedRows()){
			
			tasks.add(tabBar.getTask(selectedRow));
		}
		// The tasks are all read before any row goes, since each removal moves the rows below it.
		for (TransTask task : tasks) {
			// The task is cancelled before its row goes, so a task that is still running is
			// stopped and not just hidden.
			task.cancel();
			tabWrap.removeTask(task);

		}
	}
	/**
	 * Only changes state and refreshes rows, and never removes them, so the selected row indices
	 * stay valid through the loop.
	 */
	public void cancelSelectedTasks(){
		ArrayList<TransTask> tasks=new ArrayList<TransTask>();
		for(int selectedRow:tabBar.getSelectedRows()){
			
			TransTask task = tabBar.getTask(selectedRow);
			
			if (task.getState() == TransTask.STATE_RUNNING) {

				// A running task is paused and then resumed straight away, and its row is
				// refreshed; waiting and finished tasks are left as they are.
				task.pause();
				task.resume();
				tabWrap.updateTask(task);
			} else if (task.getState() == TransTask.STATE_ERROR) {
				// A failed task starts again from the beginning.
				task.reset();
				task.resume();
				tabWrap.updateTask(task);
			}
		}
	}
	
	
	/**
	 * Each path is inserted at index 0, which reverses the order. Paths [a, b, c] show as c, b, a
	 * from top to bottom, while recentItems keeps them as a, b, c.
	 */
	public JPopupMenu createMenu(Component srcComponent){
		RecentList recentList= this.pathField.getRecentDirs();
		JPopupMenu popup=new JPopupMenu();
		for (String path : recentList.getPaths()) {
			
			RecentItem p3 = createItem(recentList, popup,
					srcComponent, path);
			popup.insert(p3, 0);
			
		}
		

		return popup;
	}
	/**
	 * Linear search by equal path that returns the first match, or null when no entry has that
	 * path.
	 */
	RecentItem findItem(String path){
		RecentItem item=null;
		for(RecentItem it:recentItems){
			if(it.getPath().equals(path)){
				item=it;
				break;
			}
		}
		return item;
	}
	/**
	 * Persists the application state; it is called after every change to the recent list or the
	 * download path.
	 */
	void refreshRecent(){
		App.getInstance().save();
	}
	RecentItem createItem(RecentList recentList,final JPopupMenu popup,final Component srcComponent,final String path){
		final Color selectColor = AppTheme.tintedBlue;
		final Color unselectColor = new Color(250, 250, 250);
		final Color asColor = new Color(130, 130, 130);
		Color labelColor = new Color(20, 20, 20);
		final JFrame topFrame=(JFrame)SwingUtilities.getWindowAncestor(this);
		final RecentItem p3 = new RecentItem(path);
		// Every row created here is registered, including rows added later from the browse button.
		recentItems.add(p3);
		p3.setLayout(new MigLayout("inset 0 3 0 3", "[]0[]0[]", ""));


		p3.setBackground(unselectColor);
		
		JTextArea label = new JTextArea(path);
		label.setEditable(false);
		label.setLineWrap(false);
		label.setFont(AppTheme.systemFont11);
		label.setForeground(labelColor);
		label.setOpaque(true);
		label.setBackground(unselectColor);
		label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// The path label is held to 250 pixels wide, so long paths do not widen the popup.
		p3.add(label, "width :250:250");
		label.addMouseListener(new MouseListener() {

			// A left-button release makes this entry the download path: field, recent list and
			// config are updated and saved, then the popup closes.
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					activeTab.setText(path);
					recentList.addPath(path);
					pathField.setDownloadPath(path);
					TransPanel.this.refreshRecent();

					label.setBackground(unselectColor);
					p3.setBackground(unselectColor);
					popup.setVisible(false);
					
					RecentItem si = findItem(path);

					// move the chosen entry to the front
					TransPanel.this.recentItems.remove(si);
					TransPanel.this.recentItems.add(0, si);
					
					popup.remove(si);
					// Inserting at recentList.getSize() - 1 puts the entry last. With 3 paths the
					// popup holds 2 rows after the remove, so index 2 is the bottom row, the one
					// nearest the field.
					popup.insert(si, recentList.getSize() - 1);
					
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				
			}

		});
		JPanel pb = new JPanel();
		pb.setLayout(new MigLayout("inset 0 0 0 0", "[]0[]", ""));
		pb.setOpaque(false);
		p3.add(pb);
		Font font = AppTheme.fontSize12;

		WebButton bt_browse = FileUtil.iconButton("\uf115");
		bt_browse.setFont(font);
		pb.add(bt_browse);
		bt_browse.setForeground(asColor);
		bt_browse.setSelectedForeground(asColor);
		bt_browse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				DirChooserDialog dialog = new DirChooserDialog(DirChooserDialog.MODE_DIRECTORY,topFrame, "选择下载文件夹",
						false);
				// The dialog is preselected only for a real directory, not for the
				// FileUtil.NO_PATH placeholder.
				if(!path.equals(FileUtil.NO_PATH))
					dialog.selectPath(path,true,true);

				dialog.setSize(700, 500);
				dialog.setLocationRelativeTo(bt_browse);
				
				dialog.setVisible(true);
				
				// Only RESULT_OK changes the list or the path; the row colours below are reset
				// whatever the result.
				int result = dialog.getResult();
				if (result == DirChooserDialog.RESULT_OK) {
					String dirPath = dialog.getSelectedPath();
					
					// Membership is read before addPath, which would otherwise always make it
					// true.
					boolean contains = recentList.contains(dirPath);
					
					recentList.addPath(dirPath);
					TransPanel.this.refreshRecent();
					
					RecentItem si = findItem(dirPath);
				

					// For a new directory a fresh row is built and placed last. addPath has
					// already grown the list, so with 3 paths before it goes to index 3, the end
					// of the popup.
					if (!contains) {
						RecentItem pn = createItem(recentList, popup,
								srcComponent, dirPath);
						popup.insert(pn, recentList.getSize() - 1);
						TransPanel.this.recentItems.remove(si);
						TransPanel.this.recentItems.add(0, pn);
					} else {

						// A directory already listed keeps its row, which is moved to the bottom
						// of the popup and the front of recentItems.
						if (si != null) {

							popup.remove(si);
							popup.insert(si, recentList.getSize() - 1);
							TransPanel.this.recentItems.remove(si);
							TransPanel.this.recentItems.add(0, si);

						}

					}
					// In both branches the chosen directory becomes the shown and configured
					// download path, and it is saved again.
					activeTab.setText(dirPath);
					pathField.setDownloadPath(dirPath);
					
					TransPanel.this.refreshRecent();
				}

				label.setBackground(unselectColor);
				p3.setBackground(unselectColor);
				
				
				
			}
		});
		
		
		
		WebButton bt_open = FileUtil.iconButton("\uf114");
		bt_open.setFont(font);
		pb.add(bt_open);
		bt_open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				label.setBackground(unselectColor);
				p3.setBackground(unselectColor);
				// Opens this entry's directory; the popup stays open, so the hover colour is
				// cleared by hand.
				FileUtil.openPath(path);
			}
		});
		WebButton bt_remove = FileUtil.iconButton("\uf00d");
		bt_remove.setForeground(AppTheme.paleBlue);
		bt_remove.setFont(font);
		pb.add(bt_remove);
		bt_remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recentList.removePath(path);
				TransPanel.this.refreshRecent();

				// After the row goes, validate and pack shrink the popup. It is then shown again
				// with its new height, so its bottom edge stays on srcComponent.
				popup.remove(p3);
				popup.validate();
				popup.pack();
				Dimension size=popup.getPreferredSize();
				popup.show(srcComponent,-5,0-size.height);
				
				RecentItem si = findItem(path);
				TransPanel.this.recentItems.remove(si);
			}
		});

		bt_open.setForeground(asColor);
		bt_open.setSelectedForeground(asColor);

		// Hover highlighting for the whole row. Moving onto a child fires mouseExited on p3 and
		// then mouseEntered on the child, which sets both colours again, so the row stays lit
		// while the pointer is anywhere inside it.
		MouseListener mouseListener = new MouseListener() {

			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				label.setBackground(unselectColor);
				p3.setBackground(unselectColor);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				label.setBackground(selectColor);
				p3.setBackground(selectColor);

			}

			@Override
			public void mouseClicked(MouseEvent e) {
				
				int button = e.getButton();
			}

		};
		bt_remove.addMouseListener(mouseListener);
		bt_browse.addMouseListener(mouseListener);
		bt_open.addMouseListener(mouseListener);
		label.addMouseListener(mouseListener);
		p3.addMouseListener(mouseListener);
		return p3;
	}
	
	
	@Override
	public synchronized void onTransEvent(TransEvent event) {
		
		
		int type=event.getType();
		TransTask transTask=event.getTask();
		
		boolean tryStartNew=false;
		
		// TYPE_START adds a row; ADD, UPDATE and COMPLETE only refresh the row the task already
		// has.
		if (type == TransEvent.TYPE_START) {
			pathHistory.activate();

			
			tabWrap.addTask(transTask);
			tryStartNew=true;
			
		} else if (type == TransEvent.TYPE_ADD) {
			
			tryStartNew=true;
			
			tabWrap.updateTask(transTask);
			
		} else if (type == TransEvent.TYPE_UPDATE) {
			
			tryStartNew=true;
			tabWrap.updateTask(transTask);
		} else if (type == TransEvent.TYPE_COMPLETE) {
			
			tryStartNew=true;
			AppLog.log("TransEvent.type_complete");
			tabWrap.updateTask(transTask);
			// Only a finished download marked to be opened (a file opened from the file manager)
			// opens its local file; other ended tasks just show their end state.
			if(transTask.isFinished() && transTask.isAutoOpen()){
				
				// Opening runs on App.executor, off the thread that delivered the event, after a
				// 300 ms pause.
				App.executor.execute(new Runnable(){
					public void run(){
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						boolean textEdit=true;
						AppConfig config = App.getInstance().getAppConfig();
						// The extension of the local file decides the route: one listed in
						// notTextNames goes to FileUtil.openFile, and any other goes to an editor.
						String ename = FileUtil.getExtension(new File(transTask.getLocalPath()).getName());
						ArrayList<String> notTextNames = config.getNotTextNames();
						if (notTextNames.contains(ename))
							textEdit = false;
						
						
						if(textEdit){
							boolean use_neibu=false;
							// Editor type 0, or type 1 with a null or missing editor path, uses
							// EditorWindow; type 1 with an existing path, or any other type, uses
							// openWith with the configured path.
							if(config.getEditorType()==0){//内部编辑器
								use_neibu = true;
							}else if(config.getEditorType()==1){
								if(config.getEditorPath() == null)
									use_neibu = true;
								else{
									File file = new File(config.getEditorPath());
									if(!file.exists())
										use_neibu = true;
								}
							}
							if(use_neibu){
								EditorWindow editorWindow = EditorWindow.getInstance();
								editorWindow.open(transTask.getLocalPath());
								editorWindow.setVisible(true);
							}else{
								FileUtil.openWith(new File(transTask.getLocalPath()),config.getEditorPath());
							}
						}else{
							FileUtil.openFile(new File(transTask.getLocalPath()));
						}
					}
				});
			
			}
			
		} else if (type == TransEvent.TYPE_REMOVE) {

			// A removal sets no tryStartNew flag, so it never starts a pending task.
			tabWrap.removeTask(transTask);
			
		}
		
		// start the next pending task while below the running limit
		if(tryStartNew){
			// A task is started only while fewer than CHANNEL_LIMIT are running, and at most one per
			// event, so a backlog drains one task per later event rather than all at once.
			if (tabWrap.getRunningCount() < Settings.CHANNEL_LIMIT) {
				TransTask next = tabWrap.nextPending();
				// nextPending gives null when nothing is waiting, and then no task is started.
				if (next != null) {
					next.resume();
				}
			}
		}
	}
	
	
	
	
}
