// Stand-in for JediTerm (not served): a terminal tab's widget. It shows what its TtyConnector reads
// and sends typed keys to it, and carries what the program keeps per terminal (its connection,
// file-manager panel, monitor, tab).
package com.jediterm.terminal.ui;

import com.jcraft.jsch.Session;
import com.jediterm.ssh.jsch.JSchTtyConnector;
import com.jediterm.terminal.TerminalStarter;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.JediTerminal;
import com.jediterm.terminal.ui.settings.SettingsProvider;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import seldanex.App;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import seldanex.MainWindow;
import seldanex.event.SessionEvent;
import seldanex.ui.ShellDetailPanel;
import seldanex.ui.monitor.MonitorScanner;
import seldanex.ui.monitor.MonitorShellScanner;
import seldanex.ui.tabs.TabContent;
import seldanex.ui.tabs.TabEvent;

public class JediTermWidget extends JPanel {

    private final JediTerminal terminal = new JediTerminal();
    private final TerminalPanel terminalPanel = new TerminalPanel(this, terminal);
    private volatile TtyConnector connector;
    private Session sessionForReuse;
    private MainWindow mainWindow;
    private TerminalActionProvider nextProvider;
    private ConnectConfig connectConfig_cache;
    private ShellDetailPanel shellDetailPanel;
    private MonitorScanner monitorScanner;
    private MonitorShellScanner monitorScannerShell;
    private JediTermWidget monitorWidget;
    private boolean forMonitorOld;
    private TabContent tabWrap;
    private boolean showFtpUI = true;

    /**
     * This stub ignores settingsProvider and takes its colours and font from the program's theme
     * and font settings, whereas JediTerm's widget draws with the settings it is given.
     */
    public JediTermWidget(SettingsProvider settingsProvider) {
        super(new BorderLayout());
        add(terminalPanel, BorderLayout.CENTER);
        updateTheme();
        terminalPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                sizeChanged();
            }
        });
    }

    void sizeChanged() {
        if (terminalPanel.getWidth() <= 0 || terminalPanel.getHeight() <= 0) {
            return;
        }
        int columns = Math.max(1, (terminalPanel.getWidth() - 4) / terminalPanel.charWidth());
        int rows = Math.max(1, terminalPanel.getHeight() / terminalPanel.charHeight());
        terminal.setSize(columns, rows);
        TtyConnector c = connector;
        if (c != null && c.isConnected()) {
            c.resize(columns, rows, terminalPanel.getWidth(), terminalPanel.getHeight());
        }
    }

    /** Takes the terminal colours and font from the program's settings. */
    public void updateTheme() {
        setBackground(App.getInstance().getThemeManager().getShellTheme().getBackground());
        setForeground(App.getInstance().getThemeManager().getShellTheme().getForeground());
        Font font = App.getInstance().getFontConfig().getFontEn().getFont();
        terminalPanel.setFont(font.deriveFont((float) App.getInstance().getFontConfig().getDefaultFontSize()));
        sizeChanged();
        repaint();
    }

    /** Shows the terminal's current state on its tab. */
    public void updateData() {
        if (tabWrap != null) {
            tabWrap.refresh();
        }
        repaint();
    }

    public TerminalSession createTerminalSession(TtyConnector ttyConnector) {
        return new TerminalSession(this, ttyConnector);
    }

    /** No shell is running or being opened in this widget. */
    public boolean canOpenSession() {
        TtyConnector c = connector;
        return c == null || !(c.isConnected() || c.isConnecting());
    }

    void start(final TerminalSession session) {
        final TtyConnector c = session.getTtyConnector();
        if (connector != null && connector != c) {
            connector.close();
        }
        connector = c;
        if (sessionForReuse != null && c instanceof JSchTtyConnector) {
            ((JSchTtyConnector) c).setSessionForReuse(sessionForReuse);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                runSession(session, c);
            }
        }, "terminal");
        thread.setDaemon(true);
        thread.start();
    }

    private void runSession(TerminalSession session, TtyConnector c) {
        ConnectConfig config = c.getConnectConfig();
        String target = config == null ? "" : config.getHost() + ":" + config.getPort();
        print("正在连接 " + target + " ...\r\n");
        try {
            c.init();
        } catch (Exception e) {
            AppLog.error("连接失败 " + target + " " + e);
            print("连接失败: " + e.getMessage() + "\r\n");
            fire(SessionEvent.TYPE_CLOSED, session);
            return;
        }
        sizeChanged();
        if (mainWindow != null) {
            // the server monitor of this connection (its window starts it on TYPE_CONNECTED)
            if (monitorScanner != null) {
                monitorScanner.stopMonitoring();
            }
            setMonitorScanner(new MonitorScanner(this));
        }
        fire(SessionEvent.TYPE_CONNECTED, session);
        char[] buf = new char[8192];
        try {
            int n;
            while ((n = c.read(buf, 0, buf.length)) >= 0) {
                terminal.process(buf, n);
                terminalPanel.repaint();
            }
        } catch (IOException e) {
            AppLog.info("终端读取结束 " + e);
        }
        print("\r\n连接已断开\r\n");
        fire(SessionEvent.TYPE_CLOSED, session);
    }

    private void print(String text) {
        terminal.print(text);
        terminalPanel.repaint();
    }

    private void fire(final int type, final TerminalSession session) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (mainWindow != null) {
                    mainWindow.onSessionEvent(new SessionEvent(type, session));
                } else {
                    updateData();
                }
            }
        });
    }

    void send(String text) {
        TtyConnector c = connector;
        if (c != null && c.isConnected()) {
            try {
                c.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                AppLog.error("终端写入失败 " + e);
            }
        }
    }

    public void disconnect() {
        if (connector != null) {
            connector.close();
        }
    }

    public boolean isDisconnectEnable() {
        return connector != null && connector.isConnected();
    }

    /** The tab has a saved connection and is not connected or connecting now. */
    public boolean isConnectWidget_cache_Enable() {
        return connectConfig_cache != null && canOpenSession();
    }

    public void close() {
        disconnect();
    }

    public void requestFocus_panel() {
        terminalPanel.requestFocusInWindow();
    }

    /** The next shell of this widget opens on the given logged-in session instead of a new login. */
    public void setSessionForReuse(Session session) {
        this.sessionForReuse = session;
    }

    public TtyConnector getTtyConnector() {
        return connector;
    }

    public TerminalStarter getTerminalStarter() {
        return connector == null ? null : new TerminalStarter(connector);
    }

    public TerminalPanel getTerminalPanel() {
        return terminalPanel;
    }

    public JediTerminal getTerminal() {
        return terminal;
    }

    public void setMainWindow(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void setNextProvider(TerminalActionProvider nextProvider) {
        this.nextProvider = nextProvider;
    }

    public ConnectConfig getConnectConfig_cache() {
        return connectConfig_cache;
    }

    public void setConnectConfig_cache(ConnectConfig connectConfig) {
        this.connectConfig_cache = connectConfig;
    }

    public ShellDetailPanel getShellDetailPanel() {
        return shellDetailPanel;
    }

    public void setShellDetailPanel(ShellDetailPanel shellDetailPanel) {
        this.shellDetailPanel = shellDetailPanel;
    }

    public MonitorScanner getMonitorScanner() {
        return monitorScanner;
    }

    public void setMonitorScanner(MonitorScanner monitorScanner) {
        this.monitorScanner = monitorScanner;
    }

    public MonitorShellScanner getMonitorScannerShell() {
        if (monitorScannerShell == null) {
            monitorScannerShell = new MonitorShellScanner();
        }
        return monitorScannerShell;
    }

    public JediTermWidget getMonitorWidget() {
        return monitorWidget;
    }

    public void setMonitorWidget(JediTermWidget monitorWidget) {
        this.monitorWidget = monitorWidget;
    }

    public void setForMonitorOld(boolean forMonitorOld) {
        this.forMonitorOld = forMonitorOld;
    }

    public TabContent getTabWrap() {
        return tabWrap;
    }

    public void setTabWrap(TabContent tabWrap) {
        this.tabWrap = tabWrap;
    }

    public boolean isShowFtpUI() {
        return showFtpUI;
    }

    public void setShowFtpUI(boolean showFtpUI) {
        this.showFtpUI = showFtpUI;
        if (mainWindow != null && tabWrap != null) {
            // the window shows or drops the file manager as it does when the tab is selected
            mainWindow.tabSelected(new TabEvent(tabWrap, TabEvent.SELECTED));
        }
    }
}
