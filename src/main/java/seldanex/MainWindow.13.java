package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Color;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import seldanex.ui.Dialogs.ConnectDialog;
import seldanex.ui.Layouts.SplitPane;
import seldanex.ui.Tabs.TabManager;
import seldanex.ui.Tabs.TabOwner;
import seldanex.ui.Tabs.TabWrap;
import seldanex.ui.Terminals.SshTerminalPanel;

public class MainWindow extends JFrame implements TerminalActionProvider, SshEvents.SshEventListener, Actions.ActionHandler, TabOwner {
    JediTermWidget terminalWidget;
    String currentTitle;
    String appName = "FinalShell";
    JButton toolButton;
    JPanel bgPanel;
    JPanel contentPanel;
    JComponent currentTab;
    boolean windowActive = false;


    public void onActivated() {
        windowActive = true;


        // The exact class comparison means a subclass of JediTermWidget does not match, so only
        // plain widgets open in the split pane.
        if (currentTab != null && currentTab.getClass().equals(JediTermWidget.class)) {

            JediTermWidget wgt = (JediTermWidget) currentTab;
            // The split pane is created once, on the first activation with a terminal tab, and
            // reused afterwards.
            if (splitPane == null) {
                splitPane = new SplitPane(this);
            }


            splitPane.openConnection(wgt);
        }


    }

    public void onDeactivated() {
        windowActive = false;

        tabManager.showShellPanel(currentTab);
        splitPane.clearDetailPanel();

    }

    /**
     * Call again whenever the configured auto-run flag changes.
     */
    public void syncAutoRun() {

        boolean autoRun = App.getInstance().getConfig().getAutoRun();

        UiSettings.setAutoRun(autoRun);

    }

    void refreshTheme() {
        popup = App.getInstance().getTheme().getPopupMenu();


        Color bgColor = popup.getBackground();
        bgColor = UiSettings.adjustColor(bgColor);


        bgPanel.setOpaque(false);
        contentPanel.repaint();

        // Re-theme every open tab according to its component type
        ArrayList<TabWrap> tabList = tabManager.getTabs();
        for (TabWrap tabWrap : tabList) {
            JComponent component = tabWrap.getComponent();
            // Exact class matches apply here too; a subclass of any of these types is skipped and
            // keeps its old theme.
            if (component.getClass().equals(JediTermWidget.class)) {
                JediTermWidget wg = (JediTermWidget) component;
                wg.updateTheme();
            } else if (component.getClass().equals(SshTerminalPanel.class)) {
                SshTerminalPanel hostDetectPanel = (SshTerminalPanel) component;
                hostDetectPanel.refreshTheme();
            } else if (component.getClass().equals(ConnectDialog.class)) {
                ConnectDialog hostDetectPanel = (ConnectDialog) component;
                hostDetectPanel.refreshTheme();
            }
        }

        tabManager.clearDetailPanel();


    }

    /**
     * configId must not be null, since equals is called on it.
     */
    public void updateTabsForConfig(final String configId) {


        ArrayList<TabWrap> tabList = tabManager.getTabs();
        for (TabWrap tabWrap : tabList) {
            JComponent component = tabWrap.getComponent();
            if (component.getClass().equals(JediTermWidget.class)) {
                JediTermWidget wg = (JediTermWidget) component;

                // The cached config does not depend on the tab being checked; each plain terminal
                // tab gets its component replaced by the panel of the config found for its widget.
                ConnectConfig config_cache = SshSession.getConnectConfig_cache();
                if (configId.equals(config_cache.getId())) {

                    ConnectConfig config_cache_new = App.getInstance().getConfigs().findByWidget(wg);

                    // The swapped-in panel is re-themed so it matches the current theme.
                    tabWrap.setComponent(config_cache_new.getPanel());
                    tabWrap.refreshTheme();
                }

            }
        }

    }

    public TabManager getTabManager() {
        return tabManager;
    }

}
