package seldanex.ui.filetree2;

import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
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
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.Ftp.FileTreeListener;
import seldanex.Ftp.FtpClient;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.TabBar;
import seldanex.ui.Widgets;
import seldanex.ui.filetree2.FileTrees.FileTree;
import seldanex.ui.filetree2.FileViews.FilePopupMenu;
import seldanex.ui.filetree2.FileViews.FileTableModel;
import seldanex.ui.filetree2.FileViews.Layout;
import seldanex.ui.filetree2.FileViews.RemoteTable;

/**
 * Remote half of the file browser: a toolbar (history search, path field, refresh, up, download,
 * upload) above a split of directory tree and file table; also receives tree events as a
 * FileTreeListener.
 */
public class RemoteFilePanel extends JPanel implements FileTreeListener {

    JPanel tabBar;
    JPanel leftPanel;
    JTextField activeTab;
    /**
     * Back navigation reads the second-to-last entry, so the last entry is taken to be the
     * directory currently shown.
     */
    ArrayList<String> pathHistory = new ArrayList<>();
    String currentPath;
    JSplitPane remoteSplit;
    String lastPath = null;
    JediTermWidget terminal;
    boolean autoSyncEnabled = true;
    boolean busy = false;

    /**
     * Builds every child component; remoteSplit must already be set, since it is used on the first
     * lines without a null check.
     */
    void initPanels() {

        this.tabBar = new JPanel();

        remoteSplit.setOpaque(false);
        remoteSplit.setTopComponent(tabBar);
        tabBar.setOpaque(false);
        tabBar.setLayout(new MigLayout("inset 0 0 0 0", "", "0[]0[]"));

        // Draws a 1px grey separator along the right edge, inset 6px top and bottom; at height 40
        // the line runs from y=6 to y=34.
        leftPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.setColor(new Color(150, 150, 150));
                int vgap = 6;
                g.drawLine(getWidth() - 1, vgap, getWidth() - 1, getHeight() - vgap);
            }
        };
        leftPanel.setLayout(new MigLayout("inset 0 0 0 5", "[]5[]5[]5[]", ""));
        leftPanel.setOpaque(false);
        JPanel cmdPanel = new JPanel();
        cmdPanel.setOpaque(false);
        cmdPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0"));

        historyField = new Widgets.SearchField();
        historyField.setRound(8);
        historyField.setOpaque(false);
        historyField.setBackground(new Color(0, 0, 0, 0));
        historyField.setMargin(0, 5, 0, 5);
        historyField.setInputPrompt("访问历史");
        historyIcon = FileUtil.flatIconButton("\uF1DA");
        historyIcon.setOpaque(false);
        historyIcon.setForeground(new Color(140, 140, 140));
        historyIcon.setFont(AppTheme.fontFamily);
        historyIcon.setMargin(0, 0, 0, 3);
        historyField.setLeadingComponent(historyIcon);
        cmdPanel.add(historyField, "width 130::,height ::,growx,growy");

        TabBar.tabBarInit(historyField);

        // The wrapper is built after the field has its icon, prompt and tab-bar styling, so it
        // wraps the finished field.
        hovered = new Widgets.Wrapper(this, historyField);
        leftPanel.add(cmdPanel, "");


        //--------------remoteButton
        WebButton remoteBackward = FileUtil.iconButton("\uF060");
        remoteBackward.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Needs at least two entries: with only one there is no earlier directory, and the
                // click is ignored.
                if (pathHistory.size() > 1) {
                    String path = pathHistory.get(pathHistory.size() - 2);
                    // lastPath is set before the background open starts, so whatever reads it
                    // during that open already sees the target.
                    lastPath = path;
                    activeTab.setCaretPosition(activeTab.getDocument().getLength());

                    // The remote open runs on the shared executor so a slow connection does not
                    // freeze the event thread.
                    App.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            fileTree.openPath(path, true, true);
                        }
                    });

                }
            }
        });


        WebButton remoteForward = FileUtil.iconButton("\uF061");
        activeTab = FileUtil.createTextField();
        activeTab.setBackground(new Color(0, 0, 0, 0));
        activeTab.setOpaque(false);
        TabBar.tabBarInit(activeTab);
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
                // Only Enter navigates; typing in the field changes nothing until it is pressed.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {

                    String path = activeTab.getText().trim();
                    boolean b = false;
                    // 去掉末尾的 /
                    while (path.endsWith("/")) {
                        path = path.substring(0, path.length() - 1);
                        b = true;
                    }
                    // The field is rewritten only when slashes were removed, so the caret is not
                    // disturbed otherwise.
                    if (b) {
                        activeTab.setText(path);
                    }
                    // Copied into a new local because path is reassigned in the loop and the
                    // Runnable can only capture an effectively final variable.
                    String path2 = path;

                    activeTab.setCaretPosition(activeTab.getDocument().getLength());

                    App.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            navigateTo(path2, true, true);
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
                // Selecting all on focus lets a new path be typed over the old one in one go.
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
                // The listing is fetched off the event thread; the button is disabled for the
                // whole call so a second refresh cannot start meanwhile.
                App.executor.execute(new Runnable() {
                    // A field of this Runnable, so it starts null on each click and only a failure
                    // in this run sets it.
                    String errorMessage = null;

                    @Override
                    public void run() {
                        remoteRefresh.setEnabled(false);
                        FtpClient ftpClient = fileTree.getClient();
                        // currentPath is read once into a local so the listing and the target it
                        // was asked for cannot diverge if navigation changes the field mid-call.
                        String path = currentPath;
                        try {
                            RemoteDirectory lsDir = null;
                            lsDir = ftpClient.listDirectory(path);
                            fileTree.setListing(lsDir);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            errorMessage = "刷新失败!\n" + e1;
                        }
                        // The dialog is shown only on failure; a successful refresh is silent.
                        if (errorMessage != null)
                            JOptionPane.showMessageDialog(RemoteFilePanel.this, errorMessage);
                        // Re-enabled after both success and failure, so the button is never left
                        // disabled by an exception from listDirectory.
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
                // Nothing has been opened yet, so there is no parent to go to.
                if (currentPath == null)
                    return;

                String path = FileUtil.parentPath(currentPath);

                // A null parent means there is no level above; the field and view then stay as
                // they are.
                if (path != null) {
                    activeTab.setText(path);
                    activeTab.setCaretPosition(activeTab.getDocument().getLength());
                    // Unlike back, refresh and Enter, this calls navigateTo directly on the event
                    // thread instead of the executor.
                    navigateTo(path, true, true);
                }

            }
        });

        JPanel syncPanel = new JPanel();
        syncPanel.setLayout(new MigLayout("inset 0 0 0 0", "0[]0[]0", "0[]0[]0"));
        WebToggleButton cb_autoSync = new WebToggleButton("\uF0EC");
        // The toggle starts from the field's value (true), but setAutoSyncEnabled(false) near the
        // end of this method turns the setting off, and only that call can bring the toggle in
        // line.
        cb_autoSync.setSelected(autoSyncEnabled);
        cb_autoSync.setFont(AppTheme.fontSize14);
        cb_autoSync.setForeground(new Color(120, 120, 120));
        cb_autoSync.setSelectedForeground(new Color(90, 90, 90));
        syncPanel.add(cb_autoSync);

        WebButton btn_synNow = new WebButton("\u7acb\u5373");
        btn_synNow.setUndecorated(true);

        WebButton button_dl = FileUtil.iconButton("\uF019");
        button_dl.setForeground(buttonColor);
        // Not focusable, so clicking download or upload leaves keyboard focus and the table
        // selection where they are.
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
                uploadTo(button_ul);
            }
        });
        leftPanel.add(button_ul);


        JSplitPane remoteJsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        remoteJsp.setOpaque(false);

        // The large maximum sizes let the split pane take all space MigLayout can give it.
        tabBar.add(remoteJsp, "width :10240:,height :10240:,growx,wrap");

        fileTable = new FileTableModel(false);


        // The tree and table share one model: the tree fills it and the table shows it.
        fileTree = new FileTree(false, fileTable);
        fileTree.setOpaque(false);
        fileTree.setLocalMode(false);
        // AUTO_RESIZE_OFF keeps column widths fixed so the table scrolls horizontally instead of
        // squeezing columns.
        remoteTable = new RemoteTable(this, fileTree, false);
        remoteTable.setAutoResizeMode(RemoteTable.AUTO_RESIZE_OFF);
        remoteTable.bindModel(fileTable);

        remoteTable.setOpaque(false);
        fileTree.setPanel(this);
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
        // The scroll pane gets the table's transfer handler so files can be dropped on the empty
        // area below the rows, too.
        scroll2.setTransferHandler(remoteTable.createTransferHandler());
        scroll2.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A press in the empty area clears the selection and commits any rename in
                // progress, so a stale edit is not left open.
                remoteTable.clearSelection();
                if (remoteTable.getCellEditor() != null)
                    remoteTable.getCellEditor().stopCellEditing();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // BUTTON3 is the right button; the menu is built anew on each release so it
                // reflects the current selection.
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
                // Fires on the release of a left double-click.
                if (e.getClickCount() == 2) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        setOpenPanel(false);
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
        // The empty view and the scroll pane share one base panel; which one shows is left to the
        // Layout.
        remoteTableBase.setLayout(new Layout());
        emptyView = new EmptyView();
        remoteTableBase.add(emptyView);
        remoteTableBase.add(scroll2);
        remoteJsp.setRightComponent(remoteTableBase);
        // The tree starts at 200px; a resize weight of 0.1 gives the tree 10% of any extra width
        // and the table 90%.
        remoteJsp.setDividerLocation(200);
        remoteJsp.setResizeWeight(0.1f);

        setAutoSyncEnabled(false);


        initLookAndFeel();
        // The root is hidden only after initLookAndFeel has run.
        fileTree.setRootVisible(false);

    }


}
