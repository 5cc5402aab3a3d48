package seldanex;

import com.jediterm.ssh.jsch.JSchShellTtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import com.jediterm.terminal.ui.TerminalSession;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JFrame;
import seldanex.ui.ConnectDialog;
import seldanex.ui.ShellDetailPanel;
import seldanex.ui.TabWrap;

public class MainWindow extends JFrame
        implements TerminalActionProvider, SshEvents.Listener, ActionHandler.Callback, ConnectDialog {
    Random random = new Random();
    JediTermWidget terminalWidget;
    JButton toolButton;
    String appName = "FinalShell";

    /**
     * Loads the config for configFilePath, starts an SSH session on the given widget when it can
     * open one, then refreshes its panels and tab title. The widget is used unconditionally from
     * here on, so callers pass a non-null one.
     */
    public void openConnection(JediTermWidget oldTermWidget, String configFilePath, boolean newTab) {
        String oldConnectConfigKey = "";
        ConnectConfig oldConnectConfig = null;
        // oldConnectConfig stays null when there is no widget or no cached config, so createNew
        // then counts the connection as changed.
        if (oldTermWidget != null) {
            oldConnectConfig = oldTermWidget.getConnectConfig_cache();
            if (oldConnectConfig != null) {
                oldConnectConfigKey = oldConnectConfig.getId();
            }
        }
        ConnectConfig connectConfig = App.getInstance().getConfigManager().loadConfig(oldTermWidget, configFilePath);
        oldTermWidget.requestFocus_panel();
        int charSet = SshConstants.fontSizeIndex;
        JSchShellTtyConnector ssh = new JSchShellTtyConnector(connectConfig.getHost(), connectConfig.getPort(), connectConfig.getUser(), connectConfig.getPassword(), connectConfig);
        TerminalSession session = oldTermWidget.createTerminalSession(ssh);
        if (oldTermWidget.canOpenSession()) {
            session = oldTermWidget.createTerminalSession(ssh);
            session.start(charSet);

        }
        if (newTab) {
            terminalWidget = oldTermWidget;
        }
        // Replaces the cached config; createNew still compares against the earlier copy held in
        // oldConnectConfig.
        oldTermWidget.setConnectConfig_cache(connectConfig);
        // a changed connection in an existing tab gets a fresh detail panel
        boolean createNew = !connectConfig.equals(oldConnectConfig) && !newTab;
        if (createNew) {
            // The previous panel is closed before the new one replaces it on the widget.
            ShellDetailPanel ftpOld = oldTermWidget.getShellDetailPanel();
            if (ftpOld != null) {
                ftpOld.close();
            }
            ShellDetailPanel ftp = new ShellDetailPanel(oldTermWidget);
            oldTermWidget.setShellDetailPanel(ftp);
            addShellDetailPanel(ftp);
        }
        // Created only once per widget; later connections reuse the existing monitor.
        if (oldTermWidget.getMonitorWidget() == null) {
            JediTermWidget monitorWidget = new JediTermWidget(new DefaultTabbedSettingsProvider());
            monitorWidget.setForMonitorOld(true);
            oldTermWidget.setMonitorWidget(monitorWidget);
        }

        TabWrap tabWrap = oldTermWidget.getTabWrap();
        tabWrap.setTabTitle(connectConfig.getName());
        tabWrap.refresh();
    }

}
