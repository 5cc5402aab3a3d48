package seldanex;

import com.alee.laf.button.WebButton;
import com.jediterm.ssh.jsch.JSchShellTtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import com.jediterm.terminal.ui.TerminalSession;
import java.awt.Component;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import seldanex.ui.FullScreenUi;
import seldanex.ui.MonitorUi;
import seldanex.ui.TabWrap;

public class MainWindow extends JFrame implements TerminalActionProvider, SshEvents.ProListener, ActionHandler.Listener, TabWrap.ConnectDialog {


    Random random = new Random();
    JediTermWidget currentTerminal;





    JediTermWidget terminalWidget;
    JButton toolButton;

    String appName = "FinalShell";

    public static int globalCounter;

    int dividerHeight;


    JPanel bgPanel;
    JSplitPane mainSplitPane;

    JComponent currentTab2;

    public JComponent getCurrentTab2() {
        return currentTab2;
    }

    public void setCurrentTab2(JComponent currentComponent) {
        this.currentTab2 = currentComponent;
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
        monitorWidget.setMainWindow(null);
        monitorWidget.setNextProvider(null);
        monitorWidget.getTerminal().clearScreen();
        var config = widget.getConnectConfig_cache();

        JComponent component = monitorWidget.getTerminalPanel();

        // The panel is wrapped and added only once, so calling this again for the same widget does
        // not add a duplicate tab.
        if (!TerminalTabs.contains(component)) {
            JComponent wrap = TerminalTabs.wrap(config.name(),
                    component);

            TerminalTabs.add((Component) wrap);


        }

        monitorWidget.canOpenSession();
        if (monitorWidget.canOpenSession()) {
            // The monitor shares the main widget's SSH session, so it does not open a second
            // login; the host, port and credentials below still go to the new connector.
            monitorWidget.setSessionForReuse(widget.getTtyConnector().getSession());
            JSchShellTtyConnector shellTtyConnector = new JSchShellTtyConnector(config.host(), config.port(), config.user(), config.password(), config);
            TerminalSession terminalSession = monitorWidget
                    .createTerminalSession(shellTtyConnector);
            // wait for the main connection before starting the reused session
            for (int i = 0; i < 1000; i++) {
                // Polls at most 1000 times, 60 ms apart, so about 60 seconds; after that the
                // session is started even if the main connector never reported connected.
                if (widget.getTtyConnector().isConnected()) {
                    break;
                }
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace and polling goes on.
                    e.printStackTrace();
                }

            }

            terminalSession.start(-1);

            return;
        }

    }


    /**
     * Button label while pro is off; setPro swaps it with proText.
     */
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


    @Override
    public void setPro(boolean pro) {
        // monitorPanel and upgradeButton must already be set, since both are dereferenced without
        // null checks.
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

    @Override
    public boolean isPro() {
        return proEnabled;
    }

    public MonitorUi.MonitorPanel getMonitorPanel() {
        return monitorPanel;
    }

    public void setMonitorPanel(MonitorUi.MonitorPanel monitorPanel) {
        this.monitorPanel = monitorPanel;
    }


    @Override
    public void onTabAdded(TabWrap.TabEvent evt) {

    }

    @Override
    public void onTabRemoved(TabWrap.TabEvent evt) {

    }

    public FullScreenUi.FullScreenDialog getFullScreenDialog() {
        return fullScreenDialog;
    }

    public void setFullScreenDialog(FullScreenUi.FullScreenDialog fullScreenDialog) {
        this.fullScreenDialog = fullScreenDialog;
    }
}
