/*
 * Builds and runs the main window of an SSH client. The frame holds a side monitor panel over a
 * transfer list on the left, and a toolbar plus a tab bar on the right; each tab holds a terminal
 * widget, a host-detection panel or a process view. tabSelected records the selected component and
 * terminal, swaps the detail panel under the tabs and sets that divider from a saved height for
 * the component's kind; refreshConnectionState and refreshMonitor then mirror the selection in the
 * toolbar buttons and the side panel. A background loop repeats both checks every 300 ms on the
 * event thread, and session events start the monitor scanners and a second shell that reuses the
 * terminal's SSH session. Window bounds, divider positions and heights go to AppConfig on exit or
 * hide, and checkForUpdate reads a version file from two addresses.
 */
package seldanex;

import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.menu.MenuBarStyle;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuBar;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import com.google.common.base.Predicate;
import com.jcraft.jsch.Session;
import com.jediterm.ssh.jsch.JSchShellTtyConnector;
import com.jediterm.ssh.jsch.JSchTtyConnector;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.TtyConnectorWaitFor;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalAction;
import com.jediterm.terminal.ui.TerminalActionProvider;
import com.jediterm.terminal.ui.TerminalSession;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import seldanex.event.SessionEvent;
import seldanex.event.SessionListener;
import seldanex.update.UpdateDialog;

import seldanex.ui.FullScreenDialog;
import seldanex.ui.MenuPopup;
import seldanex.ui.ShellContentPanel;
import seldanex.ui.ShellDetailPanel;
import seldanex.ui.TerminalSplitPane;
import seldanex.ui.color.dialog.ColorDialog;
import seldanex.ui.content.ContentPanel;
import seldanex.ui.filetree2.FileChooserDialog;
import seldanex.ui.fontsetting.FontDialog;
import seldanex.ui.host.HostPanel;
import seldanex.ui.hostscan.AddressBar;
import seldanex.ui.hostview.HostView;
import seldanex.ui.main.SideMonitorPanel;
import seldanex.ui.monitor.MonitorScanner;
import seldanex.ui.monitor.MonitorShellScanner;
import seldanex.ui.monitor.MonitorSnapshot;
import seldanex.ui.recentdir.TransPanel;
import seldanex.ui.shortcut.dialog.ShortcutDialog;
import seldanex.ui.speedtest.SpeedTestWindow;
import seldanex.ui.tabs.TabBar;
import seldanex.ui.tabs.TabContent;
import seldanex.ui.tabs.TabEvent;
import seldanex.ui.tabs.TabListener;
import seldanex.ui.tabs.TabPanel;
import seldanex.ui.upgrade.UpgradeDialog;
import net.miginfocom.swing.MigLayout;

/**
 * This one frame is the listener for terminal actions, SSH session events and tab events, so
 * these interfaces must stay implemented here.
 */
public class MainWindow extends JFrame implements TerminalActionProvider, SessionListener, TabListener {

	
	private static final long serialVersionUID = -1392122756343236639L;
	
	Random random = new Random();
	/**
	 * Static, so every instance shares it. It is keyed by the class's canonical name plus the
	 * resource path, filled only by loadIcon, and no shown code removes entries.
	 */
	private static final Map<String, ImageIcon> iconCache = new HashMap<>();
	FileChooserDialog dialog ;
	
	int fontSizeIndex = 1; 
	
	JediTermWidget currentTerminal;
	/**
	 * Terminal of the selected tab. tabSelected sets it to null when a HostPanel or HostView is
	 * selected, and tabClosed does so when the last tab closes. The toolbar buttons, the menu's
	 * speed test and process manager, and updateMonitor all act on it.
	 */
	JediTermWidget terminalWidget ;
	
	int terminalCount = 0;
	
	/**
	 * Connect and disconnect button. Its own listener decides what to do by comparing its label
	 * text, so the labels set here and in refreshConnectionState must match those string compares
	 * exactly.
	 */
	JButton toolButton;
	/**
	 * Mirrors the selected terminal's file-manager flag; refreshConnectionState sets its selection
	 * and enabled state.
	 */
	JToggleButton toggleButton;
	
	
	/**
	 * Starts at -1: no version read from the update server yet.
	 */
	int serverVersion = -1;
	
	/**
	 * Build number of this client. hasNewVersion offers an update only when the version read from
	 * the server is larger.
	 */
	int currentVersion = 240;
	
	/**
	 * True only while a single attempt in checkForUpdate is running; each attempt's finally block
	 * resets it.
	 */
	boolean checkingUpdate = false;
	/**
	 * First address checkForUpdate reads. initWindow replaces it with whatever App.getUpdateUrl
	 * returns for this default.
	 */
	String updateUrl ;
	String backupUpdateUrl;
	
	/**
	 * Static and replaced by the update descriptor's "homeurl" property when that property is
	 * present. The about item and the toolbar's home button open it.
	 */
	public static String homeUrl;
   /**
    * Set from the descriptor's "url" property and opened in a browser when the user accepts an
    * update.
    */
   public static   String downloadUrl;
	
	
	String pendingTitle;
	
	/**
	 * Used in the window title and in the update prompt.
	 */
	String appName = "FinalShell";
 
	
	/**
	 * Bottom pane of splitPane. It holds at most one detail panel at a time, because every show
	 * method calls removeAll before adding.
	 */
	JComponent shellContentPanel;
	
	/**
	 * Vertical split with the tab area on top and shellContentPanel below. Its divider listener
	 * records the bottom height separately for each kind of selected component.
	 */
	TerminalSplitPane splitPane;



    /**
     * Used as splitPane's resize weight. A value of 1 gives all extra height to the tab area, so
     * the detail pane keeps its pixel height when the window grows.
     */
    float scale = 1;

    /**
     * Initial size only. Saved bounds, when present, replace it later in initWindow.
     */
    int minWidth = 800;


    int minHeight = 690;

    /**
     * Height in pixels of the detail pane under a terminal tab, measured as splitPane height minus
     * divider location. For example, a 600-pixel pane with the divider at 459 gives 141. It is
     * loaded from and saved to AppConfig.
     */
    int terminalBottomHeight = 141;

    /**
     * The same measure as terminalBottomHeight, kept for HostPanel tabs.
     */
    int detectBottomHeight = 210;

    /**
     * The same measure as terminalBottomHeight, kept for HostView tabs.
     */
    int processBottomHeight = 210;

    /**
     * Position of the left/right divider. initWindow raises it to the minimum width of
     * mainSplitPane and applies it twice.
     */
    public static  int dividerLocation;



    /**
     * Written by tabSelected from the divider position it sets for terminal tabs.
     */
    int dividerHeight;

    /**
     * Content pane of the frame; it paints the background gradient itself.
     */
    JPanel bgPanel ;
	
    /**
     * Left side of the window: the monitor panel on top and the transfer list below.
     */
    JSplitPane mainSplitPane;
	
	/**
	 * Height the transfer list gets: the divider is placed at mainSplitPane's height minus this
	 * value. It is saved as the bottom height.
	 */
	int bottomPanelHeight;
	
	
	
	TabPanel tabPanel;
	/**
	 * Tab bar that owns every tab. Its getTabs list is walked by closing, theming, connecting and
	 * config updates.
	 */
	TabBar tabManager;

	
	
	
	/**
	 * Monitor widget last shown by updateMonitor; a change of widget forces a redraw.
	 */
	JediTermWidget lastMonitorWidget = null;
	
	/**
	 * Component of the selected tab. Its exact class (not a subclass) chooses the branch in
	 * tabSelected, refreshMonitor, the divider listener and enterFullScreen. It is null before the
	 * first selection and after the last tab closes.
	 */
	JComponent selectedComponent;
	
	JPanel titlePanel;
	
	
	
	/**
	 * Time of the last change to a maximized state. recordBounds compares against it to spot the
	 * resize that maximizing causes.
	 */
	long startTimeMillis;
	
	/**
	 * Maintained by the window state listener. applyWindowState and restoreWindow read it.
	 */
	boolean maximized = false;
	
	
	int pendingDivider = 0;
	
	
	
	TabContent currentTabWrap;
	
	
	 SideMonitorPanel monitorPanel;
	 
	 ContentPanel contentPanel;
	 
	 /**
	  * Horizontal split: mainSplitPane on the left, the toolbar and tab area on the right.
	  */
	 JSplitPane leftSplitPane;
	 
	 
	 JPanel toolbarPanel;
	 
    String domain;
    File configFile;
    JComponent currentTab;
    HostPanel detectPanel;
    HostView processView;
    JComponent currentPanel;
    /**
     * Null until refreshTheme first runs. bgPanel paints its gradient only once this is set.
     */
    AppConfig appConfig;
    MainWindowManager mainWindowManager;
    /**
     * Passed to showDetectPanel whenever no monitor data applies to the selection.
     */
    String detectPanelName = "";
    FullScreenDialog fullScreenDialog;
    MenuPopup mainMenuPopup;
    ShortcutDialog shortcutDialog;
    ColorDialog colorDialog;
    FontDialog fontDialog;
    UpdateDialog updateDialog;



    /**
     * Sets only the default addresses and builds no components. initWindow must run before any
     * method that uses tabManager, splitPane, toolButton or the panels.
     */
    MainWindow() {
        this.domain = "vendor.example";
        MainWindow.homeUrl = "http://www." + this.domain + "/";
        // Locations of the update descriptor
        this.updateUrl = "https://raw.githubusercontent.com/example-user/example-repo/master/finalshellupdate.properties";
        // Tried only after five failed attempts on updateUrl.
        this.backupUpdateUrl = "http://www.vendor.example/finalshellupdate.properties";
    }

    /**
     * Assembles the layout, then wires listeners, restores saved bounds and dividers, and adds the
     * tray icon. createToolBar and createSplitPane must run before applyInitialState and
     * clearDetailPanel, because those use toolButton, upgradeButton and shellContentPanel, which
     * the two builders create.
     */
    void initWindow()
    {
        AppConfig config = App.getInstance().getAppConfig();
        setIconImage(Toolkit.getDefaultToolkit().getImage("./img/logo.png"));
        // App.getUpdateUrl receives the built-in default and returns the address to use.
        updateUrl = App.getInstance().getUpdateUrl(updateUrl);
        setTitle(appName + " 一体化服务器管理软件");
        setMinimumSize(new Dimension(800, 700));
        setSize(minWidth, minHeight);

        this.bgPanel = new JPanel() {
            public void paint(Graphics g){
                super.paint(g);
            }

            // Paints a gradient from white at the top-left corner to a darkened background colour.
            // On a 1000 by 700 panel it runs from (0,0) to (700,700).
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2d = (Graphics2D)g;
                super.paintComponent(g);
                // Before refreshTheme has loaded appConfig, only the default background is
                // painted.
                if (MainWindow.this.appConfig != null)
                {
                    Color bgColor = MainWindow.this.appConfig.getBackgroundColor();
                    bgColor = FileUtil.darken(bgColor);

                    GradientPaint paint = new GradientPaint(0f, 0f,new Color(0xffffff), getWidth() * 0.7F,getHeight(), bgColor);
                    g2d.setPaint(paint);
                    g2d.fillRect(0, 0, getWidth(), getHeight());
                }
            }
        };
        // Zero insets, so the split pane fills the whole frame.
        this.bgPanel.setLayout(new MigLayout("insets 0 0 0 0"));
        setContentPane(this.bgPanel);

        this.leftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.leftSplitPane.setOpaque(false);
        this.leftSplitPane.setBackground(Color.blue);
        this.bgPanel.add(this.leftSplitPane,"growx ,growy");

        this.mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        this.mainSplitPane.setOpaque(false);
        this.leftSplitPane.setLeftComponent(this.mainSplitPane);

        this.monitorPanel = new SideMonitorPanel();
        this.monitorPanel.setOpaque(false);
        this.mainSplitPane.setTopComponent(this.monitorPanel);

        this.contentPanel = new ContentPanel();
        this.contentPanel.setOpaque(false);
        this.contentPanel.setBackgroundColor(config.getBackgroundColor());
        // the lower panel holds the transfer list; a starting transfer brings it into view
        this.contentPanel.setLayout(new java.awt.BorderLayout());
        // This callback runs when a transfer starts. If the list is collapsed below 50 pixels, it
        // moves the divider so the list gets bottomPanelHeight: a 700-pixel split with a 210-pixel
        // height puts the divider at 490.
        this.contentPanel.add(new TransPanel(() -> SwingUtilities.invokeLater(() -> {
            if (contentPanel.getHeight() < 50)
                mainSplitPane.setDividerLocation(mainSplitPane.getHeight() - bottomPanelHeight);
        }), true));
        this.mainSplitPane.setBottomComponent(this.contentPanel);
        // Weight 1.0 gives any extra height to the monitor panel, so the transfer list keeps its
        // height when the window resizes.
        this.mainSplitPane.setResizeWeight(1.0D);

        this.toolbarPanel = new JPanel();
        this.toolbarPanel.setLayout(new MigLayout("insets 0 0 0 0", "[]", "[]0[grow]"));
        // Also creates toolButton, toggleButton, upgradeButton, the menus and the address bar.
        WebToolBar toolbar = createToolBar();
        this.toolbarPanel.add(toolbar,"width :: ,wrap");

        // Creates tabManager, splitPane and shellContentPanel, and registers this window as the
        // tab listener.
        this.toolbarPanel.add(createSplitPane(this),"width :: ,growx,growy,wrap");

        this.leftSplitPane.setRightComponent(this.toolbarPanel);

        // The manager is looked up once and told which window is main. The side panel starts on
        // the empty detection view.
        if (this.mainWindowManager == null)
        {
            this.mainWindowManager = App.getInstance().getMainWindowManager();
            this.mainWindowManager.setMainWindow(this);
            this.monitorPanel.showDetectPanel(this.detectPanelName);
        }
        // Must follow the toolbar build, since setPro changes upgradeButton's label and
        // refreshConnectionState changes toolButton.
        applyInitialState();
        // Autorun is synced off the event thread at startup, from the saved config flag.
        App.executor.execute(new Runnable()
        {
            public void run()
            {
                MainWindow.this.syncAutoRun();
            }
        });
        // Polling loop: it sleeps 300 ms and then queues the refresh on the event thread, because
        // both refreshes change Swing components. An interrupt is printed and the loop keeps
        // going.
        App.executor.execute(new Runnable()
        {
            public void run()
            {
                for (;;)
                {
                    try
                    {
                        Thread.sleep(300L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            MainWindow.this.refreshConnectionState();
                            // updateMonitor dereferences the monitor widget without a check, so it
                            // runs only when one exists.
                            if (terminalWidget != null && terminalWidget.getMonitorWidget() != null)
                                MainWindow.this.updateMonitor();
                        }
                    });
                }
            }
        });
        scheduleSave();
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                // Only tabs whose content class is exactly JediTermWidget are matched; subclasses
                // fail equals() and keep their sessions. Sessions are dropped only when the program
                // exits; hiding to the tray keeps them.
                ArrayList<TabContent> tabList = MainWindow.this.tabManager.getTabs();
                for (TabContent tabWrap : tabList)
                {
                    JComponent component = tabWrap.getComponent();
                    if (component.getClass().equals(JediTermWidget.class))
                    {
                        JediTermWidget wg = (JediTermWidget)component;
                        // Tabs that never got a connector are skipped.
                        if (wg.getTtyConnector() == null) continue;
                        Session session = wg.getTtyConnector().getSession();
                        if (session != null && !App.getInstance().getAppConfig().isCloseToTray()) {
                            session.disconnect();
                        }
                    }
                }
                // Closing to the tray saves the window state and hides the frame. Otherwise
                // exitApp shuts down, saves and ends the process.
                if (App.getInstance().getAppConfig().isCloseToTray())
                {
                    MainWindow.this.prepareHide();
                    MainWindow.this.setVisible(false);
                }
                else
                {
                    MainWindow.this.exitApp();
                }
            }
        });
        // Every move or resize shifts the recorded bounds, so the size before maximizing can be
        // recovered.
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                MainWindow.this.recordBounds();
            }

            public void componentMoved(ComponentEvent e)
            {
                MainWindow.this.recordBounds();
            }
        });
        addWindowStateListener(new WindowStateListener()
        {
            public void windowStateChanged(WindowEvent e)
            {
                int state = MainWindow.this.getExtendedState();
                // The values are AWT frame constants: 6 is MAXIMIZED_BOTH and 7 is MAXIMIZED_BOTH
                // combined with ICONIFIED, so minimizing a maximized window keeps the flag true.
                if (state == 6 || state == 7)
                {
                    // Time-stamps the change so the resize events that follow within 500 ms are
                    // treated as the maximize.
                    MainWindow.this.startTimeMillis = System.currentTimeMillis();
                    AppLog.logMessage("最大化 " + MainWindow.this.getBounds());
                    MainWindow.this.maximized = true;
                }
                else
                {
                    MainWindow.this.maximized = false;
                }
            }
        });
        // Saved bounds win; with none, the frame is centred on the screen.
        Rectangle rec = config.getWindowBounds();
        if (rec != null) {
            setBounds(rec);
        } else {
            setLocationRelativeTo(null);
        }
        if (config.isWindowMaximized()) {
            // ORs in MAXIMIZED_BOTH so other bits of the state are kept.
            setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
        }
        // The menu is built even without tray support, so the exit item below is always created.
        PopupMenu trayMenu = new PopupMenu();
        // Without a system tray the window starts without a tray icon.
        if (SystemTray.isSupported())
        {
        SystemTray tray = SystemTray.getSystemTray();
        TrayIcon trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage("./img/logo.png"), "FinalShell", trayMenu);

        trayIcon.setImageAutoSize(true);
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(new MouseListener()
        {
            public void mouseReleased(MouseEvent e)
            {
                // A left-button release on the tray icon shows the window again in its last normal
                // or maximized state.
                if (e.getButton() == MouseEvent.BUTTON1)
                {
                    MainWindow.this.restoreWindow();
                }
                else
                {
                    e.getButton();
                }
            }

            public void mousePressed(MouseEvent e) {}

            public void mouseExited(MouseEvent e) {}

            public void mouseEntered(MouseEvent e) {}

            public void mouseClicked(MouseEvent e) {}
        });
        try
        {
            // If adding fails, the error is printed and the window runs without a tray icon.
            tray.add(trayIcon);
        }
        catch (AWTException e1)
        {
            e1.printStackTrace();
        }
        }
        try
        {
            MenuItem exitItem = new MenuItem("FinalShell Exit");
            exitItem.setFont(AppTheme.uiFont);
            ActionListener al = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Exiting from the tray goes through exitApp, so the window state is still
                    // saved.
                    MainWindow.this.exitApp();
                }
            };
            exitItem.addActionListener(al);
            trayMenu.add(exitItem);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // The detail pane starts empty until a tab is selected.
        clearDetailPanel();
        if (App.startHidden)
        {
            setVisible(false);
        }
        // The theme is refreshed on activation, deactivation and iconifying, and below on move,
        // show and hide, but not on resize.
        addWindowListener(new WindowAdapter()
        {
            public void windowActivated(WindowEvent e)
            {
                super.windowActivated(e);
                MainWindow.this.refreshTheme();
            }

            public void windowDeactivated(WindowEvent e)
            {
                super.windowDeactivated(e);
                MainWindow.this.refreshTheme();
            }

            public void windowIconified(WindowEvent e)
            {
                super.windowIconified(e);
                MainWindow.this.refreshTheme();
            }
        });
        addComponentListener(new ComponentListener()
        {
            public void componentResized(ComponentEvent e) {}

            public void componentMoved(ComponentEvent e)
            {
                MainWindow.this.refreshTheme();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                MainWindow.this.refreshTheme();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                MainWindow.this.refreshTheme();
            }

        });
        // The frame is shown here unless started hidden. The divider values below are read
        // afterwards, so the split panes already have sizes.
        setVisible(!App.startHidden);
        dividerLocation = config.getLeftDivider();
        bottomPanelHeight = config.getBottomHeight();
        this.terminalBottomHeight = config.getTerminalBottomHeight();
        this.detectBottomHeight = config.getDetectBottomHeight();
        this.processBottomHeight = config.getProcessBottomHeight();
        // The divider is never placed inside the left panel's minimum width. A saved 120 with a
        // minimum of 200 becomes 200.
        int min = this.mainSplitPane.getMinimumSize().width;
        if (dividerLocation < min) {
            dividerLocation = min;
        }
        this.leftSplitPane.setDividerLocation(dividerLocation);
        // again once a window manager's frame has given the window its final size
        SwingUtilities.invokeLater(() -> leftSplitPane.setDividerLocation(dividerLocation));
        // Places the transfer list at its saved height. A 700-pixel height minus 210 puts the
        // divider at 490.
        this.mainSplitPane.setDividerLocation(this.leftSplitPane.getHeight() - bottomPanelHeight);
    }

    void onCreate() {
    }

    Rectangle restoredBounds; // 最大化前的位置
    java.awt.Rectangle savedBounds;   // 最近一次记录的位置
    java.awt.Rectangle currentBounds; // 前一次记录的位置

    void scheduleSave() {
    }

    /**
     * Keeps two recorded positions: savedBounds is the latest and currentBounds the one before.
     * Maximizing fires a move and then a resize within 500 ms. With normal bounds N saved, the
     * first call copies the older entry and shifts N into currentBounds; the second call then
     * copies N into restoredBounds, so the size before maximizing is kept.
     */
    void recordBounds() {
        long diff = System.currentTimeMillis() - startTimeMillis;
        // 距 startTimeMillis 不足 500ms 时，把前一次记录的位置当作最大化前的位置
        if (diff >= 0 && diff < 500) {
            restoredBounds = new Rectangle(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
            AppLog.log("最大化前 " + restoredBounds);
        }
        // The shift runs on every call, inside the 500 ms window or not.
        currentBounds = savedBounds;
        savedBounds = getBounds();
    }

    /**
     * Writes the whole window layout to AppConfig and saves it once. When maximized,
     * restoredBounds is stored instead of the full-screen bounds, so the next start has a normal
     * size to return to. The bottom height is mainSplitPane height minus its divider: 700 minus
     * 490 stores 210. Called by exitApp and prepareHide.
     */
    void applyWindowState() {
        AppConfig pathConfig = App.getInstance().getAppConfig();
        pathConfig.setWindowMaximized(maximized);
        if (!maximized) {
            pathConfig.setWindowBounds(getBounds());
        } else {
            pathConfig.setWindowBounds(restoredBounds);
        }
        AppLog.log(new StringBuilder("LLLLLLL ").append(splitPane.getDividerLocation()).toString());
        pathConfig.setLeftDivider(leftSplitPane.getDividerLocation());
        int diff = mainSplitPane.getHeight() - mainSplitPane.getDividerLocation();
        AppLog.log(new StringBuilder("ddddd ").append(diff).append(" ").append(mainSplitPane.getHeight()).append(" ").append(mainSplitPane.getDividerLocation()).toString());
        pathConfig.setBottomHeight(diff);
        pathConfig.setTerminalBottomHeight(terminalBottomHeight);
        pathConfig.setDetectBottomHeight(detectBottomHeight);
        pathConfig.setProcessBottomHeight(processBottomHeight);
        App.getInstance().save();
    }

    public void exitApp() {
        // The manager shuts down first, then the state is saved; System.exit means nothing after
        // this call runs.
        App.getInstance().getMainWindowManager().shutdown();
        applyWindowState();
        System.exit(0);
    }

    // opens (or brings forward) the process manager of the selected terminal's server
    void openProcessManager() {
        if (terminalWidget == null || terminalWidget.getMonitorScanner() == null) {
            return;
        }
        // The tab is looked up by host name, so at most one process tab is created per host; later
        // calls only select it.
        String host = terminalWidget.getConnectConfig_cache().getHost();
        TabContent tab = tabManager.findTabByHostName(host);
        if (tab == null) {
            tab = tabManager.addTab(new HostView(host, terminalWidget), "进程 " + host);
        }
        tabManager.selectTab(tab);
    }

    // Shows the monitor data that belongs to the currently selected tab.
    public void refreshMonitor() {
        // With no selection, a terminal without a scanner, or no terminal at all, the empty
        // detection view is shown. A HostPanel shows its own snapshot and reinitialises the panel.
        // A HostView shows data only when its widget has a scanner and the protocol matches the
        // view's connect type; otherwise the panel is left as it was.
        if (selectedComponent == null)
            monitorPanel.showDetectPanel(detectPanelName);
        else if (selectedComponent.getClass().equals(JediTermWidget.class)) {
            if (terminalWidget != null) {
                MonitorScanner scanner = terminalWidget.getMonitorScanner();
                if (scanner != null) {
                    MonitorSnapshot monitorData = scanner.getActiveTab();
                    monitorPanel.showDetectPanel(monitorData);
                } else monitorPanel.showDetectPanel(detectPanelName);
            } else {
                monitorPanel.showDetectPanel(detectPanelName);
            }
        } else if (selectedComponent.getClass().equals(HostPanel.class)) {
            MonitorSnapshot monitorData = ((HostPanel) selectedComponent).getSnapshot();
            monitorPanel.showDetectPanel(monitorData);
            monitorPanel.initWindow();
        } else if (selectedComponent.getClass().equals(HostView.class)) {
            JediTermWidget wgt = ((HostView) selectedComponent).getWidget();
            MonitorScanner scanner = wgt.getMonitorScanner();
            if (scanner != null && wgt.getConnectConfig_cache().getProtocol().equals(((HostView) selectedComponent).getConnectType())) {
                MonitorSnapshot monitorData = scanner.getActiveTab();
                monitorPanel.showDetectPanel(monitorData);
            }
        }
    }

    // Refreshes the monitor panel when the monitored widget changed or its data is not yet shown.
    void updateMonitor() {
        // A redraw happens when the monitor widget differs from the last one shown, or when the
        // snapshot's stale flag is false. Showing it sets stale to true, so later polls skip the
        // same snapshot while the widget stays unchanged.
        if (terminalWidget != null) {
            JediTermWidget monitorWidget = terminalWidget.getMonitorWidget();
            MonitorScanner scanner = monitorWidget.getMonitorScanner();
            if (scanner != null) {
                MonitorSnapshot monitorData = scanner.getActiveTab();
                boolean update = false;
                if (!monitorWidget.equals(lastMonitorWidget)) {
                    update = true;
                }
                if (!monitorData.stale) {
                    update = true;
                }
                if (update) {
                    monitorPanel.showDetectPanel(monitorData);
                    monitorData.stale = true;
                    lastMonitorWidget = monitorWidget;
                }
            }
        }


    }

    
	/**
	 * Builds the right-hand area: the tab bar and tab panel stacked on top, and the empty detail
	 * pane below.
	 */
	JSplitPane createSplitPane(JFrame frame) {
		splitPane = new TerminalSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setResizeWeight(scale);
		splitPane.setOpaque(false);
		// remember the height of the bottom pane for the kind of component shown in it
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
		    @Override
		    public void propertyChange(PropertyChangeEvent pce) {
		    	// This fires for divider moves made by code, such as those in tabSelected, as well
		    	// as drags. Heights are recorded only for the three exact component classes.
		    	if(selectedComponent==null) return;
		    	AppConfig config = App.getInstance().getAppConfig();
		    	if(selectedComponent.getClass().equals(JediTermWidget.class)) {
		    		// A 600-pixel pane with the divider at 459 stores 141 for terminal tabs.
		    		terminalBottomHeight = splitPane.getHeight()-splitPane.getDividerLocation();
		    		config.setTerminalBottomHeight(terminalBottomHeight);
		    	}else if(selectedComponent.getClass().equals(HostPanel.class)) {
			    	detectBottomHeight= splitPane.getHeight()-splitPane.getDividerLocation();
			    	config.setDetectBottomHeight(detectBottomHeight);
		    	}else if(selectedComponent.getClass().equals(HostView.class)){
		    		processBottomHeight = splitPane.getHeight()-splitPane.getDividerLocation();
		    		config.setProcessBottomHeight(processBottomHeight);		    		
		    	}
		    }
		});
		
		JPanel shellUI = new JPanel();
		shellUI.setBorder(null);
		shellUI.setOpaque(false);
		
		shellUI.setLayout(new MigLayout("insets 0 0 0 0", "[]0", "[]0[]0[]0"));
		
		tabManager = new TabBar();
        // Tabs are 27 pixels high; the tab bar row is capped at 500 pixels by its constraint.
        tabManager.setTabButtonHeight(27);
        shellUI.add(tabManager, "width 0::,height ::500,growx,growy,wrap");
        
		tabPanel = tabManager.getTabPanel();
		
		shellUI.add(tabPanel, "width :10000:10000,height :10000:10000,growx,growy,wrap");
		
		// This window receives the add, select, close, remove and move events of the tab bar.
		tabManager.addTabListener(this);
		splitPane.setTopComponent(shellUI);
    	shellContentPanel = new ShellContentPanel();
		shellContentPanel.setOpaque(false);
    	shellContentPanel.setLayout(new MigLayout("insets 0 0 0 0"));
		splitPane.setBottomComponent(shellContentPanel);
        return splitPane;
    }
		

    @Override
    public void tabClosed(TabEvent event) {

        TabContent tabWrap = event.getTab();
        JComponent component = tabWrap.getComponent();
        if (component.getClass().equals(JediTermWidget.class)) {
            JediTermWidget closeWidget = (JediTermWidget) component;
            if (closeWidget != null) {
                closeWidget.close();
                MonitorScanner scanner = closeWidget.getMonitorScanner();

                if (scanner != null) {
                    scanner.stopMonitoring();
                    AppLog.info("\u505c\u6b62scanner ");
                }
                MonitorShellScanner scannerold = closeWidget.getMonitorScannerShell();

                if (scannerold != null) {
                    scannerold.stop();
                    AppLog.info("\u505c\u6b62scannerold ");
                }
                JediTermWidget monitorWidget = closeWidget.getMonitorWidget();

                if (monitorWidget != null) {
                    monitorWidget.close();
                    // A monitor widget always comes with a shell scanner here; it is stopped
                    // without a null check.
                    monitorWidget.getMonitorScannerShell().stop();
                    TerminalTabs.removePanel(monitorWidget.getTerminalPanel());
                }
                ShellDetailPanel shellDetailPanel = closeWidget.getShellDetailPanel();
                if (shellDetailPanel != null) {
                    shellDetailPanel.clear();
                }
                // terminalWidget still refers to the closed widget until another tab is selected
                // or no tabs remain; the buttons are refreshed at once.
                if (closeWidget.equals(terminalWidget)) {
                    refreshConnectionState();
                }
            }
        } else if (component.getClass().equals(HostPanel.class)) {
            HostPanel dpanel = (HostPanel) component;
            dpanel.clearDetailPanel();
        }
        int size = tabManager.getTabs().size();
        // no tabs left: drop references to the last active tab
        if (size == 0) {
            terminalWidget = null;
            currentTab = null;
            selectedComponent = null;
            currentPanel = null;
        }
        clearDetailPanel();
    }

    @Override
    public void tabSelected(TabEvent event) {
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TabContent tabWrap = event.getTab();
                selectedComponent = tabWrap.getComponent();



                AppConfig config = App.getInstance().getAppConfig();
                // Each branch sets the divider from the saved height for that kind. A 600-pixel
                // pane with a 141-pixel terminal height puts it at 459.
                if (selectedComponent.getClass().equals(JediTermWidget.class)) {
                    tabManager.refresh();
                    // terminalWidget is updated only while tabs remain.
                    if (tabManager.getTabs().size() > 0) {
                        terminalWidget = (JediTermWidget) selectedComponent;
                    }

                    terminalBottomHeight = config.getTerminalBottomHeight();


                    int h = splitPane.getHeight() - terminalBottomHeight;
                   dividerHeight = h;

                    splitPane.setDividerLocation(h);

                    if (terminalWidget != null) {
                        ShellDetailPanel shellDetailPanel = terminalWidget.getShellDetailPanel();
                        // With the file manager hidden, the bottom pane is emptied; otherwise the
                        // terminal's own detail panel is shown. refreshView runs in both cases.
                        if (!terminalWidget.isShowFtpUI()) {
                            if (splitPane.getBottomComponent() != null) {
                               dividerHeight = splitPane.getDividerLocation();
                                clearDetailPanel();
                            }
                        } else {
                            showShellPanel(shellDetailPanel);
                        }
                        shellDetailPanel.refreshView();
                    }

                    refreshConnectionState();
                } else if (selectedComponent.getClass().equals(HostPanel.class)) {
                    detectBottomHeight = config.getDetectBottomHeight();
                    int h = splitPane.getHeight() - detectBottomHeight;

                    splitPane.setDividerLocation(h);

                    detectPanel = (HostPanel) selectedComponent;
                    tabManager.refresh();
                    // Selecting a HostPanel or HostView clears terminalWidget, so the connection
                    // buttons turn off.
                    terminalWidget = null;

                    clearDetailPanel();
                    showShellPanel(detectPanel.getShellDetailPanel());

                    refreshConnectionState();
                } else if (selectedComponent.getClass().equals(HostView.class)) {
                    processBottomHeight = config.getProcessBottomHeight();
                    int h = splitPane.getHeight() - processBottomHeight;
                    splitPane.setDividerLocation(h);

                    processView = (HostView) selectedComponent;
                    tabManager.refresh();
                    terminalWidget = null;

                    clearDetailPanel();
                    showShellPanel(processView.getShellDetailPanel());
                    refreshConnectionState();
                }

                refreshConnectionState();
                // Runs after terminalWidget and selectedComponent are updated, so the side panel
                // matches the new tab.
                refreshMonitor();
                onCreate();


            }
        });
            }
        });



    }

    /**
     * Each show or clear method empties the pane first, then lays out, revalidates, updates the UI
     * and repaints, so the swap appears without waiting for another layout pass.
     */
    void showDetectPanel(HostPanel detectDetailPanel) {
        shellContentPanel.removeAll();
        shellContentPanel.add(detectDetailPanel);
        shellContentPanel.doLayout();
        shellContentPanel.revalidate();
        shellContentPanel.updateUI();
        shellContentPanel.repaint();
    }

    void showDetectPanel(JComponent detectDetailPanel) {
        shellContentPanel.removeAll();
        shellContentPanel.add(detectDetailPanel);
        shellContentPanel.doLayout();
        shellContentPanel.revalidate();
        shellContentPanel.updateUI();
        shellContentPanel.repaint();
    }

    void showShellPanel(JComponent shellDetailPanel) {
        shellContentPanel.removeAll();
        shellContentPanel.add(shellDetailPanel);
        shellContentPanel.doLayout();
        shellContentPanel.revalidate();
        shellContentPanel.updateUI();
        shellContentPanel.repaint();
    }

    /**
     * Leaves the detail pane empty; the split keeps its divider position.
     */
    void clearDetailPanel() {
        shellContentPanel.removeAll();
        shellContentPanel.doLayout();
        shellContentPanel.revalidate();
        shellContentPanel.updateUI();
        shellContentPanel.repaint();
    }

    /**
     * Sets the two toolbar buttons from the selected terminal. The connector is cast to
     * JSchTtyConnector, so every terminal in a tab is expected to use one. With no terminal
     * selected or no tabs left, both buttons turn off and the toggle is cleared.
     */
    void refreshConnectionState() {
        boolean connected = false;
        JSchTtyConnector connector = null;
        if (terminalWidget != null && tabManager.getTabs().size() > 0) {
            connector = (JSchTtyConnector) terminalWidget.getTtyConnector();
            Session session = null;
            ConnectConfig connectConfig = null;
            if (connector != null) {
                session = connector.getSession();
                connectConfig = connector.getConnectConfig();
            }
            // Without a connector the button is off. A connected session offers disconnect, a
            // connecting one disables the button and shows the connecting label, and any other
            // session offers connect. A connector with no session enables the button and leaves
            // its label unchanged.
            if (connector == null) {
                toolButton.setEnabled(false);
            } else if (session != null) {
                if (session.isConnected()) {
                    toolButton.setEnabled(true);
                    toolButton.setText("断开");
                } else if (connector.isConnecting()) {
                    toolButton.setEnabled(false);
                    toolButton.setText("连接中");
                } else {
                    toolButton.setEnabled(true);
                    toolButton.setText("连接");
                }
            } else {
                toolButton.setEnabled(true);
            }

            toggleButton.setSelected(terminalWidget.isShowFtpUI());
            toggleButton.setEnabled(true);
        } else {
            toolButton.setEnabled(false);
            toolButton.setText("连接");
            toggleButton.setSelected(false);
            toggleButton.setEnabled(false);
        }
    }

    public HostPanel createDetectPanel(String address, JediTermWidget widget) {
        // Host-detection tab bound to the widget's scanner. The scanner goes both to the
        // constructor and to setMonitorScanner.
        HostPanel hostDetectPanel = new HostPanel(address, widget
            .getMonitorScanner());
        hostDetectPanel.setWidget(widget);
        TabContent tabWrap = tabManager.addTab(hostDetectPanel, "unknow");
        hostDetectPanel.setTabWrap(tabWrap);
        hostDetectPanel.setMonitorScanner(widget.getMonitorScanner());
        return hostDetectPanel;
    }


	/**
	 * Host-detection tab with an address only: no widget or scanner is attached.
	 */
	public HostPanel openHostDetect(
			String address) {
		HostPanel hostDetectPanel = new HostPanel(
						address);
		TabContent tabWrap = tabManager
				.addTab(
						hostDetectPanel, "unknow");
		hostDetectPanel.setTabWrap(tabWrap);
		return hostDetectPanel;
	}

	/**
	 * Inserts a new terminal tab at the given index. The detail panel is attached before the tab
	 * is added, because tabSelected later calls refreshView on it without a null check.
	 */
	public JediTermWidget createTab(int index) {
		JediTermWidget jediTermWidgetter = new JediTermWidget(new DefaultTabbedSettingsProvider());
		jediTermWidgetter.setMainWindow(this);
		jediTermWidgetter.setNextProvider(this);
		jediTermWidgetter.setBackground(UiSettings.getTerminalBackground());
		ShellDetailPanel shellDetailPanel = new ShellDetailPanel(
				jediTermWidgetter);
		jediTermWidgetter.setShellDetailPanel(shellDetailPanel);
		TabContent tabWrap = tabManager
				.addTab(
						jediTermWidgetter, "unknow", index, true);
		tabWrap.setTerminalWidget(jediTermWidgetter);
		jediTermWidgetter.setTabWrap(tabWrap);
		return jediTermWidgetter;
	}

	/**
	 * Same setup as createTab, but the tab is appended. The log lines mark each step of
	 * construction.
	 */
	public JediTermWidget createNewTab() {
		AppLog
				.log("createNewTab 111");
		JediTermWidget jediTermWidgetter = new JediTermWidget(new DefaultTabbedSettingsProvider());
		AppLog
				.log("createNewTab 222");
		jediTermWidgetter.setMainWindow(this);
		jediTermWidgetter.setNextProvider(this);
		jediTermWidgetter.setBackground(UiSettings.getTerminalBackground());
		AppLog
				.log("createNewTab 333");
		ShellDetailPanel shellDetailPanel = new ShellDetailPanel(
				jediTermWidgetter);
		jediTermWidgetter.setShellDetailPanel(shellDetailPanel);
		AppLog
				.log("createNewTab 444");
		TabContent tabWrap = tabManager
				.addTab(
						jediTermWidgetter, "unknow", true);
		AppLog
				.log("createNewTab 555");
		tabWrap.setTerminalWidget(jediTermWidgetter);
		jediTermWidgetter.setTabWrap(tabWrap);
		AppLog
				.log("createNewTab 666");
		return jediTermWidgetter;
	}

	// Reconnects every terminal tab whose cached connection is enabled.
	public void connectAll() {
		ArrayList<TabContent> tabList = tabManager
				.getTabs();
		for (TabContent tabWrap : tabList) {
			JComponent component = tabWrap.getComponent();
			if (component.getClass().equals(JediTermWidget.class)) {
				JediTermWidget wg = (JediTermWidget) component;
				// Only widgets whose cached connection is marked enabled reconnect.
				if (wg.isConnectWidget_cache_Enable()) {
					connectTab(wg);
				}
			}
		}
	}

	/**
	 * Returns true at the first exact JediTermWidget whose cached connection is enabled; with no
	 * tabs it returns false.
	 */
	public boolean hasConnectableTabs() {
		boolean b = false;
		ArrayList<TabContent> tabList = tabManager
				.getTabs();
		for (TabContent tabWrap : tabList) {
			JComponent component = tabWrap.getComponent();
			// Same exact-class test as connectAll, so subclass widgets never count as
			// connected.
			if (!component.getClass().equals(JediTermWidget.class)) {
				continue;
			}
			JediTermWidget wg = (JediTermWidget) component;
			if (wg.isConnectWidget_cache_Enable()) {
				b = true;
				break;
			}
		}
		return b;
	}

	public void connectTab(JediTermWidget widget) {
		if (widget.isConnectWidget_cache_Enable()) {
			// Reconnects in place in the same widget and tab, with newTab false.
			openTab(widget,
					widget.getConnectConfig_cache()
							.getConfigId(),
					false);
		}
	}

    /**
     * Loads the config for the given path and starts an SSH shell session on the widget when it
     * can open one. It then caches the config, replaces the detail panel if needed, creates the
     * monitor widget once and renames the tab. A widget must be passed: it is dereferenced
     * unconditionally after the config loads.
     */
    public void openTab(JediTermWidget oldTermWidget, String configFilePath, boolean newTab) {
        String oldConnectConfigKey = "";
        ConnectConfig oldConnectConfig = null;
        if (oldTermWidget != null) {
            oldConnectConfig = oldTermWidget.getConnectConfig_cache();
            if (oldConnectConfig != null) {
                oldConnectConfigKey = oldConnectConfig.getId();
            }
        }
        ConnectConfig connectConfig = App.getInstance().getConfigManager().loadConfig(oldTermWidget, configFilePath);
        oldTermWidget.requestFocus_panel();
        // The current SshConstants.fontSizeIndex value is passed as is to session.start.
        int charSet = SshConstants.fontSizeIndex;
        JSchShellTtyConnector ssh = new JSchShellTtyConnector(connectConfig.getHost(), connectConfig.getPort(), connectConfig.getUser(), connectConfig.getPassword(), connectConfig);
        TerminalSession session = null;
        if (oldTermWidget.canOpenSession()) {
            session = oldTermWidget.createTerminalSession(ssh);
            session.start(charSet);

        }
        if (newTab) {
            // For a new tab the widget becomes the selected terminal at once, before tabSelected
            // runs.
            terminalWidget = oldTermWidget;
        }
        oldTermWidget.setConnectConfig_cache(connectConfig);
        // a changed connection in an existing tab gets a fresh detail panel
        boolean createNew = !connectConfig.equals(oldConnectConfig) && !newTab;
        if (createNew) {
            ShellDetailPanel ftpOld = oldTermWidget.getShellDetailPanel();
            if (ftpOld != null) {
                ftpOld.close();
            }
            ShellDetailPanel ftp = new ShellDetailPanel(oldTermWidget);
            oldTermWidget.setShellDetailPanel(ftp);
            addShellDetailPanel(ftp);
        }
        // Each terminal gets a single monitor widget, flagged for monitoring and reused on every
        // reconnect.
        if (oldTermWidget.getMonitorWidget() == null) {
            JediTermWidget monitorWidget = new JediTermWidget(new DefaultTabbedSettingsProvider());
            monitorWidget.setForMonitorOld(true);
            oldTermWidget.setMonitorWidget(monitorWidget);
        }

        TabContent tabWrap = oldTermWidget.getTabWrap();
        tabWrap.setTitle(connectConfig.getName());
        tabWrap.refresh();
    }

    // Shows a new file-manager panel at once when it belongs to the selected terminal and that
    // terminal shows its file manager.
    void addShellDetailPanel(ShellDetailPanel ftp) {
        if (ftp.getTerminalWidget() == terminalWidget && terminalWidget.isShowFtpUI()) {
            showShellPanel(ftp);
        }
    }

    /**
     * Only the file, options and help menus are added to the bar. The options items either bring
     * an existing visible dialog forward or build a new one, so a hidden dialog is replaced by a
     * fresh instance.
     */
    WebMenuBar createMenuBar() {
        WebMenuBar menuBar = new WebMenuBar();
        menuBar.setMenuBarStyle(MenuBarStyle.standalone);
        menuBar.setMargin(new Insets(0, 0, 0, 0));
        WebMenu menuFile = new WebMenu("文件");
        menuBar.add(menuFile);

        // the selected connection's speed test and process manager
        WebMenuItem mItemSpeed = new WebMenuItem("测速");
        menuFile.add(mItemSpeed);
        // Does nothing unless a terminal with a cached config is selected.
        mItemSpeed.addActionListener(e -> {
            if (terminalWidget != null && terminalWidget.getConnectConfig_cache() != null) {
                new SpeedTestWindow(terminalWidget.getConnectConfig_cache(), MainWindow.this);
            }
        });
        WebMenuItem mItemProcess = new WebMenuItem("进程管理");
        menuFile.add(mItemProcess);
        mItemProcess.addActionListener(e -> openProcessManager());

        WebMenuItem mItemExit = new WebMenuItem("退出");
        menuFile.add(mItemExit);
        mItemExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exitApp();
            }
        });

        // Built but not attached to the menu bar.
        WebMenu menuFile2 = new WebMenu("菜单");

        WebMenuItem mItemNew2 = new WebMenuItem("全局设置");
        menuFile2.add(mItemNew2);

        menuFile2.addSeparator();

        WebMenuItem mItemOpen2 = new WebMenuItem("连接属性");
        menuFile2.add(mItemOpen2);

        menuFile2.addSeparator();

        WebMenuItem menuFile4 = new WebMenuItem("主机秘钥");
        menuFile2.add(menuFile4);

        WebMenuItem menuFile5 = new WebMenuItem("用户秘钥");
        menuFile2.add(menuFile5);

        menuFile2.addSeparator();


        WebMenuItem menuFile6 = new WebMenuItem("快速命令");
        menuFile2.add(menuFile6);

        // Built but not attached to the menu bar.
        WebMenu viewMenu = new WebMenu("查看");


        JMenuItem fullscreen = new JMenuItem("全屏");
        viewMenu.add(fullscreen);
        fullscreen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enterFullScreen();
            }
        });

        WebMenu optionMenu = new WebMenu("选项");
        menuBar.add(optionMenu);

        JMenuItem menu_shortcut = new JMenuItem("快捷键...");
        optionMenu.add(menu_shortcut);
        menu_shortcut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (shortcutDialog != null && shortcutDialog.isVisible()) {
                    shortcutDialog.setLocationRelativeTo(MainWindow.this);
                    shortcutDialog.setVisible(true);
                    shortcutDialog.requestFocus();
                } else {
                    shortcutDialog = new ShortcutDialog(MainWindow.this);
                }
            }
        });


        optionMenu.addSeparator();


        JMenuItem menu_color = new JMenuItem("配色...");
        optionMenu.add(menu_color);
        menu_color.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (colorDialog != null && colorDialog.isVisible()) {
                    colorDialog.setLocationRelativeTo(MainWindow.this);
                    colorDialog.setVisible(true);
                    colorDialog.requestFocus();
                } else {
                    colorDialog = new ColorDialog(MainWindow.this);
                }
            }
        });
        JMenuItem fontMenu = new JMenuItem("字体...");
        optionMenu.add(fontMenu);
        fontMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (fontDialog != null && fontDialog.isVisible()) {
                    fontDialog.setLocationRelativeTo(MainWindow.this);
                    fontDialog.setVisible(true);
                    fontDialog.requestFocus();
                } else {
                    fontDialog = new FontDialog(MainWindow.this);
                }
            }
        });

        optionMenu.addSeparator();

        JCheckBoxMenuItem commandPromot = new JCheckBoxMenuItem("终端自动命令提示",
                App.getInstance().getAppConfig().isCommandPrompt());
        optionMenu.add(commandPromot);
        commandPromot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each checkbox writes its flag to AppConfig and saves straight away.
                boolean b = commandPromot.isSelected();
                App.getInstance().getAppConfig().setCommandPrompt(b);
                App.getInstance().save();
            }
        });

        optionMenu.addSeparator();

        JCheckBoxMenuItem autoSelect = new JCheckBoxMenuItem("自动选中标签",
                App.getInstance().getAppConfig().isAutoSelectTab());
        optionMenu.add(autoSelect);
        autoSelect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean b = autoSelect.isSelected();
                App.getInstance().getAppConfig().setAutoSelectTab(b);
                App.getInstance().save();
            }
        });

        optionMenu.addSeparator();

        JCheckBoxMenuItem autoStart = new JCheckBoxMenuItem("开机启动",
                App.getInstance().getAppConfig().isAutoStart());
        optionMenu.add(autoStart);
        autoStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean autoRun = autoStart.isSelected();
                App.getInstance().getAppConfig().setAutoStart(autoRun);
                App.getInstance().save();
                // Also pushes the new value to UiSettings through syncAutoRun.
                syncAutoRun();
            }
        });


        JCheckBoxMenuItem closeToTray = new JCheckBoxMenuItem("关闭后最小化到托盘",
                App.getInstance().getAppConfig().isCloseToTray());
        optionMenu.add(closeToTray);
        closeToTray.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean toTray = closeToTray.isSelected();
                App.getInstance().getAppConfig().setCloseToTray(toTray);
                App.getInstance().save();
            }
        });


        WebMenu helpMenu = new WebMenu("帮助");
        menuBar.add(helpMenu);

        JMenuItem menu_about = new JMenuItem("关于");
        helpMenu.add(menu_about);
        menu_about.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The query parameter is appended to whatever homeUrl holds, including a value
                // from the update descriptor.
                openBrowser(homeUrl + "?from=about");
            }
        });

        JMenuItem menu_update;

        // Built once with the menu and reused for every later open.
        updateDialog = new UpdateDialog(this);
        menu_update = new JMenuItem("更新...");
        helpMenu.add(menu_update);
        menu_update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDialog.setLocationRelativeTo(MainWindow.this);
                updateDialog.setVisible(true);
                updateDialog.requestFocus();
            }
        });

        return menuBar;
    }

    /**
     * Shows the selected terminal in the full-screen dialog, created on first use and then reused.
     * The flag is set even when the selection is not a terminal.
     */
    public void enterFullScreen() {
        fullScreen = true;


        if (selectedComponent != null && selectedComponent.getClass().equals(JediTermWidget.class)) {

            JediTermWidget wgt = (JediTermWidget) selectedComponent;
            if (fullScreenDialog == null) {
                fullScreenDialog = new FullScreenDialog(this);
            }


            fullScreenDialog.showTerminal(wgt);
        }


    }

    public void leaveFullScreen() {
        fullScreen = false;

        // The component goes back into the tab bar before the dialog hides.
        tabManager.showComponent(selectedComponent);
        fullScreenDialog.hideTerminal();

    }

    /**
     * Runs at startup on the executor and again whenever the autostart checkbox changes.
     */
    public void syncAutoRun() {

        boolean autoRun = App.getInstance().getAppConfig().isAutoStart();

        UiSettings.setAutoRun(autoRun);

    }

    /**
     * Reloads AppConfig into appConfig, which also enables the gradient in bgPanel. It then
     * re-themes each tab by the exact class of its component and refreshes the tab bar.
     */
    void refreshTheme() {
        appConfig = App.getInstance().getAppConfig();


        Color bgColor = appConfig.getBackgroundColor();
        bgColor = FileUtil.darken(bgColor);


        bgPanel.setOpaque(false);
        contentPanel.repaint();

        // Re-theme every open tab according to its component type
        ArrayList<TabContent> tabList = tabManager.getTabs();
        for (TabContent tabWrap : tabList) {
            JComponent component = tabWrap.getComponent();
            if (component.getClass().equals(JediTermWidget.class)) {
                JediTermWidget wg = (JediTermWidget) component;
                wg.updateTheme();
            } else if (component.getClass().equals(HostPanel.class)) {
                HostPanel hostDetectPanel = (HostPanel) component;
                hostDetectPanel.refreshTheme();
            } else if (component.getClass().equals(HostView.class)) {
                HostView hostDetectPanel = (HostView) component;
                hostDetectPanel.refreshTheme();
            }
        }

        tabManager.refresh();


    }

    /**
     * Matches terminal tabs by config id and replaces their cached config and title with the
     * stored version.
     */
    public void updateTabsForConfig(final String configId) {


        ArrayList<TabContent> tabList = tabManager.getTabs();
        for (TabContent tabWrap : tabList) {
            JComponent component = tabWrap.getComponent();
            if (component.getClass().equals(JediTermWidget.class)) {
                JediTermWidget wg = (JediTermWidget) component;

                // Each plain terminal tab of that config gets the config reloaded from the store.
                ConnectConfig config_cache = wg.getConnectConfig_cache();
                if (configId.equals(config_cache.getId())) {

                    ConnectConfig config_cache_new = App.getInstance().getConfigManager().findByWidget(wg);

                    wg.setConnectConfig_cache(config_cache_new);
                    tabWrap.setTitle(config_cache_new.getName());
                    tabWrap.refresh();
                }

            }
        }

    }

    public TabBar getTabBar() {
        return tabManager;
    }

	public void setCurrentTabWrap(TabContent tab) {
		currentTabWrap = tab;
	}

	public void initialize() {
	}

	/**
	 * Tries updateUrl up to 5 times, then backupUpdateUrl up to 5 times, sleeping 2 seconds after
	 * each failure, so if all ten attempts fail the call blocks for at least 20 seconds.
	 */
	public void checkForUpdate() {
		boolean success = false;
		for (int i = 0; i < 5; i++) {
			checkingUpdate = true;
			try {
				Properties propServer = new Properties();
				URL url = new URL(updateUrl);
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				uc.setDoOutput(true);
				uc.setDoInput(true);
				uc.setUseCaches(false);
				InputStream in = uc.getInputStream();
				propServer.load(in);
				// A missing or non-numeric version throws, so the attempt counts as failed and is
				// retried after the pause. A descriptor with version 241 makes hasNewVersion true
				// against 240.
				serverVersion = Integer.parseInt(propServer.getProperty("version"));
				downloadUrl = propServer.getProperty("url");
				// homeUrl keeps its old value when the descriptor has no homeurl property.
				homeUrl = propServer.getProperty("homeurl", homeUrl);
				success = true;
				break;
			} catch (Exception e) {
				AppLog.error("检查更新失败");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} finally {
				// Reset in finally so checkingUpdate is false after every attempt, whether it returned or
				// threw.
				checkingUpdate = false;
			}
		}
		// fall back to the backup update address
		if (!success) {
			for (int i = 0; i < 5; i++) {
				checkingUpdate = true;
				try {
					Properties propServer = new Properties();
					URL url = new URL(backupUpdateUrl);
					HttpURLConnection uc = (HttpURLConnection) url.openConnection();
					uc.setDoOutput(true);
					uc.setDoInput(true);
					uc.setUseCaches(false);
					InputStream in = uc.getInputStream();
					propServer.load(in);
					serverVersion = Integer.parseInt(propServer.getProperty("version"));
					downloadUrl = propServer.getProperty("url");
					homeUrl = propServer.getProperty("homeurl", homeUrl);
					// The backup loop stops on its first success; serverVersion keeps -1 if all
					// five attempts fail.
					break;
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} finally {
					checkingUpdate = false;
				}
			}
		}
		if (hasNewVersion()) {
			int option = JOptionPane.showConfirmDialog(this, appName + " 发现新版本,立即更新吗?", "提醒",
					JOptionPane.OK_CANCEL_OPTION);
			// YES_OPTION and OK_OPTION share the value 0, so pressing OK opens the download
			// address.
			if (option == JOptionPane.YES_OPTION) {
				openBrowser(downloadUrl);
			}
		}
	}

	/**
	 * Opens the address only when its scheme is http or https, compared ignoring case. Anything
	 * else, including an address with no scheme, is logged and dropped. Syntax and browser errors
	 * are printed.
	 */
	void openBrowser(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				AppLog.error("无效的地址: " + url);
				return;
			}
			Desktop.getDesktop().browse(uri);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Strictly greater: a server version of 240 gives false and 241 gives true; serverVersion starts
	 * at -1, so this is false until a version has been read.
	 */
	boolean hasNewVersion() {
		if (serverVersion > currentVersion) {
			return true;
		}
		return false;
	}

    /** The host-detection address bar on the toolbar. */
    final AddressBar addressBar = new AddressBar();

    public AddressBar getAddressBar() {
        return addressBar;
    }

    /**
     * Cells are filled in add order: the main-menu button, the connect button, the file toggle,
     * the menu bar, the address bar at least 300 pixels wide, then a right-aligned panel holding
     * the home and upgrade buttons.
     */
    WebToolBar createToolBar() {
        WebToolBar toolbar = new WebToolBar(WebToolBar.HORIZONTAL);
        toolbar.setOpaque(false);
        toolbar.setLayout(new MigLayout("inset 0 0 0 0", "[][]", ""));
        toolbar.setUndecorated(true);
        toolbar.setBorder(null);
        toolbar.setMargin(2, 2, 2, 2);
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);
        toolbar.setToolbarStyle(ToolbarStyle.attached);
        toolbar.setTopBgColor(new Color(240, 240, 240));
        toolbar.setBorderColor(new Color(0xFF, 0xff, 0xff, 0xff));
        toolbar.setFloatable(false);
        // WebLaF puts its own toolbar layout back when floatable changes.
        toolbar.setLayout(new MigLayout("inset 0 0 0 0", "[][]", ""));
        WebButton b1 = createButton("\uf115");
        Color defaultColor = new Color(24, 131, 215);
        b1.setForeground(defaultColor);
        Color lightColor = new Color(224, 120, 50);
        b1.setSelectedForeground(lightColor);
        b1.setFont(AppTheme.fontSize16);
        // Hovering swaps the glyph colour from blue to orange and back.
        b1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                b1.setForeground(lightColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                b1.setForeground(defaultColor);
            }
        });
        b1.setFocusable(false);
        toolbar.add(b1);
        // The main menu popup is attached to this button.
        mainMenuPopup = new seldanex.ui.MenuPopup(this, seldanex.ui.MenuPopup.MAIN_MENU);
        mainMenuPopup.setInvoker(b1);
        mainMenuPopup.attachTo(b1);
        b1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });

        toolButton = createButton("断开");
        toolButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // refreshConnectionState enables this button only while a terminal with a
                // connector is selected. The disconnect label drops the session and switches to
                // the connect label. The connect label reopens the same config in place and
                // disables the button until the next state refresh.
                Session session = terminalWidget.getTtyConnector().getSession();
                if (toolButton.getText().equals("断开")) {
                    if (session != null) {
                        session.disconnect();
                        toolButton.setText("连接");
                    }

                } else if (toolButton.getText().equals("连接")) {
                    openTab(terminalWidget,terminalWidget.getConnectConfig_cache().getConfigId(),false);
                    toolButton.setEnabled(false);
                    toolButton.setText("断开");
                }
            }
        });
        toggleButton = new JToggleButton("文件管理");
        toggleButton.setFocusable(false);
        toggleButton.setFocusPainted(false);
        toggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (terminalWidget != null) {
                    // Only sets the flag on the selected terminal; the detail pane follows on the
                    // next tab selection.
                    terminalWidget.setShowFtpUI(toggleButton.isSelected());
                }
            }
        });
        toolbar.add(toolButton);
        toolbar.add(toggleButton);
        createButton("传输");
        WebMenuBar menuBar = createMenuBar();
        toolbar.add(menuBar, "");
        toolbar.add(addressBar, "width 300::");
        WebToggleButton b2 = new WebToggleButton("侧边栏");
        b2.setRound(3);
        b2.setMargin(0);
        b2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.red), BorderFactory.createEmptyBorder(3, 6, 3, 6)));
        JPanel pright = new JPanel();

        pright.setLayout(new MigLayout("inset 0 0 0 0,align right"));
        pright.setOpaque(false);
        toolbar.add(pright, "width ::");
        WebButton homeButton = createButton("shellvendor.example");
        homeButton.setUndecorated(true);
        homeButton.setForeground(new Color(120, 120, 120));
        homeButton.setSelectedForeground(new Color(120, 120, 120));
        homeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBrowser(homeUrl);
            }
        });
        pright.add(homeButton);
        pright.add(new JLabel(), "width 5::");
        // setPro later switches this label between the upgrade and pro texts.
        upgradeButton = createButton(upgradeText);
        upgradeButton.setUndecorated(true);
        upgradeButton.setForeground(new Color(120, 120, 120));
        upgradeButton.setSelectedForeground(new Color(120, 120, 120));
        upgradeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new seldanex.ui.upgrade.UpgradeDialog(seldanex.MainWindow.this);
            }
        });
        pright.add(upgradeButton);
        return toolbar;
    }



	@Override
	public List<TerminalAction> getActions() {
		return null;
	}

	@Override
	public TerminalActionProvider getNextProvider() {
		return null;
	}

	@Override
	public void setNextProvider(TerminalActionProvider terminalActionProvider) {

	}


	public FileChooserDialog getDialog() {
		return dialog;
	}

	public void setDialog(FileChooserDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onSessionEvent(SessionEvent event) {

		System.out.println("MainWindow onSessionEvent " + event.getType());

		refreshConnectionState();

		int type = event.getType();
		JediTermWidget wgt = event.getSession().getWidget();
		
		ConnectConfig config = wgt.getConnectConfig_cache();
		wgt.updateData();
		
		if (type == SessionEvent.TYPE_CONNECTED) {
			ShellDetailPanel shellDetailPanel = wgt.getShellDetailPanel();
			if (shellDetailPanel == null) return;
			shellDetailPanel.getRemoteFilePanel().openConnection(config);
			
			MonitorScanner scanner = wgt.getMonitorScanner();
			scanner.startMonitors();
			scanner.startPingLoop();

			//异步处理
			App.executor.execute(new Runnable() {
				public void run() {
					// configureMonitor can block for about a minute waiting for the connection, so
					// it runs off the event thread.
					MainWindow.this.configureMonitor(wgt);
					wgt.getMonitorWidget().setMonitorScanner(wgt.getMonitorScanner());
					wgt.getMonitorWidget().getMonitorScannerShell().start(wgt.getMonitorScanner());
				}
			});


			//异步处理
			App.executor.execute(new Runnable() {
				public void run() {
					HostPanel.openConnection(config.getHost(), event.getSession());
				}
			});

		} else if (type == SessionEvent.TYPE_SCANNER_RESET) {

			App.executor.execute(new Runnable() {
				public void run() {

					// The old scanner is stopped before its replacement starts, so only one
					// scanner per widget is monitoring.
					MonitorScanner scanner = wgt.getMonitorScanner();
					if (scanner != null) {
						scanner.stopMonitoring();
						AppLog.info("停止scanner ");
					}

					MonitorScanner scannerNew = new MonitorScanner(wgt);

					wgt.setMonitorScanner(scannerNew);

					scannerNew.startMonitors();
					scannerNew.startPingLoop();

				}
			});

		} else if (type == SessionEvent.TYPE_CLOSED) {
			
		}
		
		
	}


	/**
	 * The buttons are not focusable, so clicking them leaves keyboard focus where it was, for
	 * example in the terminal.
	 */
	WebButton createButton(String text) {
		WebButton button = new WebButton(text);
		button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setFocusable(false);
		return button;
	}

	public ImageIcon getIcon(String path) {
		return loadIcon(getClass(), path);
	}
	
	/**
	 * Caches each icon under "class name:path". The resource is looked up with a leading slash,
	 * from the class path root: a path of img/a.png loads /img/a.png once, and later calls return
	 * the cached icon.
	 */
	public ImageIcon loadIcon(Class nearClass, String path) {
		String key = nearClass.getCanonicalName()+":"+path;
		if (!iconCache.containsKey(key)) {
			iconCache.put(key, new ImageIcon(nearClass.getResource("/" + path)));
		}

		return iconCache.get(key);
	}
	

	
	protected void waitForTermination(TtyConnector ttyConnector,JediTermWidget widget) {
		// Watches the connector on its own single-thread executor; the callback answers true for
		// every exit code.
		new TtyConnectorWaitFor(ttyConnector, Executors.newSingleThreadExecutor()).setTerminationCallback(new Predicate() {
			
			public boolean isTerminated(Integer integer) {
				return true;
				
			}

			@Override
			public boolean apply(Object o) {
				return isTerminated((Integer) o);
			}
		});
	}
	
	
	
	
	
	/**
	 * Fixed-size white panel with a grey border, showing one padded label.
	 */
	private class ValidationResult extends JPanel {
		private JLabel label;

		public ValidationResult(String description) {
			super(new FlowLayout());

			setMinimumSize(new Dimension(80, 80));
			setPreferredSize(new Dimension(150, 150));
			setBackground(Color.white);
			setBorder(BorderFactory.createLineBorder(Color.lightGray));

			label = new JLabel(description);
			label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			add(label);
		}
	}






    public JComponent getSelectedComponent() {
        return selectedComponent;
    }

    public void setSelectedComponent(JComponent currentComponent) {
        this.selectedComponent = currentComponent;
    }

    public JediTermWidget getTerminalWidget() {
        return terminalWidget;
    }

    /**
     * Prepares the widget's monitor terminal and opens a shell on it that reuses the widget's SSH session.
     */
    void configureMonitor(JediTermWidget widget) {
        var monitorWidget = widget.getMonitorWidget();
        monitorWidget.setFocusable(true);
        // The monitor widget is detached from the main window and from the action chain.
        monitorWidget.setMainWindow(null);
        monitorWidget.setNextProvider(null);
        monitorWidget.getTerminal().clearScreen();
        var config = widget.getConnectConfig_cache();

        JComponent component = monitorWidget.getTerminalPanel();

        // The monitor panel is wrapped and added to TerminalTabs only once, named after the
        // connection.
        if (!TerminalTabs.contains(component)) {
            JComponent wrap = TerminalTabs.wrap(config.getName(),
                    component);

            TerminalTabs.add(wrap);


        }

        monitorWidget.canOpenSession();
        if (monitorWidget.canOpenSession()) {
            // The monitor shell runs on the main terminal's SSH session instead of a new login.
            monitorWidget.setSessionForReuse(widget.getTtyConnector().getSession());
            JSchShellTtyConnector shellTtyConnector = new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(), config.getPassword(), config);
            TerminalSession terminalSession = monitorWidget
                    .createTerminalSession(shellTtyConnector);
            // wait for the main connection before starting the reused session
            for (int i = 0; i < 1000; i++) {
                // Polls up to 1000 times at 60 ms, about 60 seconds, and starts the session anyway
                // when the wait runs out.
                if (widget.getTtyConnector().isConnected()) {
                    break;
                }
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // The session starts with -1 where openTab passes SshConstants.fontSizeIndex.
            terminalSession.start(-1);

            return;
        }

    }


    String upgradeText = "升级专业版";

    String proText = "专业版";

    boolean proEnabled = false;


    boolean fullScreen = false;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    WebButton upgradeButton;


    /**
     * Shows or hides the monitor panel's pro component, switches the upgrade button's label and
     * passes the flag on. The toolbar and monitor panel must already exist.
     */
    public void setPro(boolean pro) {
        proEnabled = pro;
        if (pro) {
            monitorPanel.getProComponent()
                    .setVisible(true);

            upgradeButton.setText(proText);


        } else {
            monitorPanel.getProComponent()
                    .setVisible(false);

            upgradeButton.setText(upgradeText);
        }
        monitorPanel.setPro(pro);
    }

    public boolean isPro() {
        return proEnabled;
    }

    public SideMonitorPanel getMonitorPanel() {
        return monitorPanel;
    }

    public void setMonitorPanel(SideMonitorPanel monitorPanel) {
        this.monitorPanel = monitorPanel;
    }


    @Override
    public void tabAdded(TabEvent evt) {

    }

    @Override
    public void tabRemoved(TabEvent evt) {

    }

    public FullScreenDialog getFullScreenDialog() {
        return fullScreenDialog;
    }

    public void setFullScreenDialog(FullScreenDialog fullScreenDialog) {
        this.fullScreenDialog = fullScreenDialog;
    }

    @Override
    public void tabMoved(TabEvent evt) {

    }

    void applyInitialState() {
        // Applies the default pro flag and the initial button states once the toolbar exists.
        setPro(proEnabled);
        refreshConnectionState();
    }

    // Saves the window state before the window hides to the tray.
    void prepareHide() {
        applyWindowState();
    }

    /**
     * Uses the last recorded maximized flag. It survives hiding, because hiding does not change
     * the frame state and minimizing a maximized window still counts as maximized.
     */
    void restoreWindow() {
        setVisible(true);
        setExtendedState(maximized ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
        toFront();
    }

    /**
     * Starts the client again in a new Java process with the same class path, then quits this one.
     */
    public void restartClient() {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The JVM's own flags (those WebLaF needs, .mvn/jvm.config) go to the new process too.
        for (String arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // -D options are skipped here; the loop below re-adds only system properties whose
            // names start with "seldanex.", so a -Dfoo=bar option is not passed on.
            if (!arg.startsWith("-D")) {
                command.add(arg);
            }
        }
        // The seldanex.* settings (data folder, update address, installer mode) go to the new process.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("seldanex.")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // App is the main class started in the new process.
        command.add(App.class.getName());
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            AppLog.error("重启失败 " + e);
            // If the new process cannot start, the error is logged and this process keeps running.
            return;
        }
        // Exits only after the new process has started; exitApp saves the window state first.
        exitApp();
    }
}
