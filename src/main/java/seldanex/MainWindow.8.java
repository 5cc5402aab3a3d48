package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import seldanex.ui.FileTransfer;
import seldanex.ui.Sessions;
import seldanex.ui.ShellView;
import seldanex.ui.TabWrap;

public class MainWindow extends javax.swing.JFrame implements TerminalActionProvider, SshEvents.EventListener, seldanex.Actions.ActionHandler, TabWrap.ConnectDialog {



    Random random = new Random();

    int fontSizeIndex=1;
    JediTermWidget terminalWidget;
    int hoverBackground = 0;
    JButton toolButton;
    JToggleButton toggleButton;
    int currentVersion=240;
    boolean closing = false;

    String backupUpdateUrl;

    public static String homeUrl;
    String appName ="FinalShell";

    int defaultDivider=141;
    int bottomDividerSize=210;
    int minHeight2=210;

    int dividerHeight;
    JComponent tabComponent;

    @Override
    public void onTabChanged(TabWrap.TabEvent event) {
        // The work is queued on App.executor and then handed back to the Swing event thread, since
        // every step below reads or changes Swing components.
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                TabWrap.TabWrapper tabWrap = event.getTabWrap();
                tabComponent = tabWrap.getTabComponent();



                TabButton config = App.getConfig().getTabButton();
                // Exact class match: a subclass of these types matches no branch, so only the
                // toolbar refresh and onCreate run.
                if (tabComponent.getClass().equals(JediTermWidget.class)) {
                    tabPane.refresh();
                    if (tabManager.getTabs().size() > 0) {
                        // With no tabs open, the previous terminalWidget is kept.
                        terminalWidget = (JediTermWidget) tabComponent;
                    }

                    defaultDivider = config.getBackupUpdateUrl();


                    // The divider sits the configured amount above the bottom edge: a split height
                    // of 800 with 141 puts it at 659.
                    int h = splitPane.getHeight() - defaultDivider;
                   dividerHeight = h;

                    splitPane.setDividerLocation(h);

                    if (terminalWidget != null) {
                        ShellView.ShellDetailPanel shellDetailPanel = terminalWidget.getShellDetailPanel();
                        if (!terminalWidget.isShowFtpUI()) {
                            if (splitPane.getBottomComponent() != null) {
                               // Records the divider position before the bottom panel is removed.
                               dividerHeight = splitPane.getDividerLocation();
                                clearDetailPanel();
                            }
                        } else {
                            showShellPanel(shellDetailPanel);
                        }
                        shellDetailPanel.refreshView();
                    }

                    refreshConnectionState();
                } else if (tabComponent.getClass().equals(FileTransfer.FtpTransfer.class)) {
                    bottomDividerSize = config.getHomeUrl();
                    int h = splitPane.getHeight() - bottomDividerSize;

                    splitPane.setDividerLocation(h);

                    tabPane2 = (FileTransfer.FtpTransfer) tabComponent;
                    tabPane.initTabs();
                    // Cleared so that later calls do not act on the terminal from an earlier tab.
                    terminalWidget = null;

                    clearDetailPanel();
                    showShellPanel(tabPane2.getShellDetailPanel());

                    refreshConnectionState();
                } else if (tabComponent.getClass().equals(Sessions.SessionManager.class)) {
                    minHeight2 = config.getDividerHeight();
                    int h = splitPane.getHeight() - minHeight2;
                    splitPane.setDividerLocation(h);

                    sessionManager = (Sessions.SessionManager) tabComponent;
                    tabPane.refresh();
                    terminalWidget = null;

                    clearDetailPanel();
                    showShellPanel(sessionManager.getShellDetailPanel());
                    refreshConnectionState();
                }

                // Runs for every tab type, including ones that no branch matched.
                refreshToolbar();
                onCreate();


            }
        });
            }
        });



    }


}
