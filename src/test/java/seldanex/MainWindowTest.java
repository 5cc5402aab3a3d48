package seldanex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jediterm.terminal.ui.JediTermWidget;

/** The program's start and its window, terminals and options, as App joins them. */
class MainWindowTest {

    static TestSshServer server;
    static MainWindow window;

    @BeforeAll
    static void start() throws Exception {
        server = TestSshServer.start();
        AppConfig saved = new AppConfig(new File(App.getDataDir(), "config.properties"));
        saved.load();
        saved.setWindowBounds(new Rectangle(40, 30, 1000, 720));
        saved.setWindowMaximized(false);
        saved.setLeftDivider(260);
        saved.setTerminalBottomHeight(230);
        saved.setCloseToTray(false);
        saved.save();
        App.getInstance().getAppConfig().load();
        App.main(new String[0]);
        window = waitFor(() -> {
            MainWindow w = App.getInstance().getMainWindow();
            return w != null && w.isShowing() ? w : null;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return fail("timed out");
    }

    static String savedConnection(String password) throws Exception {
        ConnectConfig config = server.connection();
        config.setPassword(PassphraseCodec.encode(password));
        App.getInstance().getConfigManager().saveConnectConfig(config);
        return config.getId();
    }

    static JediTermWidget openTerminal(String id) throws Exception {
        JediTermWidget[] widget = new JediTermWidget[1];
        SwingUtilities.invokeAndWait(() -> {
            widget[0] = window.createNewTab();
            window.openTab(widget[0], id, false);
        });
        return widget[0];
    }

    static javax.swing.JMenuItem menuItem(java.awt.Container in, String text) {
        for (java.awt.Component c : in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents()) {
            if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
                return (javax.swing.JMenuItem) c;
            }
            javax.swing.JMenuItem found = c instanceof java.awt.Container ? menuItem((java.awt.Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void startBuildsTheWindowWithItsSavedStateAndTrayIcon() throws Exception {
        assertEquals(new Rectangle(40, 30, 1000, 720), window.getBounds());
        assertEquals(260, window.leftSplitPane.getDividerLocation());
        assertEquals(230, window.terminalBottomHeight);
        assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
        SwingUtilities.invokeAndWait(() -> {
            window.setBounds(50, 60, 1100, 760);
            window.applyWindowState();
        });
        AppConfig next = new AppConfig(new File(App.getDataDir(), "config.properties"));
        next.load();
        assertEquals(new Rectangle(50, 60, 1100, 760), next.getWindowBounds());
    }

    @Test
    void terminalRunsATypedCommandAndShowsItsOutput() throws Exception {
        JediTermWidget widget = openTerminal(savedConnection(TestSshServer.PASSWORD));
        waitFor(() -> widget.getTtyConnector() != null && widget.getTtyConnector().isConnected());
        SwingUtilities.invokeAndWait(() -> {
            for (char c : "echo hi-$((6*7))".toCharArray()) {
                widget.getTerminalPanel().dispatchEvent(new KeyEvent(widget.getTerminalPanel(),
                        KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
            widget.getTerminalPanel().dispatchEvent(new KeyEvent(widget.getTerminalPanel(),
                    KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        waitFor(() -> widget.getTerminal().getScreenText().contains("hi-42"));
    }

    @Test
    void hostDetectionOpenedAfterConnectingGetsTheTerminalsMonitor() throws Exception {
        JediTermWidget widget = openTerminal(savedConnection(TestSshServer.PASSWORD));
        waitFor(() -> widget.getMonitorScanner() != null && widget.getMonitorScanner().getActiveTab().lastUpdate > 0);
        SwingUtilities.invokeAndWait(() -> window.getAddressBar().openAddress("127.0.0.1", null));
        seldanex.ui.tabs.TabContent tab = window.getTabBar().findTabByHost("127.0.0.1");
        assertNotNull(((seldanex.ui.host.HostPanel) tab.getComponent()).getSnapshot());
        SwingUtilities.invokeAndWait(() -> window.getTabBar().closeTab(tab));
    }

    @Test
    void closingToTheTrayKeepsTheSessions() throws Exception {
        JediTermWidget widget = openTerminal(savedConnection(TestSshServer.PASSWORD));
        waitFor(() -> widget.getTtyConnector() != null && widget.getTtyConnector().isConnected());
        SwingUtilities.invokeAndWait(window::createNewTab);
        App.getInstance().getAppConfig().setCloseToTray(true);
        try {
            SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
            assertFalse(window.isShowing());
            assertTrue(widget.getTtyConnector().isConnected(), "session disconnected on hiding to the tray");
            App.getInstance().getMainWindowManager().shutdown();
        } finally {
            App.getInstance().getAppConfig().setCloseToTray(false);
            SwingUtilities.invokeAndWait(window::restoreWindow);
        }
    }

    @Test
    void aWrongPasswordIsReportedAndTheWindowGoesOn() throws Exception {
        JediTermWidget widget = openTerminal(savedConnection("wrong"));
        waitFor(() -> widget.getTerminal().getScreenText().contains("连接失败"));
        assertFalse(widget.getTtyConnector() != null && widget.getTtyConnector().isConnected());
        assertTrue(window.isShowing());
    }

    @Test
    void fontsAreAppliedToOpenTerminals() throws Exception {
        JediTermWidget widget = openTerminal(savedConnection("wrong"));
        SwingUtilities.invokeAndWait(() -> App.getInstance().applyFonts("Monospaced", "Dialog", 21));
        assertEquals(21, widget.getTerminalPanel().getFont().getSize());
    }

    @Test
    void optionsAreSavedAtOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> menuItem(window.getContentPane(), "关闭后最小化到托盘").doClick());
        AppConfig next = new AppConfig(new File(App.getDataDir(), "config.properties"));
        next.load();
        assertEquals(App.getInstance().getAppConfig().isCloseToTray(), next.isCloseToTray());
        assertTrue(next.isCloseToTray());
    }
}
