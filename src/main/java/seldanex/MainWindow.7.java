package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import seldanex.ui.MonitorScanners;
import seldanex.ui.ShellDetail;
import seldanex.ui.SshTerminal;
import seldanex.ui.TabWrap;

public class MainWindow extends JFrame implements
        TerminalActionProvider, SshEvents.SshStateListener, ActionHandler.ConnectListener, TabWrap.ConnectDialog {
    Random random = new Random();

    JediTermWidget terminalWidget;
    JButton button;
    int currentVersion = 240;
    boolean debugMode = false;
    String appName = "FinalShell";
    JComponent currentTab2;

    /**
     * Releases what the closed tab held: its terminal, monitor scanners, monitor widget and detail
     * panel.
     */
    @Override
    public void onTabClosed(TabWrap.TabCloseEvent event) {

        TabWrap.Tab tabWrap = event.getTabManager();
        JComponent component = tabWrap.getCurrentTab();
        // Exact class comparison, so subclasses of either type match neither branch and only get
        // the final detail-panel clear.
        if (component.getClass().equals(JediTermWidget.class)) {
            JediTermWidget closeWidget = (JediTermWidget) component;
            if (closeWidget != null) {
                closeWidget.close();
                MonitorScanners.ScannerType scanner = closeWidget.getMonitorScanner();

                if (scanner != null) {
                    scanner.stop();
                    AppLog.info("\u505c\u6b62scanner ");
                }
                MonitorScanners.ShellScannerType scannerold = closeWidget.getMonitorScannerShell();

                if (scannerold != null) {
                    scannerold.stop();
                    AppLog.info("\u505c\u6b62scannerold ");
                }
                // The attached monitor widget is closed, its shell scanner stopped and its panel
                // unregistered from SessionManager.
                JediTermWidget monitorWidget = closeWidget.getMonitorWidget();

                if (monitorWidget != null) {
                    monitorWidget.close();
                    monitorWidget.getMonitorScannerShell().stop();
                    SessionManager.removePanel(monitorWidget.getTerminalPanel());
                }
                ShellDetail.ShellDetailPanel shellDetailPanel = closeWidget.getShellDetailPanel();
                if (shellDetailPanel != null) {
                    shellDetailPanel.clear();
                }
                // Connection state is refreshed only when the closed widget is the active one.
                if (closeWidget.equals(terminalWidget)) {
                    refreshConnectionState();
                }
            }
        } else if (component.getClass().equals(SshTerminal.SshTerminalPanel.class)) {
            SshTerminal.SshTerminalPanel dpanel = (SshTerminal.SshTerminalPanel) component;
            dpanel.clearDetailPanel();
        }
        int size = tabPanelWrap.getTabManager().size();
        // no tabs left: drop references to the last active tab
        if (size == 0) {
            terminalWidget = null;
            currentTab = null;
            currentTab2 = null;
            currentPanel = null;
        }
        // Runs for every closed tab, whatever its type.
        clearDetailPanel();
    }

}
