package seldanex.ui.filetree2;
import com.jediterm.terminal.model.JediTerminal;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

import seldanex.App;
import seldanex.AppLog;
import seldanex.Theme;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.ftp.FtpFileTree;
import seldanex.ftp.FtpView;

public class RemoteFilePanel extends JPanel implements FtpView {


    JPanel leftPanel;

    JPanel topPanel;

    JTextField activeTab;

    boolean busy = false;

    /**
     * Ignored while busy is set, so a second call cannot replace connectConfig or fileTree under a
     * running connect.
     */
    public void connect(ConnectConfig connectConfig) {
        if (busy) {
            return;
        }
        this.connectConfig = connectConfig;

        // A new tree is created on every connect; the background task below uses this instance.
        this.fileTree = new FtpFileTree();

        // 启动一个后台线程去连接ftp

        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fileTree.connect(connectConfig, true);
                    // Tabs are refreshed only if busy was set meanwhile; this method never sets it
                    // itself.
                    if (busy) {
                        refreshTabs();
                    }
                    AppLog.info("ftp连接成功 " );
                    sshTerminalPanel.bind(fileTree);
                    // 获取家目录
                    String homePath = fileTree.getHomePath();
                    // The home path goes to the terminal first, so the path it reports next is
                    // opened after it knows the home directory.
                    JediTerminal term = terminal.getTerminal();
                    term.onFtpParsedHomePath(homePath);
                    String currentPath = term.getCurrentPath();
                    AppLog.info("ftp跳转2 " + currentPath);
                    openPath(currentPath, false, false);
                }catch (Exception e) {
                    // A failed connect is only printed, and no tree is opened.
                    e.printStackTrace();
                }
            }
        });



    }

    ArrayList<String> pathHistory = new ArrayList<>();

    String currentPath;

    public void navigateTo(String address) {
        currentPath = address;
        activeTab.setText(address);
        activeTab.setCaretPosition(activeTab.getDocument().getLength());
        String lastAddress = null;
        if(pathHistory.size() > 0) {
            lastAddress = pathHistory.get(pathHistory.size() - 1);
        }
        // Only consecutive duplicates are dropped: navigating a, b, a stores all three.
        if(!address.equals(lastAddress)) {
            pathHistory.add(address);
        }

    }




    JediTermWidget terminal;


    public void applyTheme() {
        Theme theme = App.getConfig().getThemeManager().getCurrentTheme();
        Color bgColor = theme.getBackground();
        theme.refresh();
        // The adjusted bgColor is computed but never applied here.
        bgColor = FileUtil.adjust(bgColor);
        BorderFactory.createMatteBorder(
                2, 0, 0, 0, theme.getBackground()
        );

        Color c2 = new Color(200,200,200);

        selected.setForeground(new Color(120,120,120));
        statusLabel.setForeground(c2);
        activeTab.setForeground(c2);
    }



}
