/*
 * Shows a remote SFTP server as a folder tree beside a file table, under a toolbar with a history
 * field, back, path entry, refresh, up, download and upload buttons. connect builds an SftpClient
 * on App.executor, tells the terminal the home path, then opens the terminal's current folder
 * through openPath, which hands paths to FileTree. navigateTo keeps currentPath and pathHistory,
 * which the toolbar buttons read. Downloads, uploads and edits become TransTask objects in the
 * app's task manager; finished uploads come back through onTransEvent or a task listener and reach
 * enqueue, which adds the file when its folder is shown. setTerminalWidget must run before a
 * connect completes.
 */
package seldanex.ui.filetree2;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import seldanex.AppConfig;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import net.miginfocom.swing.MigLayout;
import com.jediterm.terminal.model.JediTerminal;

import javax.swing.BorderFactory;

import seldanex.App;
import seldanex.Theme;
import seldanex.FileUtil;

import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import seldanex.AppTheme;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.ToolbarFieldStyle;
import seldanex.ui.commandhint.PathHistoryField;
import seldanex.ui.commandhint.PathHistoryPopup;
import seldanex.ui.filetree2.tree.FileTree;
import seldanex.ui.filetree2.table.FilePopupMenu;
import seldanex.ui.filetree2.table.FileTableModel;
import seldanex.ui.filetree2.table.FileTable;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.tree.MessageDialog;

import seldanex.sftp.SftpClient;
import seldanex.sftp.SftpEntry;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import javax.swing.tree.DefaultMutableTreeNode;

import seldanex.PathCommand;
import seldanex.LocalDirs;
import seldanex.RemoteFs;
import seldanex.trans.TransEvent;
import seldanex.trans.TransEventListener;
import seldanex.trans.TransTask;
import seldanex.ui.ShellDetailPanel;

/**
 * As a RemoteFs.DirectoryListener it refreshes the table model when a matching folder changes, and
 * as a TransEventListener it receives completion events for the upload tasks that openFile sets
 * up.
 */
public class RemoteFilePanel extends JPanel implements RemoteFs.DirectoryListener, TransEventListener {

	private static final long serialVersionUID = 4296488730391443682L;
    /**
     * Written only by navigateTo and null until then. Refresh, up, enqueue and getCurrentPath read
     * it, so up does nothing and refresh lists a null path before the first navigateTo.
     */
    String currentPath;
    JSplitPane splitPane;
	JPanel tabBar;
	JPanel leftPanel;
	JTextField activeTab;
	
	public RemoteFilePanel() {
		
		initLayout();
		
	}

	void initLayout() {
		setLayout(new MigLayout("inset 0 0 0 0", "", ""));

		setOpaque(false);
		this.setBackground(Color.yellow);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		splitPane.setOpaque(false);

		this.add(splitPane, "growy,growx,wrap");
		splitPane.setResizeWeight(0.5);
		initPanels();
	}
	/**
	 * Runs in the calling thread; once busy is set, no later connect on this panel starts
	 * anything.
	 */
	public void disconnect() {
		// busy marks the panel closed: a connect still running drops its client.
		busy = true;
		AppLog.info("关闭ftp111 ");
		// ftpClient is null when no connect ran; then only the log lines are written.
		if(ftpClient!=null) {
			AppLog.info("关闭ftp222 ");
			ftpClient.close();
		}
		AppLog.info("关闭ftpaaa ");
	}
	String lastPath = null;
	boolean autoSyncEnabled=true;
	 /**
	  * Nothing in this class sets it back to false, so a panel that has been disconnected stays
	  * closed for connect and for a connect task that is still running.
	  */
	 boolean busy=false; 
	  /**
	   * The drop-down of visited paths bound to historyField. It is built in initPanels, so
	   * addPathHistory's null check only matters for calls made before that point.
	   */
	  PathHistoryPopup hovered; 
	PathHistoryField historyField;
	WebButton historyIcon;
	FileTree fileTree;
	FileTableModel fileTable;
	FileTable remoteTable;
	EmptyView emptyView;
	/**
	 * Replaced by each connect. getFtpClient, getFileClient, getConnection and getChannel all
	 * return this same instance, and it is passed to every TransTask as its connection.
	 */
	SftpClient ftpClient;
	ConnectConfig connectConfig;
	ShellDetailPanel shellDetailPanel;
	
	



    JPanel topPanel;

    /**
     * Ignored once the panel is closed (busy).
     */
    public void connect(ConnectConfig connectConfig) {
        // A disconnected panel never gets a new client.
        if (busy) {
            return;
        }
        this.connectConfig = connectConfig;

        // A new client is created on every connect; the background task below uses this instance.
        this.ftpClient = new SftpClient();

        // 启动一个后台线程去连接ftp

        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the executor thread, so the Swing thread is not held while the
                    // server answers.
                    ftpClient.connect(connectConfig, true);
                    // Closed while connecting: the new client is dropped.
                    if (busy) {
                        ftpClient.close();
                        return;
                    }
                    AppLog.info("ftp连接成功 " );
                    fileTree.setClient(ftpClient);
                    // 获取家目录
                    String homePath = ftpClient.getHomePath();
                    // terminal is used without a null check, so setTerminalWidget must have run.
                    // The terminal gets the server's home path first, then its own current path is
                    // the folder opened, so the browser starts where the shell is.
                    JediTerminal term = terminal.getTerminal();
                    term.onFtpParsedHomePath(homePath);
                    String currentPath = term.getCurrentPath();
                    AppLog.info("ftp跳转2 " + currentPath);
                    openPath(currentPath, false, false);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



    }

    /**
     * Only consecutive repeats are skipped: with history [A, B], navigating to B leaves it as is,
     * while navigating to A gives [A, B, A].
     */
    public void navigateTo(String address) {
        currentPath = address;
        activeTab.setText(address);
        // Moving the caret to the end keeps the tail of a long path visible in the narrow field.
        activeTab.setCaretPosition(activeTab.getDocument().getLength());
        String lastAddress = null;
        if(pathHistory.size() > 0) {
            lastAddress = pathHistory.get(pathHistory.size() - 1);
        }
        if(!address.equals(lastAddress)) {
            pathHistory.add(address);
        }

    }




    JediTermWidget terminal;


    /**
     * Sets foregrounds on historyIcon, historyField and activeTab, so it must only run after
     * initPanels has built them, as it does at the end of that method.
     */
    public void applyTheme() {
        Theme theme = App.getInstance().getThemeManager().getTheme();
        Color bgColor = theme.getColor();
        bgColor = FileUtil.darken(bgColor);
        BorderFactory.createMatteBorder(
                2, 0, 0, 0, theme.getColor()
        );

        Color c2 = new Color(200,200,200);

        historyIcon.setForeground(new Color(120,120,120));
        historyField.setForeground(c2);
        activeTab.setForeground(c2);
    }




    ArrayList<String> pathHistory = new ArrayList<>();

    /**
     * Builds every child component; splitPane must already be set, since it is used on the first
     * lines without a null check.
     */
    void initPanels() {

        // tabBar is the whole top half of the vertical split: the toolbar row above the tree and
        // table split.
        this.tabBar = new JPanel();

        splitPane.setOpaque(false);
        splitPane.setTopComponent(tabBar);
        tabBar.setOpaque(false);
        tabBar.setLayout(new MigLayout("inset 0 0 0 0", "", "0[]0[]"));

        leftPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(new Color(150, 150, 150));
                // Draws a separator on the right edge with 6 px kept free at top and bottom; for a
                // 30 px high panel the line runs from y 6 to y 24.
                int vgap = 6;
                g.drawLine(getWidth() - 1, vgap, getWidth() - 1, getHeight() - vgap);
            }
        };
        leftPanel.setLayout(new MigLayout("inset 0 0 0 5", "[]5[]5[]5[]", ""));
        leftPanel.setOpaque(false);
        JPanel cmdPanel = new JPanel();
        cmdPanel.setOpaque(false);
        cmdPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0"));

        historyField = new PathHistoryField();
        historyField.setRound(8);
        historyField.setOpaque(false);
        historyField.setBackground(new Color(0, 0, 0, 0));
        historyField.setMargin(0, 5, 0, 5);
        historyField.setInputPrompt("访问历史");
        historyIcon = FileUtil.iconButton("\uF1DA");
        historyIcon.setOpaque(false);
        historyIcon.setForeground(new Color(140, 140, 140));
        historyIcon.setFont(AppTheme.fontSize14);
        historyIcon.setMargin(0, 0, 0, 3);
        historyField.setLeadingComponent(historyIcon);
        cmdPanel.add(historyField, "width 130::,height ::,growx,growy");

        ToolbarFieldStyle.applyStyle(historyField);

        // The popup gets both this panel and the field it belongs to; addPathHistory later calls
        // refreshList on it.
        hovered = new PathHistoryPopup(this, historyField);
        leftPanel.add(cmdPanel, "");


        //--------------remoteButton
        WebButton remoteBackward = FileUtil.iconButton("\uF060");
        remoteBackward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With history [A, B, C] a click drops C and opens B, leaving [A, B]; with one
                // entry or none nothing happens.
                if (pathHistory.size() > 1) {
                    // The shown folder is dropped, so the next back goes one further.
                    pathHistory.remove(pathHistory.size() - 1);
                    String path = pathHistory.get(pathHistory.size() - 1);
                    lastPath = path;
                    activeTab.setCaretPosition(activeTab.getDocument().getLength());

                    App.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Goes straight to the tree on the executor thread; the text in
                            // activeTab is not changed here.
                            fileTree.openPath(path, true, true);
                        }
                    });

                }
            }
        });
        leftPanel.add(remoteBackward);


        WebButton remoteForward = FileUtil.iconButton("\uF061");
        activeTab = FileUtil.createTextField();
        activeTab.setBackground(new Color(0, 0, 0, 0));
        activeTab.setOpaque(false);
        ToolbarFieldStyle.applyStyle(activeTab);
        leftPanel.add(activeTab, "width :300: ,growx");


        activeTab.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // On Enter, trailing slashes are stripped and written back to the field, so
                // "/var/log//" becomes "/var/log" before it is opened on the executor thread.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {

                    String path = activeTab.getText().trim();
                    boolean b = false;
                    // 去掉末尾的 /
                    while (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                        b = true;
                    }
                    if (b) {
                        activeTab.setText(path);
                    }
                    String path2 = path;

                    activeTab.setCaretPosition(activeTab.getDocument().getLength());

                    App.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            openPath(path2, true, true);
                        }
                    });

                }
            }
        });
        activeTab.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all on focus lets typed text replace the shown path at once.
                activeTab.selectAll();
            }
        });
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        WebButton remoteUplevel;
        IconButton remoteRefresh;
        remoteRefresh = FileUtil.iconButton("\uF021");
        Color buttonColor = new Color(150, 150, 150);
        remoteRefresh.setRenderingHints(renderingHints);
        remoteRefresh.setForeground(buttonColor);
        leftPanel.add(remoteRefresh);

        remoteRefresh.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                App.executor.execute(new Runnable() {
                    String errorMessage = null;

                    @Override
                    public void run() {
                        // Disabled for the whole listing and enabled again afterwards whether it
                        // succeeded or failed.
                        remoteRefresh.setEnabled(false);
                        // The client comes from the tree and the path from currentPath as it is
                        // when the task runs, not when the button was clicked.
                        SftpClient ftpClient = fileTree.getClient();
                        String path = currentPath;
                        try {
                            RemoteDirectory lsDir = null;
                            lsDir = ftpClient.listDirectory(path);
                            fileTree.setListing(lsDir);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            errorMessage = "刷新失败!\n" + e1;
                        }
                        if (errorMessage != null)
                            JOptionPane.showMessageDialog(RemoteFilePanel.this, errorMessage);
                        remoteRefresh.setEnabled(true);
                    }
                });

            }
        });

        remoteUplevel = FileUtil.iconButton("\uF148");
        remoteUplevel.setForeground(buttonColor);
        leftPanel.add(remoteUplevel);
        remoteUplevel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (currentPath == null)
                    return;

                // A null parent means there is no level above, and then nothing is opened.
                String path = FileUtil.getParent(currentPath);

                if (path != null) {
                    activeTab.setText(path);
                    activeTab.setCaretPosition(activeTab.getDocument().getLength());
                    // Unlike back, refresh and Enter, this calls openPath directly on the event
                    // thread instead of the executor.
                    openPath(path, true, true);
                }

            }
        });

        JPanel syncPanel = new JPanel();
        syncPanel.setLayout(new MigLayout("inset 0 0 0 0", "0[]0[]0", "0[]0[]0"));
        WebToggleButton cb_autoSync = new WebToggleButton("\uF0EC");
        cb_autoSync.setSelected(autoSyncEnabled);
        cb_autoSync.setFont(AppTheme.fontSize14);
        cb_autoSync.setForeground(new Color(120, 120, 120));
        cb_autoSync.setSelectedForeground(new Color(90, 90, 90));
        syncPanel.add(cb_autoSync);

        WebButton btn_synNow = new WebButton("\u7acb\u5373");
        btn_synNow.setUndecorated(true);

        WebButton button_dl = FileUtil.iconButton("\uF019");
        button_dl.setForeground(buttonColor);
        button_dl.setFocusable(false);
        button_dl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                downloadSelected();
            }
        });
        leftPanel.add(button_dl);

        WebButton button_ul = FileUtil.iconButton("\uF093");
        button_ul.setForeground(buttonColor);
        button_ul.setFocusable(false);
        button_ul.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                uploadFiles(button_ul);
            }
        });
        leftPanel.add(button_ul);


        JSplitPane remoteJsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        remoteJsp.setOpaque(false);

        tabBar.add(leftPanel, "growx,wrap");
        tabBar.add(remoteJsp, "width :10240:,height :10240:,growx,wrap");

        // The tree and the table share this model: the tree is built with it and the table uses it
        // as its model, so listings the tree loads appear in the table.
        fileTable = new FileTableModel(false);


        fileTree = new FileTree(false, fileTable);
        fileTree.setOpaque(false);
        fileTree.setLocalMode(false);
        remoteTable = new FileTable(this, fileTree, false);
        remoteTable.setAutoResizeMode(FileTable.AUTO_RESIZE_OFF);
        remoteTable.setModel(fileTable);

        remoteTable.setOpaque(false);
        fileTree.setPanel(this);
        // Registers this panel with the tree as a listener, besides giving the tree a back
        // reference through setPanel.
        fileTree.addFileTreeListener(this);

        JScrollPane scroll1 = new JScrollPane();
        scroll1.setOpaque(false);
        scroll1.getViewport().setOpaque(false);
        scroll1.setViewportView(fileTree);
        remoteJsp.setLeftComponent(scroll1);
        fileTree.setTable(remoteTable);
        JScrollPane scroll2 = new JScrollPane(remoteTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll2.setViewportView(remoteTable);
        scroll2.getViewport().setOpaque(false);
        // The table's transfer handler also goes on the scroll pane, so drops on the area outside
        // the rows are handled the same way as drops on the rows.
        scroll2.setTransferHandler(remoteTable.createTransferHandler());
        scroll2.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A press that reaches the scroll pane itself clears the selection and commits a
                // running cell edit, so the edited name is not left half typed.
                remoteTable.clearSelection();
                if (remoteTable.getCellEditor() != null)
                    remoteTable.getCellEditor().stopCellEditing();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // A new popup menu is built for each right-button release.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    FilePopupMenu filePopupMenu = new FilePopupMenu(remoteTable, fileTable, fileTree);
                    filePopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });


        remoteTable.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Only a left-button double click opens the selected row; editSelectedFile ignores
                // folders.
                if (e.getClickCount() == 2) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        editSelectedFile(false);
                    }
                }

            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });


        JPanel remoteTableBase = new JPanel();
        remoteTableBase.setOpaque(false);
        // emptyView is added first, so it has the lowest index and Swing paints it above the
        // scroll pane; setHintPanelVisible switches it.
        remoteTableBase.setLayout(new Layout());
        emptyView = new EmptyView();
        remoteTableBase.add(emptyView);
        remoteTableBase.add(scroll2);
        remoteJsp.setRightComponent(remoteTableBase);
        // The tree starts 200 px wide and takes 10% of any later change in width, the table the
        // other 90%.
        remoteJsp.setDividerLocation(200);
        remoteJsp.setResizeWeight(0.1f);

        setAutoSyncEnabled(false);


        applyTheme();
        // The root is hidden only after applyTheme has run.
        fileTree.setRootVisible(false);

    }



	/**
	 * Builds one flat list of remote entries from the selected rows, expanding each folder through
	 * listFiles, then maps every entry to a path under the download directory. Folders are created
	 * locally with mkdirs; each file becomes a download TransTask.
	 */
	public void downloadSelected() {
		ArrayList<SftpEntry> fileListAll = new ArrayList<SftpEntry>();
		int[] rows = remoteTable.getSelectedRows();
		String srcBaseDir = null;
		for (int r : rows) {
			Object o = remoteTable.getFileAt(r);
			// The exact class is compared, so a subclass of RemoteDirectory or RemoteFile matches
			// neither branch and its row is skipped.
			if (o.getClass().equals(RemoteDirectory.class)) {
				RemoteDirectory dir = (RemoteDirectory) o;
				SftpClient ftpClient = getFtpClient();

				String path = dir.getPath();
				ArrayList<SftpEntry> fileList = new ArrayList<SftpEntry>();
				MessageDialog dialog = new MessageDialog(SwingUtilities.getWindowAncestor(this));

				// 读取目录列表
				String message = null;
				try {
					// Fills fileList with the entries below path; the dialog is hidden only when
					// this did not fail.
					ftpClient.listFiles(path, fileList, dialog, true);
				} catch (Exception e1) {
					// 读取目录失败
					e1.printStackTrace();
					message = "打开文件夹失败!\n" + e1;
				}

				if (message != null) {
					JOptionPane.showMessageDialog(this, message);
				} else {
					dialog.setVisible(false);
				}

				fileListAll.addAll(fileList);
				// The base directory comes from the first selected item only; every later entry is
				// cut relative to it.
				if (srcBaseDir == null) {
					srcBaseDir = FileUtil.getParent(dir.getPath());
				}

			} else if (o.getClass().equals(RemoteFile.class)) {
				RemoteFile file = (RemoteFile) o;

				String path = file.getPath();
				fileListAll.add(new SftpEntry(path, file.getSize(), false));
				if (srcBaseDir == null) {
					srcBaseDir = FileUtil.getParent(file.getPath());
				}
			}
		}

		for (SftpEntry file : fileListAll) {
			String dstBaseDir = App.getInstance().getTaskManager().getDownloadDir();

			String srcPath = file.getPath();
			// With srcBaseDir "/home/u" and srcPath "/home/u/a/b.txt", rpath is "/a/b.txt"; on
			// Windows it becomes "\a\b.txt", and dstPath is the download dir, a separator and that
			// relative part.
			String rpath = srcPath.substring(srcBaseDir.length());

			if (File.separator.equals("\\")) {
				rpath = rpath.replaceAll("/", "\\\\");
			}

			String dstPath = dstBaseDir + File.separator + rpath;
			// An entry whose path would land outside the download directory, for example through
			// "..", is skipped.
			if (!isInsideDir(dstBaseDir, dstPath)) {
				continue;
			}
			if (!file.isDirectory()) { //不是文件夹
				TransTask task = new TransTask(getConnection(), getSession(),
						srcBaseDir, dstBaseDir, srcPath, dstPath, true);
				task.setDisplayName(file.getName());
				App.getInstance().getTaskManager().addTask(task);
			} else {
				File localFile = new File(dstPath);
				localFile.mkdirs();
			}
		}
	}

	/**
	 * Both paths are made absolute and normalized, then compared by whole name elements, so
	 * "/dl/x" is inside "/dl" while "/dl2/x" is not. A path the platform cannot parse counts as
	 * outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Asks for local items with FileChooserDialog and queues each one for the folder the table
	 * shows; the caller's component is not used.
	 */
	public void uploadFiles(Component relate) {
		JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);

		getFtpClient();

		String message = null;
		RemoteDirectory remoteDir = fileTable.getDirectory();
		// With no folder shown in the table there is no target, so the dialog is never opened.
		if (remoteDir == null) {
			return;
		}
		remoteDir.getPath();

		FileChooserDialog dialog = new FileChooserDialog(topFrame, "选择上传文件");
		dialog.setLocationRelativeTo(topFrame);

		dialog.setVisible(true);
		int result = dialog.getVisibleTab();

		// Items are queued only when getVisibleTab returns FileChooserDialog.recentWidth after the
		// modal dialog closes.
		if (result == FileChooserDialog.recentWidth) {
			String srcBaseDir = dialog.getCurrentPath(); // 源目录
			String dstBaseDir = remoteDir.getPath();// 目标目录

			// 队列文件列表
			ArrayList<Object> selectedList = dialog.getSelectedItems();
			if (selectedList.size() > 0) {
				for (Object o : selectedList) {
					String sb = srcBaseDir;
					File file = FileUtil.toFile(o);
					String srcPath = file.getAbsolutePath();
					// 不在源目录下的文件以其父目录为基准
					if (!srcPath.startsWith(srcBaseDir)) {
						sb = file.getParent();
					}
					copyEntries(sb, dstBaseDir, o);
				}
			}

		}

	}

    // Adds an entry under dstBase for each directory and starts a transfer for each file.
    void copyEntries(String srcBase, String dstBase, Object target) {
        ArrayList<java.io.File> dirFiles = new ArrayList<>();
        ArrayList<java.io.File> files = new ArrayList<>();
        // Exact class match again; an item of any other class queues nothing.
        if(target.getClass().equals(RemoteDirectory.class)){
            RemoteDirectory dir=(RemoteDirectory) target;
            // The folder itself is first in dirFiles, ahead of the subfolders that listFiles
            // returns, and forEach keeps that order.
            dirFiles.add(new File(dir.getRemotePath()));
            AppLog.log("dddddd "+dir.getRemotePath());
            ArrayList<java.io.File> fs = FileUtil.listFiles(dir.getRemotePath());
            fs.forEach(fl->{
                if (fl.isDirectory()) {
                    dirFiles.add(fl);
                } else {
                    files.add(fl);
                }
            });
        }
        else if(target.getClass().equals(RemoteFile.class)){
            RemoteFile file=(RemoteFile) target;
            files.add(new File(file.getRemotePath()));
            AppLog.log("ffffff "+file.getRemotePath());
        }
        dirFiles.forEach(fl -> {
            String parent = fl.getPath();
            // With srcBase "/l/src" and folder "/l/src/pics", relative is "/pics" and dpath starts
            // as dstBase + "//pics" before normalizePath.
            String relative = parent.substring(srcBase.length());
            if (relative.contains("\\")) {//win
                relative = relative.replaceAll("\\\\", "/");
            }
            String dpath = dstBase + "/" + relative;
            dpath=FileUtil.normalizePath(dpath);
            AppLog.log("dsdsdsds "+dpath);

            // copyDirectory reuses a remote folder that already exists and creates it otherwise,
            // then shows it in the tree.
            copyDirectory(this,FileUtil.toRemotePath(dpath), fl.getName(),
                    false,false);
        });
        files.forEach(fl -> {
            copyFile(fl,srcBase,dstBase);
        });
    }
    /**
     * Queues one upload of a local file; the remote path is the file's path relative to srcBase
     * placed under dstBase.
     */
    public void copyFile(java.io.File file,String srcBase, String dstBase){
        File localFile = new File((file).getPath());
        String parent = file.getPath();
        // With srcBase "C:\w" and file "C:\w\a\b.txt", relative is "\a\b.txt", turned into
        // "/a/b.txt", so dpath starts as dstBase + "//a/b.txt".
        String relative = parent.substring(srcBase.length());
        if (relative.contains("\\")) {//win
            relative = relative.replaceAll("\\\\", "/");
        }
        String dpath = dstBase + "/" + relative;
        dpath=FileUtil.normalizePath(dpath);
        TransTask task=new TransTask(getConnection(),getSession(),srcBase,dstBase,
                parent,dpath,false);
        // File.length gives 0 for a file that does not exist, so such a task gets size 0.
        task.setSize(localFile.length());
        // The listener captures this copy of dpath; it is set before the task is queued so a
        // fast upload cannot finish unheard.
        String pp=dpath;
        task.setListener(new TransEventListener() {
            @Override
            public void onTransEvent(TransEvent taskEvent) {
                if (taskEvent.getType()==TransEvent.TYPE_COMPLETE){
                    // The task and its target path go on to enqueue, which adds the file to the
                    // table if its folder is shown.
                    sendTask(task,pp);
                }
            }
        });
        App.getInstance().getTaskManager().addTask(task);
    }
    /**
     * Only forwards to enqueue.
     */
    public void sendTask(TransTask task,String path){
        enqueue(task,path);
    }
    /**
     * Using the file's own folder as base makes the relative part just its name, so the file lands
     * directly in the folder currentPath names.
     */
    public void copyFromParent(File file) {
        String srcBase = file.getParent();
        String dstBase = getCurrentPath();
        copyFile(file,srcBase,dstBase);
    }

	// 上传文件
	// baseDirPath (上层目录)+ name
	// 得到dstPath
	public void uploadFile(String baseDirPath, String name) throws SftpException
	{
		// Built from the arguments; normalizePath is applied only after the duplicate check.
		String dstPath = baseDirPath + "/" + name;
		
		// 上层dir是否存在相同的文件
		DefaultMutableTreeNode node = fileTree.findNode(baseDirPath);
		// The tree node for the parent must exist; its folder object supplies the cached listing
		// checked below.
		RemoteDirectory parentDir = (RemoteDirectory) node.getUserObject();
		
		// 是否存在同名的文件夹/文件
		boolean exist = false;
		// The name is compared with equals against both files and folders, so a case difference
		// counts as a new name.
		for (RemoteFile f : parentDir.getFiles())
		{
			if (name.equals(f.getName()))
			{
				exist = true;
				break;
			}
		}
		for (RemoteDirectory d : parentDir.getDirectories())
		{
			if (name.equals(d.getName()))
			{
				exist = true;
				break;
			}
		}
		JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(RemoteFilePanel.this);
		
		if (exist)
		{
			JOptionPane.showMessageDialog(topFrame, "存在同名文件或目录!");
			return;
		}
		
		// 创建空文件
		dstPath = FileUtil.normalizePath(dstPath);
		// Creates the file on the server, then the new entry joins the parent's cached file list
		// before refresh.
		final RemoteFile vfile = ftpClient.uploadFile(dstPath);
		
		parentDir.getFiles().add(vfile);
		parentDir.refresh();
		final String addedPath = dstPath;
		// 表格当前显示的是上层目录时, 更新表格
		if (parentDir.getPath().equals(remoteTable.getCurrentDirectory().getDirectory().getPath()))
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					remoteTable.getCurrentDirectory().setAsTab(parentDir);
					remoteTable.addFile(addedPath);
					int row = remoteTable.getSelectedRow();
					if (row > -1)
					{
						remoteTable.scrollToRow(row);
					}
				}
			});
		}
	}
	
	// 暂无处理
	public void onTabChange()
	{
	}
	
	// 添加新建的文件或目录: 目录加入目录树, 文件加入表格
	public void addFile(final Component component, String baseDirPath, String name, boolean open, boolean errorDialog)
	{
		hashCode();
		SftpClient ftpClient = getFtpClient();
		final String message = null;
		
		// The separator comes from the base path itself before the two parts are joined and
		// normalized.
		String seperator = FileUtil.getSeparator(baseDirPath);
		final String path = FileUtil.normalizePath(baseDirPath + seperator + name); 
		RemoteDirectory newDir = null;
		try
		{
			// Whether openDirectory succeeds decides the kind: a path it can open goes into the
			// tree as a folder, anything else is treated as a file for the table.
			newDir = ftpClient.openDirectory(path);
		} catch (SftpException e)
		{
		}
		// directory, 加入目录树
		if (newDir != null)
		{
			// If the parent has no tree node, the new folder is not shown anywhere.
			DefaultMutableTreeNode node = fileTree.findNode(baseDirPath);
			if (node != null)
			{
				Object object = node.getUserObject();
				if (object != null)
				{
					RemoteDirectory dir = (RemoteDirectory) object;
					fileTree.addDirectory(newDir, dir.getPath(), name, open);
				}
			}	
		}
		else
		{
			// file
			remoteTable.addFile(path);
			// addFile on the table changes the selection; scrolling to it keeps the new row in
			// view.
			int row = remoteTable.getSelectedRow();
			// 滚动到相应的行
			if (row > -1)
			{
				remoteTable.scrollToRow(row);
			}
		}
		if (errorDialog && message != null)
		{
			JOptionPane.showMessageDialog(component, message);
		}
	}

	public void deleteSelected(Component component)
	{
		// 删除table中所有选中的文件
		int[] rows = remoteTable.getSelectedRows();
		
		// 确定要删除吗?
		int result = JOptionPane.showConfirmDialog(component, "确定要删除这些文件吗?", "警告", JOptionPane.YES_NO_OPTION);
		// Nothing is deleted unless the user answers yes.
		if (result != JOptionPane.YES_OPTION)
		{
			return;
		}
		boolean haveFile = false;
		ArrayList<Object> fileList = new ArrayList<>();
		// 找到table中所有选中的行, 并进行删除
		for (int r : rows)
		{
			Object o = remoteTable.getFileAt(r);
			fileList.add(o);
		}
		// 删除选中的文件
		deleteFiles(fileList, component);
	}

	/**
	 * Wraps one item in a list so it goes through the same path as a multi-row selection.
	 */
	public void deleteFiles(Object o, Component component)
	{
		ArrayList<Object> fileList1 = null;
		fileList1 = new ArrayList<>();
		fileList1.add(o);
		deleteFiles(fileList1, component);
	}

    // Deletes every selected remote directory or file in a background task
    public void deleteFiles(ArrayList<Object> selectedDirList, Component parentComponent) {
        // Each folder and each file gets its own background task, so the deletes run independently
        // and may finish in any order.
        for (Object selectItem : selectedDirList) {
            if (selectItem.getClass().equals(RemoteDirectory.class)) {
                RemoteDirectory remoteDirectory = (RemoteDirectory) selectItem;
                SftpClient ftpClient = getFtpClient();

                String deleteFilePath = remoteDirectory.getRemotePath();
                ArrayList<SftpEntry> deleteDirAndFile = new ArrayList<>();
                // One progress dialog per folder, created on the caller's thread before the task
                // starts.
                MessageDialog progressDialog = new MessageDialog(SwingUtilities.getWindowAncestor(this));
                App.threadPool.execute(new Runnable() {
                    String errorMessage = null;

                    @Override
                    public void run() {
                        try {
                            // Collect the directory's contents first, then add the directory itself
                            // so that it is removed after everything inside it
                            ftpClient.collectFiles(deleteFilePath, deleteDirAndFile, progressDialog, true);
                            deleteDirAndFile.add(new SftpEntry(deleteFilePath, 0L, true));
                            ftpClient.deleteFiles(deleteDirAndFile, progressDialog);
                            // Every deleted path, the folder included, is taken out of the tree
                            // through onEntryDeleted.
                            for (SftpEntry ftpEntry : deleteDirAndFile) {
                                RemoteFilePanel.this.onEntryDeleted(ftpEntry.getPath());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = "\u5220\u9664\u6587\u4ef6\u5939\u5931\u8d25!\n" + e;
                        }
                        if (errorMessage != null) {
                            JOptionPane.showMessageDialog(parentComponent, errorMessage);
                        } else {
                            // The progress dialog is hidden only on success; after a failure the
                            // error message is shown instead.
                            progressDialog.setVisible(false);
                        }
                    }
                });
            }
            else if (selectItem.getClass().equals(RemoteFile.class)) {
                RemoteFile file = (RemoteFile) selectItem;
                App.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        SftpClient ftpClient = RemoteFilePanel.this.getFtpClient();
                        String message = null;
                        try {
                            ftpClient.deleteFile(file.getRemotePath());
                            // Taken out of the tree only after the server delete returned without
                            // an exception.
                            RemoteFilePanel.this.onEntryDeleted(file.getRemotePath());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            message = "\u5220\u9664\u6587\u4ef6\u5931\u8d25!\n" + ex;
                        }
                        if (message != null) {
                            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(RemoteFilePanel.this),
                                    message);
                        }
                    }
                });
            }
        }

    }

    // Opens the file in the selected row for editing
    public void editSelectedFile(boolean textEdit) {
        textEdit = true;
        int index = remoteTable.getSelectedRow();
        // With no selected row nothing happens; a folder row is ignored as well.
        if (index < 0) return;
        Object selectObject = remoteTable.getFileAt(index);
        RemoteFile file = null;
        if (selectObject != null && selectObject.getClass().equals(RemoteFile.class)) {
            file = (RemoteFile) selectObject;
            openFile(file.getRemotePath(), textEdit);
        }
    }

    /**
     * Downloads a remote file to a numbered local copy that opens when done, and arms an upload
     * back to the same remote path for when the copy changes. The path is first stored in the
     * history as a file.
     */
    public void openFile(String path, boolean textEdit) {
        addPathHistory(path, false);
        AppConfig conf = App.getInstance().getAppConfig();
        String ename = FileUtil.getExtension(path);
        //黑名单文件，不准备用本地编辑器编辑
        ArrayList<String> notTextNames = conf.getNotTextNames();
        // Extensions listed in getNotTextNames are never opened for text editing.
        if (notTextNames.contains(ename)) {
            textEdit = false;
        }
        if (textEdit) {
            boolean localEnable = false;
            String localPath = conf.getEditorPath();
            if (localPath!=null && new File(localPath).exists()) {
                localEnable = true;
            }
            //如果类型是本地编辑，直接提示
            if (conf.getEditorType() == 1 && !localEnable) {
                FileUtil.askEditorPath(this);
            }
            localPath = conf.getEditorPath();
            if (localPath!=null && new File(localPath).exists()) {
                localEnable = true;
            }
        }
        //自动上传
        AppLog.info("打开文件(自动上传) " + path);
        String srcRoot = FileUtil.getParent(path);
        String dstRoot = LocalDirs.localBaseDir;
        // path relative to its remote parent directory
        String dstPath = path.substring(srcRoot.length());
        if (File.separator.equals("\\")) {
            dstPath = dstPath.replaceAll("/", "\\\\");
        }
        dstPath = dstRoot + File.separator + dstPath;
        String dstBase = FileUtil.getName(dstPath);
        //计算重命名的问题，不要覆盖正在下载的文件
        int num = App.getInstance().getTaskManager().getFileNumber(dstBase, path, getSession());
        App.getInstance().getTaskManager().addFileNumber(dstBase, path, getSession(), num);
        String numStr = "";
        if (num > 0) {
            numStr = "("+num+")";
        }
        String cname = FileUtil.getName(dstPath);
        String cname1 = FileUtil.getBaseName(cname);
        String cname2 = FileUtil.getExtension(cname);
        String cname3 = cname1;
        // If cname1 is "notes", cname2 is "txt", num is 2 and the session id is "s1", the local
        // file becomes "s1_notes(2).txt" in the same folder; with num 0 it is "s1_notes.txt".
        if (!cname2.equals("")) {
            cname3 = cname3 + "." + cname2;
        }
        // No dot is added for a name without extension.
        dstPath = FileUtil.getParent(dstPath) + File.separator + getSession().getId() + "_" + cname1 + numStr + cname3.substring(cname1.length());
        // The download is queued now and opens the file when it finishes.
        TransTask down = new TransTask(getConnection(), getSession(), srcRoot, dstRoot, path, dstPath, true);
        down.setAutoOpen(true);
        App.getInstance().getTaskManager().addTask(down);
        // The upload goes the other way, local copy to remote path. It is not queued here but
        // handed to the upload watcher under the local path, and this panel hears its completion.
        TransTask up = new TransTask(getConnection(), getSession(), dstRoot, srcRoot, dstPath, path, false);
        up.setListener(this);
        App.getInstance().getUploadWatcher().watch(dstPath, up);
    }


    /**
     * synchronized only covers handing the work to the executor; the open and the history entry
     * run later on the executor thread, in that order.
     */
    public synchronized void setRemotePathAsync(final String path, final boolean scrollTo, final boolean expand) {
        AppLog.info("setRemotePathAsync "+path);
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                openPath(path, scrollTo, expand);
                addPathHistory(path, true);
            }
        });
    }
    /**
     * Stores the path as a PathCommand with type "dir" or "file" and index 0, then saves the whole
     * app config, once for each call.
     */
    public synchronized void addPathHistory(final String path, boolean isDir) {
        PathCommand command = new PathCommand("", path);
        String fileType = "file";
        if (isDir) {
            fileType  = "dir";
        }
        command.setType(fileType);
        command.setIndex(0);
        App.getInstance().getAppConfig().getPathCommands().addCommand(command);
        App.getInstance().save();
        // The popup list is rebuilt so the new entry shows at once.
        if (hovered != null) {
            hovered.refreshList();
        }
    }


    JPanel remoteBar;

    void resolveRealPath(String path) {
        String realPath = "";
        path.startsWith("/");
    }

    /**
     * 在远程目录树中定位到指定路径。
     */
    void locateRemotePath(String path, boolean scrollTo, boolean expand) {
        fileTree.locatePath(path, scrollTo, expand);
    }

    public FileTree getRemoteTree() {
        return fileTree;
    }

    public void setRemoteTree(FileTree remoteTree) {
        this.fileTree = remoteTree;
    }

    /**
     * 事件目录与当前目录按钮所指目录一致时, 将按钮同步到该目录。
     */
    @Override
    public synchronized void onDirectoryEvent(RemoteFs.DirectoryEvent event) {
        // Both kinds of event only touch the table when their folder has the same path as the one
        // the model shows; a changed folder also hides the empty view.
        int type = event.getType();
        if (type == RemoteFs.DirectoryEvent.DIRECTORY_CHANGED) {
            RemoteDirectory entry = event.getDirectory();
            if (fileTable.getDirectory() != null && entry.getPath().equals(
                    fileTable.getDirectory().getPath()
            )) {
                fileTable.setDirectory(entry);
                setHintPanelVisible(false);
            }
        } else if (type == RemoteFs.DirectoryEvent.DIRECTORY_LOADED) {
            // A loaded event is consumed whether or not its folder matches the shown one.
            event.consume();
            RemoteDirectory entry = event.getDirectory();
            if (fileTable.getDirectory() != null && entry.getPath().equals(
                    fileTable.getDirectory().getPath()
            )) {
                fileTable.setDirectory(entry);
            }
        }
    }

    public ShellDetailPanel getShellDetailPanel() {
        return shellDetailPanel;
    }

    public void setShellDetailPanel(ShellDetailPanel shellDetailPanel) {
        this.shellDetailPanel = shellDetailPanel;
    }

    /**
     * Toggles the empty-state view painted above the table, then repaints the panel.
     */
    public void setHintPanelVisible(boolean b) {
        emptyView.setVisible(b);
        this.repaint();
    }

    public SftpClient getFtpClient() {
        return ftpClient;
    }

    public void setFtpClient(SftpClient ftpClient) {
        this.ftpClient = ftpClient;
    }

    public ConnectConfig getConnectConfig() {
        return connectConfig;
    }

    public void setConnectConfig(ConnectConfig connectConfig) {
        this.connectConfig = connectConfig;
    }

    public JediTermWidget getTerminalWidget() {
        return terminal;
    }

    public void setTerminalWidget(JediTermWidget terminalWidget) {
        this.terminal = terminalWidget;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled) {
        this.autoSyncEnabled = autoSyncEnabled;
    }

    public JPanel getRemoteBar() {
        return remoteBar;
    }

    public void setRemoteBar(JPanel remoteBar) {
        this.remoteBar = remoteBar;
    }

    // --- members the other file-manager classes call on this panel

    public void openConnection(ConnectConfig connectConfig) {
        // Same as connect.
        connect(connectConfig);
    }

    /** Shows that remote folder in the tree and the table (callers name it navigateTo/setRemotePath too). */
    public void openPath(String path, boolean scrollTo, boolean expand) {
        // Runs in the caller's thread and adds nothing to the history list.
        fileTree.openPath(path, scrollTo, expand);
    }

    /**
     * Goes through setRemotePathAsync, so it always scrolls to the folder and also adds it to the
     * history list.
     */
    public void openPath(String path, boolean expand) {
        setRemotePathAsync(path, true, expand);
    }

    /** From the visited-paths drop-down: a folder is shown, a file opened. */
    public void open(String path, boolean isDir) {
        // Folders open on the executor thread, while files start the download and edit flow of
        // openFile at once.
        if (isDir) setRemotePathAsync(path, true, false); else openFile(path, true);
    }

    /**
     * Same as openPath with three arguments but run on the executor and stored in the history
     * list.
     */
    public void initPath(String path, boolean scrollTo, boolean expand) {
        setRemotePathAsync(path, scrollTo, expand);
    }

    public void initPath(String path, boolean textEdit) {
        openFile(path, textEdit);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public SftpClient getFileClient() {
        return ftpClient;
    }

    /**
     * getFtpClient, getFileClient, getConnection and getChannel are the same client under
     * different names.
     */
    public SftpClient getConnection() {
        return ftpClient;
    }

    public SftpClient getChannel() {
        return ftpClient;
    }

    /**
     * Returns the connect config; openFile uses its id as the prefix of local copy names.
     */
    public ConnectConfig getSession() {
        return connectConfig;
    }

    public void uploadFiles() {
        uploadFiles(this);
    }

    public void editSelectedFile() {
        editSelectedFile(false);
    }

    public void deleteFolder(RemoteDirectory dir, Component component) {
        // The cast picks the single-object overload, which wraps the folder in a list.
        deleteFiles((Object) dir, component);
    }

    /** Creates the remote folder unless it is there, and shows it in the tree. */
    public void copyDirectory(Object panel, String remoteDirPath, String name, boolean open, boolean errorDialog) {
        // A folder that openDirectory can open already exists; otherwise it is created, and a
        // failed create stops here, with a dialog only when errorDialog is set.
        try {
            ftpClient.openDirectory(remoteDirPath);
        } catch (SftpException e) {
            try {
                ftpClient.makeDirectory(remoteDirPath);
            } catch (SftpException e1) {
                if (errorDialog) JOptionPane.showMessageDialog(this, e1.toString());
                return;
            }
        }
        // The panel argument is not used; the folder is added to the tree under its parent through
        // addFile.
        addFile(this, FileUtil.getParent(remoteDirPath), name, open, errorDialog);
    }

    public void copyDir(Object panel, String remoteDirPath, String name, boolean open, boolean errorDialog) {
        copyDirectory(panel, remoteDirPath, name, open, errorDialog);
    }

    public void createFolder(Component component, String dirPath, String name, boolean open, boolean errorDialog) throws Exception {
        // A failed makeDirectory throws to the caller, so addFile only runs after the folder was
        // made.
        ftpClient.makeDirectory(FileUtil.normalizePath(dirPath + "/" + name));
        addFile(component, dirPath, name, open, errorDialog);
    }

    /** After a move on the server: the source leaves its folder, the target folder is listed again. */
    public void copyRemoteDirectory(String src, String dstDir, boolean b) {
        fileTree.transfer(src, dstDir, b);
    }

    public void copyRemoteFile(String src, String dstDir, String name) {
        // Same tree call as for a folder with false; the name argument is not passed on.
        fileTree.transfer(src, dstDir, false);
    }

    void onEntryDeleted(String path) {
        // Called from pool threads, so the tree change is moved onto the event thread.
        SwingUtilities.invokeLater(() -> fileTree.removePath(path));
    }

    /** A finished upload shows its file when its folder is the one shown. */
    void enqueue(TransTask task, String path) {
        String parent = FileUtil.getParent(path);
        // Only a finished task whose target folder equals currentPath shows up: "/home/u/a.txt" is
        // added when the table shows "/home/u", and is skipped otherwise.
        if (task.isFinished() && parent.equals(currentPath)) {
            SwingUtilities.invokeLater(() -> addFile(this, parent, FileUtil.getName(path), false, false));
        }
    }

    @Override
    public void onTransEvent(TransEvent event) {
        if (event.getType() == TransEvent.TYPE_COMPLETE) {
            // Uses the completed task's remote path as the target of enqueue.
            enqueue(event.getTask(), event.getTask().getRemotePath());
        }
    }
}
