package seldanex;
import com.jcraft.jsch.Session;
import com.jediterm.ssh.jsch.JSchTtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import seldanex.ui.DetectDetail;
import seldanex.ui.HostDetect;
import seldanex.ui.ShellDetail;
import seldanex.ui.TabbedPanel;

public class MainWindow
    extends JFrame implements TerminalActionProvider,
    SshEvents.Listener,
    ActionHandler.Listener,
    TabbedPanel.TabListener {
    Random random = new Random();
    int fontSizeIndex = 1;
    JediTermWidget terminalWidget;
    JButton toolButton;
    JToggleButton toggleButton;

    int currentVersion = 240;
    boolean closing = false;
    String appName = "FinalShell";
    JComponent contentPanel;

    void showDetectPanel(HostDetect.HostDetectPanel detectDetailPanel) {
        contentPanel.removeAll();
        contentPanel.add(detectDetailPanel);
        // After removeAll and add, revalidate lays out the new child and repaint clears the area
        // the old one covered; all four panel methods share this sequence.
        contentPanel.doLayout();
        contentPanel.revalidate();
        contentPanel.updateUI();
        contentPanel.repaint();
    }

    void showDetectPanel(DetectDetail.DetectDetailPanel detectDetailPanel) {
        contentPanel.removeAll();
        contentPanel.add(detectDetailPanel);
        contentPanel.doLayout();
        contentPanel.revalidate();
        contentPanel.updateUI();
        contentPanel.repaint();
    }

    void showShellPanel(ShellDetail.ShellDetailPanel shellDetailPanel) {
        contentPanel.removeAll();
        contentPanel.add(shellDetailPanel);
        contentPanel.doLayout();
        contentPanel.revalidate();
        contentPanel.updateUI();
        contentPanel.repaint();
    }

    void clearDetailPanel() {
        contentPanel.removeAll();
        contentPanel.doLayout();
        contentPanel.revalidate();
        contentPanel.updateUI();
        contentPanel.repaint();
    }


    @Override
    public void onTabChanged(TabbedPanel.TabChangeEvent event) {
        TabbedPanel.TabWrap tabWrap = event.getTabWrap();
        JComponent component = tabWrap.getComponent();
        // the result of this check is not used
        component.getClass().equals(JediTermWidget.class);
    }

    /**
     * Syncs the tool button and FTP toggle with the current terminal's SSH session; with no
     * terminal or no open tabs both are disabled and reset.
     */
    void refreshConnectionState() {
        boolean connected = false;
        JSchTtyConnector connector = null;
        if (terminalWidget != null && tabbedPanel.getTabList().size() > 0) {
            // The widget's connector must be a JSchTtyConnector; any other type throws
            // ClassCastException here.
            connector = (JSchTtyConnector) terminalWidget.getTtyConnector();
            Session session = null;
            ConnectConfig connectConfig = null;
            if (connector != null) {
                session = connector.getSession();
                connectConfig = connector.getConnectConfig();
            }
            if (connector == null) {
                toolButton.setEnabled(false);
            } else if (session != null) {
                if (session.isConnected()) {
                    toolButton.setEnabled(true);
                    toolButton.setText("断开");
                } else if (session.isConnecting()) {
                    toolButton.setEnabled(false);
                    toolButton.setText("连接中");
                } else {
                    toolButton.setEnabled(true);
                    toolButton.setText("连接");
                }
            } else {
                // A connector without a session keeps the button enabled but leaves its label
                // unchanged.
                toolButton.setEnabled(true);
            }

            // The toggle mirrors whether the widget is showing its FTP view.
            toggleButton.setSelected(terminalWidget.isShowFtpUI());
            toggleButton.setEnabled(true);
        } else {
            toolButton.setEnabled(false);
            toolButton.setText("连接");
            toggleButton.setSelected(false);
            toggleButton.setEnabled(false);
        }
    }

    /**
     * The new panel takes the widget's monitor scanner, opens as a tab titled "unknow" and keeps a
     * handle to that tab.
     */
    public HostDetect.HostDetectPanel createDetectPanel(String address, JediTermWidget widget) {
        HostDetect.HostDetectPanel hostDetectPanel = new HostDetect.HostDetectPanel(address, widget
            .getMonitorScanner());
        hostDetectPanel.setWidget(widget);
        TabbedPanel.TabWrap tabWrap = tabbedPanel.addTab(hostDetectPanel, "unknow");
        hostDetectPanel.setTabWrap(tabWrap);
        hostDetectPanel.setMonitorScanner(widget.getMonitorScanner());
        return hostDetectPanel;
    }

}
