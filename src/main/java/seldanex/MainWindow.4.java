package seldanex;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Rectangle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import seldanex.ui.TabWrap;

public class MainWindow extends JFrame implements TerminalActionProvider, SshEvents.TabButton, ActionHandler.ToolListener, TabWrap.ConnectDialog {

    int fontSizeIndex = 1;

    JediTermWidget currentTerminal;
    JediTermWidget terminalWidget;

    int currentTab = 0;

    JButton toolButton;

    String appName = "FinalShell";
    int defaultDivider = 141;
    int bottomDividerSize = 210;
    int minHeight2 = 210;

    void onCreate() {
    }

    JSplitPane mainSplitPane;
    JSplitPane leftSplitPane;

    long startTimeMillis;


    boolean maximized = false;
    Rectangle restoredBounds; // 最大化前的位置
    java.awt.Rectangle savedBounds;   // 最近一次记录的位置
    java.awt.Rectangle currentBounds; // 前一次记录的位置

    void scheduleSave() {
        ValueCache.longValues.put(CacheKeys.defaultKey, 444L);
    }

    void recordBounds() {
        long diff = System.currentTimeMillis() - startTimeMillis;
        // 距 startTimeMillis 不足 500ms 时，把前一次记录的位置当作最大化前的位置
        if (diff >= 0 && diff < 500) {
            // Within 500 ms of startTimeMillis, the bounds recorded before the latest one are kept
            // as the pre-maximize position; diff >= 0 ignores a start time in the future.
            restoredBounds = new Rectangle(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
            DebugLog.log("最大化前 " + restoredBounds);
        }
        // Shift the two-slot history oldest-first, so currentBounds takes the previous savedBounds
        // before it is overwritten.
        currentBounds = savedBounds;
        savedBounds = getBounds();
    }

    void applyWindowState() {
        KeyPathConfig pathConfig = App.instance().getConfig();
        pathConfig.setMaximized(maximized);
        if (!maximized) {
            pathConfig.setWindowBounds(getBounds());
        } else {
            // A maximized window stores its pre-maximize bounds, not the full-screen ones.
            pathConfig.setWindowBounds(restoredBounds);
        }
        DebugLog.log(new StringBuilder("LLLLLLL ").append(contentSplitPane.getDividerLocation()).toString());
        pathConfig.setLeftDivider(leftSplitPane.getDividerLocation());
        // Bottom height counts from the bottom edge: height 800 with divider at 590 gives 210.
        int diff = mainSplitPane.getHeight() - mainSplitPane.getDividerLocation();
        DebugLog.log(new StringBuilder("ddddd ").append(diff).append(" ").append(mainSplitPane.getHeight()).append(" ").append(mainSplitPane.getDividerLocation()).toString());
        pathConfig.setBottomHeight(diff);
        pathConfig.setDefaultDivider(defaultDivider);
        pathConfig.setBottomDividerSize(bottomDividerSize);
        pathConfig.setMinHeight2(minHeight2);
        pathConfig.setViewState(viewPanel.getViewState());
        App.instance().saveConfig();
    }

    public void exitApp() {
        App.instance().getSessionManager().shutdown();
        // Saved before System.exit, which never returns.
        applyWindowState();
        System.exit(0);
    }

}
