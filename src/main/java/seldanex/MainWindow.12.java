package seldanex;

import com.alee.laf.menu.MenuBarStyle;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuBar;
import com.alee.laf.menu.WebMenuItem;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import seldanex.ui.color.dialog.ColorDialog;
import seldanex.ui.ConnectDialog;
import seldanex.ui.font.FontDialog;
import seldanex.ui.shortcut.dialog.ShortcutDialog;
import seldanex.update.UpdateDialog;

public class MainWindow extends JFrame implements TerminalActionProvider, SshEvents.TerminalListener, ActionHandler.ActionCallback, ConnectDialog {
    String appName = "FinalShell";
    JediTermWidget currentTerminal;
    Random random = new Random();
    public static String homeUrl;
    public static String downloadUrl;
    int currentVersion = 240;
    int fontSizeIndex = 1;
    int minWidth = 800;
    int minHeight = 690;
    String pendingTitle;
    int defaultDivider = 141;
    JediTermWidget terminalWidget;
    JPanel mainPanel;
    JButton toolButton;
    JToggleButton toggleButton;

    /**
     * Builds the menu bar with File, Options and Help menus. Every handler is wired here, so the
     * bar must be built after the settings in App are loaded, because the check box items read
     * their start state from them.
     */
    WebMenuBar createMenuBar() {
        WebMenuBar menuBar = new WebMenuBar();
        menuBar.setMenuBarStyle(MenuBarStyle.standalone);
        menuBar.setMargin(new Insets(0, 0, 0, 0));
        WebMenu menuFile = new WebMenu("文件");
        menuBar.add(menuFile);

        WebMenuItem mItemNew = new WebMenuItem("退出");
        menuFile.add(mItemNew);
        mItemNew.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exitApp();
            }
        });

        // Built but not attached to the menu bar.
        WebMenu menuFile2 = new WebMenu("菜单");

        WebMenuItem mItemNew2 = new WebMenuItem("全局设置");
        menuFile2.add(mItemNew2);

        menuFile2.addSeparator();

        WebMenuItem mItemOpen2 = new WebMenuItem("连接属性");
        menuFile2.add(mItemOpen2);

        menuFile2.addSeparator();

        WebMenuItem menuFile4 = new WebMenuItem("主机秘钥");
        menuFile2.add(menuFile4);

        WebMenuItem menuFile5 = new WebMenuItem("用户秘钥");
        menuFile2.add(menuFile5);

        menuFile2.addSeparator();


        WebMenuItem menuFile6 = new WebMenuItem("快速命令");
        menuFile2.add(menuFile6);

        // Built but not attached to the menu bar.
        WebMenu viewMenu = new WebMenu("查看");


        JMenuItem fullscreen = new JMenuItem("全屏");
        viewMenu.add(fullscreen);
        fullscreen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onActivated();
            }
        });

        WebMenu optionMenu = new WebMenu("选项");
        menuBar.add(optionMenu);

        JMenuItem menu_hostKey = new JMenuItem("快捷键...");
        optionMenu.add(menu_hostKey);
        menu_hostKey.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A dialog that is still showing is reused: it is centred on this window again and
                // brought forward. In every other case, including the first click, a new dialog is
                // built and stored in the field.
                if (shortcutDialog != null && shortcutDialog.isVisible()) {
                    shortcutDialog.setLocationRelativeTo(MainWindow.this);
                    shortcutDialog.setVisible(true);
                    shortcutDialog.requestFocus();
                } else {
                    shortcutDialog = new ShortcutDialog(MainWindow.this);
                }
            }
        });


        optionMenu.addSeparator();


        JMenuItem peise = new JMenuItem("配色...");
        optionMenu.add(peise);
        peise.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same reuse rule as the shortcut dialog: only a visible instance is brought
                // forward, otherwise a new one is built.
                if (colorDialog != null && colorDialog.isVisible()) {
                    colorDialog.setLocationRelativeTo(MainWindow.this);
                    colorDialog.setVisible(true);
                    colorDialog.requestFocus();
                } else {
                    colorDialog = new ColorDialog(MainWindow.this);
                }
            }
        });
        JMenuItem fontMenu = new JMenuItem("字体...");
        optionMenu.add(fontMenu);
        fontMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same reuse rule as the other option dialogs.
                if (fontDialog != null && fontDialog.isVisible()) {
                    fontDialog.setLocationRelativeTo(MainWindow.this);
                    fontDialog.setVisible(true);
                    fontDialog.requestFocus();
                } else {
                    fontDialog = new FontDialog(MainWindow.this);
                }
            }
        });

        optionMenu.addSeparator();

        // The tick mark comes from the stored setting at build time. Later changes to the setting
        // from elsewhere do not update this item.
        JCheckBoxMenuItem commandPromot = new JCheckBoxMenuItem("终端自动命令提示",
                App.getInstance().getSettings().isCommandPrompt());
        optionMenu.add(commandPromot);
        commandPromot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean b = commandPromot.isSelected();
                // Each toggle writes the setting and saves at once, so a change survives even if
                // the app is closed without another save.
                App.getInstance().getSettings().setCommandPrompt(b);
                App.getInstance().save();
            }
        });

        optionMenu.addSeparator();

        JCheckBoxMenuItem autoSelect = new JCheckBoxMenuItem("自动选中标签",
                App.getInstance().getSettings().isAutoSelectTab());
        optionMenu.add(autoSelect);
        autoSelect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same pattern: store the new state, then save.
                boolean b = autoSelect.isSelected();
                App.getInstance().getSettings().setAutoSelectTab(b);
                App.getInstance().save();
            }
        });

        optionMenu.addSeparator();

        JCheckBoxMenuItem autoStart = new JCheckBoxMenuItem("开机启动",
                App.getInstance().getSettings().isAutoStart());
        optionMenu.add(autoStart);
        autoStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean autoRun = autoStart.isSelected();
                App.getInstance().getSettings().setAutoStart(autoRun);
                App.getInstance().save();
                // Runs only after the new value is stored and saved, so it sees the setting the
                // user just chose.
                applyAutoStart();
            }
        });


        // Unlike the items above it, this one has no separator before it and sits in the same
        // group as auto start.
        JCheckBoxMenuItem closeToTray = new JCheckBoxMenuItem("关闭后最小化到托盘",
                App.getInstance().getSettings().isCloseToTray());
        optionMenu.add(closeToTray);
        closeToTray.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean toTray = closeToTray.isSelected();
                App.getInstance().getSettings().setCloseToTray(toTray);
                App.getInstance().save();
            }
        });


        WebMenu helpMenu = new WebMenu("帮助");
        menuBar.add(helpMenu);

        JMenuItem menu_about = new JMenuItem("关于");
        helpMenu.add(menu_about);
        menu_about.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBrowser(homeUrl + "?from=about");
            }
        });

        JMenuItem menu_update;

        // The update dialog is built once, together with the menu bar, and the same instance is
        // shown on every click, unlike the option dialogs.
        updateDialog = new UpdateDialog(this);
        menu_update = new JMenuItem("更新...");
        helpMenu.add(menu_update);
        menu_update.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Recentre on each open, since the main window may have moved since the dialog was
                // built.
                updateDialog.setLocationRelativeTo(MainWindow.this);
                updateDialog.setVisible(true);
                updateDialog.requestFocus();
            }
        });

        return menuBar;
    }

}
