package seldanex;

import com.alee.laf.toolbar.WebToolBar;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import seldanex.info.AppName;
import seldanex.tab.TabCallback;
import seldanex.transfer.TransferListener;
import seldanex.ui.MainWindowManager;
import seldanex.ui.content.ContentPanel;
import seldanex.ui.main.TabBar;
import seldanex.ui.main.TrayHandler;
import seldanex.ui.TabWrap;
import seldanex.ui.tabs.ThemeListener;
import net.miginfocom.swing.MigLayout;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class MainWindow
        extends JFrame implements TerminalActionProvider, TabCallback, TransferListener, ThemeListener
{

    Random random = new Random();
    int displayMode = 1;
    JediTermWidget currentTerminal;
    JediTermWidget terminalWidget;
    int currentTab = 0;
    JButton toolButton;
    JToggleButton toggleButton;
    int lastIndex = -1;
    int currentVersion = 240;
    boolean initialized = false;
    String currentName;
    public static String statusText;
    public static String appTitle;
    String appName = "FinalShell";
    float scaleFactor = 1.0F;
    int minWidth = 800;
    int minHeight = 690;
    int defaultDivider = 141;
    int bottomDividerSize = 210;
    int minHeight2 = 210;
    public static int dividerLocation;
    int indicatorEnabled;
    JPanel toolbarPanel;


    void initLookAndFeel()
    {
        KeyPathConfig config = App.getInstance().getKeyPathConfig();
        setIconImage(Toolkit.getDefaultToolkit().getImage("./img/logo.png"));
        hostName = App.getInstance().getHostName();
        setTitle(AppName.productName + " 一体化服务器管理软件");
        setMinimumSize(new Dimension(800, 700));
        setSize(minWidth, minHeight);

        this.bgPanel = new JPanel() {
            public void paint(Graphics g){
                Graphics2D g2d = (Graphics2D) g;
                super.paint(g);
            }

            protected void paintComponent(Graphics g)
            {
                Graphics2D g2d = (Graphics2D)g;
                super.paintComponent(g);
                if (MainWindow.this.backgroundTheme != null)
                {
                    Color bgColor = MainWindow.this.backgroundTheme.getBackgroundColor();
                    bgColor = AppTheme.adjustColor(bgColor);

                    // The gradient runs from white at the top-left to the adjusted theme color at
                    // 70% of the width on the bottom edge. It is drawn after super.paintComponent,
                    // so it covers the default fill.
                    GradientPaint paint = new GradientPaint(0f, 0f,new Color(0xffffff), getWidth() * 0.7F,getHeight(), bgColor);
                    g2d.setPaint(paint);
                    g2d.fillRect(0, 0, getWidth(), getHeight());
                }
            }
        };
        this.bgPanel.setLayout(new MigLayout("insets 0 0 0 0"));
        setContentPane(this.bgPanel);

        // Orientation 1 is HORIZONTAL_SPLIT, so the tab area sits left and the toolbar/terminal
        // column sits right.
        this.leftSplitPane = new JSplitPane(1);
        this.leftSplitPane.setOpaque(false);
        this.leftSplitPane.setBackground(Color.blue);
        this.bgPanel.add(this.leftSplitPane,"growx ,growy");

        // Orientation 0 is VERTICAL_SPLIT, with the tab bar on top and the content panel below.
        this.mainSplitPane = new JSplitPane(0);
        this.mainSplitPane.setOpaque(false);
        this.leftSplitPane.setLeftComponent(this.mainSplitPane);

        this.tabBar = new TabBar();
        this.tabBar.setOpaque(false);
        this.mainSplitPane.setTopComponent(this.tabBar);

        this.contentPanel = new ContentPanel();
        this.contentPanel.setOpaque(false);
        this.contentPanel.setBackgroundColor(config.getBackgroundColor());
        this.mainSplitPane.setBottomComponent(this.contentPanel);
        // A weight of 1.0 gives all extra height to the top component (the tab bar) when the split
        // pane grows.
        this.mainSplitPane.setResizeWeight(1.0D);

        this.toolbarPanel = new JPanel();
        this.toolbarPanel.setLayout(new MigLayout("insets 0 0 0 0", "[]", "[]0[grow]"));
        WebToolBar toolbar = createToolBar();
        this.toolbarPanel.add(toolbar,"width :: ,wrap");

        initWindow(this);

        this.toolbarPanel.add(this.terminalWindow,"width :: ,growx,growy,wrap");

        this.leftSplitPane.setRightComponent(this.toolbarPanel);

        // The guard keeps a second call from creating another manager or showing the detect panel
        // twice.
        if (this.mainWindowManager == null)
        {
            this.mainWindowManager = new MainWindowManager(this);
            this.mainWindowManager.setMainWindow(this);
            this.openPanel.showDetectPanel(this.mainWindowManager);
        }
        applyInitialState();
        // Auto-run sync goes to the shared executor so it does not block the event dispatch thread
        // during startup.
        App.executor.execute(new Runnable()
        {
            public void run()
            {
                MainWindow.this.syncAutoRun();
            }
        });
        App.executor.execute(new Runnable()
        {
            public void run()
            {
                // Never exits. An InterruptedException is printed and the loop carries on, so this
                // executor thread stays busy for the life of the process. Every 300 ms it queues
                // refreshConnectionState() onto the event dispatch thread.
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
                // fail equals() and keep their sessions. Sessions are dropped before either branch
                // below, so hiding to the tray disconnects them as well.
                ArrayList<TabWrap> tabList = MainWindow.this.tabContainer.getTabs();
                for (TabWrap tabWrap : tabList)
                {
                    JComponent component = tabWrap.getContent();
                    if (component.getClass().equals(JediTermWidget.class))
                    {
                        JediTermWidget wg = (JediTermWidget)component;
                        Session session = wg.getTtyConnector().getSession();
                        if (session != null) {
                            session.disconnect();
                        }
                    }
                }
                if (App.getInstance().getKeyPathConfig().isMinimizeToTray())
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
        // Bounds are recorded on every resize and move, so the stored rectangle follows the window
        // continuously.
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
                // Extended state 6 is MAXIMIZED_BOTH (2 | 4), and 7 is the same with ICONIFIED (1)
                // set. A window minimized from the maximized state therefore still counts as
                // maximized.
                if (state == 6 || state == 7)
                {
                    MainWindow.this.maximizedTime = System.currentTimeMillis();
                    AppLog.logMessage("最大化 " + MainWindow.this.getBounds());
                    MainWindow.this.maximized = true;
                }
                else
                {
                    MainWindow.this.maximized = false;
                }
            }
        });
        Rectangle rec = config.getWindowBounds();
        if (rec != null) {
            setBounds(rec);
        } else {
            // With no saved bounds the window is centered on the screen.
            setLocationRelativeTo(null);
        }
        if (config.isWindowMaximized()) {
            // OR keeps any bits already set and adds MAXIMIZED_BOTH. Because the saved bounds are
            // applied first, they stay the normal bounds to fall back to when the window is
            // restored.
            setExtendedState(getExtendedState() | 0x6);
        }
        this.trayHandler = new TrayHandler();
        PopupMenu trayMenu = new PopupMenu();
        SystemTray tray = SystemTray.getSystemTray();
        TrayIcon trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage("./img/logo.png"), "FinalShell", trayMenu);

        trayIcon.setImageAutoSize(true);
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(new MouseListener()
        {
            public void mouseReleased(MouseEvent e)
            {
                // Button 1 is the left button; only a left release restores the window.
                if (e.getButton() == 1)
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
            // If the tray rejects the icon, the stack trace is printed and startup continues
            // without a tray icon.
            tray.add(trayIcon);
        }
        catch (AWTException e1)
        {
            e1.printStackTrace();
        }
        try
        {
            MenuItem item3 = new MenuItem("FinalShell Exit");
            item3.setFont(AppFonts.uiFont);
            ActionListener al = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainWindow.this.exitApp();
                }
            };
            item3.addActionListener(al);
            trayMenu.add(item3);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        clearDetailPanel();
        if (App.startHidden)
        {
            setVisible(false);
        }
        // Theme refresh runs on activation, deactivation and iconify. The listener below adds
        // moves, show and hide, but not resizes.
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
        setVisible(true);
        dividerLocation = config.getDividerLocation();
        bottomPanelHeight = config.getBottomPanelHeight();
        this.bottomDividerSize = config.getBottomDividerSize();
        this.minHeight2 = config.getMinHeight2();
        // The saved divider is never placed left of the left component's minimum width, and the
        // clamped value is written back to the shared static field.
        int min = this.mainSplitPane.getMinimumSize().width;
        if (dividerLocation < min) {
            dividerLocation = min;
        }
        this.leftSplitPane.setDividerLocation(dividerLocation);
        // Runs after setVisible(true) so that the split pane has a real height; before the frame
        // is shown getHeight() is 0. The bottom panel keeps bottomPanelHeight pixels, e.g. a
        // height of 700 and a bottomPanelHeight of 210 put the divider at 490.
        this.mainSplitPane.setDividerLocation(this.leftSplitPane.getHeight() - bottomPanelHeight);
    }

}
