package seldanex;

import com.alee.laf.button.WebButton;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JFrame;
import seldanex.ui.MainPanel;
import seldanex.ui.TabWrap;

/**
 * This one frame is the listener for terminal actions, SSH session events, toolbar clicks and tab
 * events, so all four interfaces must stay implemented here.
 */
public class MainWindow extends JFrame implements TerminalActionProvider, SshSession.SshEvents, ToolBar.ToolBarListener, TabWrap.TabListener {
    Random random = new Random();
    JButton toolButton;
    String updateUrl;
    String backupUpdateUrl;
    public static String homeUrl;
    String domain;
    String appName = "FinalShell";
    boolean upgradeChecked = false;
    WebButton upgradeButton;
    String upgradeText = "\u5347\u7ea7\u4e13\u4e1a\u7248";
    String proText = "\u4e13\u4e1a\u7248";
    MainPanel.Content panel;
    boolean closing = false;
    File configFile;
    BufferedImage icon;

    MainWindow() {
        this.domain = "vendor.example";
        // The field is static, so each new window overwrites the value every instance sees. It is
        // built from domain, which must be assigned first.
        MainWindow.homeUrl = "http://www." + this.domain + "/";
        // Locations of the update descriptor
        this.updateUrl = "https://raw.githubusercontent.com/example-user/example-repo/master/finalshellupdate.properties";
        this.backupUpdateUrl = "http://www.vendor.example/finalshellupdate.properties";
    }

    public void createSplitPane() {
        WindowLayout.build(this);
    }
}
