package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import seldanex.ui.ConnectUi;
import seldanex.ui.MonitorPanel;
import seldanex.ui.MonitorWidget;
import seldanex.ui.SystemMonitor;

public class MainWindow extends JFrame implements TerminalActionProvider, SshEvents.Listener, Actions.ActionHandler, ConnectUi.ConnectDialog {
    JediTermWidget terminalWidget;
    JButton toolButton;
    JToggleButton toggleButton;
    int lastIndex = -1;
    String appName = "FinalShell";
    JediTermWidget lastMonitorWidget = null;
    JComponent currentTab2;

    // Shows the monitor data that belongs to the currently selected tab.
    public void refreshMonitor() {
        if (currentTab2 == null)
            tabManager.showDetectPanel(detectPanelName);
        else if (currentTab2.getClass().equals(JediTermWidget.class)) {
            if (terminalWidget != null) {
                SystemMonitor.Scanner scanner = terminalWidget.getMonitorScanner();
                if (scanner != null) {
                    SystemMonitor.Snapshot monitorData = scanner.getSnapshot();
                    tabManager.showDetectPanel(monitorData);
                } else tabManager.showDetectPanel(detectPanelName);
            } else {
                tabManager.showDetectPanel(detectPanelName);
            }
        } else if (currentTab2.getClass().equals(MonitorPanel.View.class)) {
            SystemMonitor.Snapshot monitorData = SnapshotSource.currentSnapshot();
            tabManager.showDetectPanel(monitorData);
            tabManager.initWindow();
        } else if (currentTab2.getClass().equals(MonitorWidget.Handler.class)) {
            JediTermWidget wgt = SessionRegistry.activeWidget();
            SystemMonitor.Scanner scanner = wgt.getMonitorScanner();
            // Shows data only when a scanner exists and the widget's protocol equals the default
            // connect type; otherwise the panel is left unchanged.
            if (scanner != null && wgt.getConnectConfig_cache().getProtocol().equals(SessionRegistry.defaultConnectType())) {
                SystemMonitor.Snapshot monitorData = scanner.getSnapshot();
                tabManager.showDetectPanel(monitorData);
            }
        }
    }

    // Refreshes the monitor panel when the monitored widget changed or its data is at least a second old and not yet shown.
    void updateMonitor() {
        if (terminalWidget != null) {
            JediTermWidget monitorWidget = terminalWidget.getMonitorWidget();
            SystemMonitor.Scanner scanner = monitorWidget.getMonitorScanner();
            if (scanner != null) {
                SystemMonitor.Snapshot monitorData = scanner.getSnapshot();
                boolean update = false;
                // lastMonitorWidget starts as null, so the first call that finds a scanner always
                // updates.
                if (!monitorWidget.equals(lastMonitorWidget)) {
                    update = true;
                }
                // The age threshold is 1000 ms: a snapshot updated 800 ms ago waits, while one
                // updated 1000 ms ago is shown.
                if (!monitorData.shown&& (System.currentTimeMillis() - monitorData.lastUpdated >= 1*1000)) {
                    update = true;
                }
                if (update) {
                    tabManager.showDetectPanel(monitorData);
                    // Marking the snapshot shown and remembering the widget keeps later calls from
                    // redrawing the same data for the same widget.
                    monitorData.shown = true;
                    lastMonitorWidget = monitorWidget;
                }
            }
        }


    }
}
