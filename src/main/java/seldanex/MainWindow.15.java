package seldanex;

import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.menu.WebMenuBar;
import com.alee.laf.toolbar.ToolbarStyle;
import com.alee.laf.toolbar.WebToolBar;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Main application frame; it also receives terminal, connection and tab events through the
 * listener interfaces it implements.
 */
public class MainWindow
        extends JFrame implements TerminalActionProvider,
        seldanex.terminal.TerminalListener,
        seldanex.connection.ConnectionListener,
        seldanex.ui.tabs.TabListener {
    Random random = new Random();
    int fontSizeIndex = 1;
    JediTermWidget currentTerminal;
    JediTermWidget terminalWidget;
    int currentTab = 0;
    JButton toolButton;
    JToggleButton toggleButton;
    boolean busy = false;
    String hostName;
    public static String homeUrl;
    public static String downloadUrl;
    String appName = "FinalShell";
    int groupTab = 141;
    WebButton upgradeButton;
    String upgradeText = "升级专业版";


    /**
     * Builds the top toolbar: main-menu icon, connect/disconnect button, file-manager toggle, menu
     * bar, and a right-aligned panel with the home link and upgrade button.
     */
    WebToolBar createToolBar() {
        WebToolBar toolbar = new WebToolBar(WebToolBar.HORIZONTAL);
        toolbar.setOpaque(false);
        toolbar.setLayout(new layout.constraint.swing.ConstraintLayout("inset 0 0 0 0", "[][]", ""));
        toolbar.setUndecorated(true);
        toolbar.setBorder(null);
        toolbar.setMargin(2, 2, 2, 2);
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);
        toolbar.setToolbarStyle(ToolbarStyle.attached);
        toolbar.setTopBgColor(new Color(240, 240, 240));
        toolbar.setBorderColor(new Color(0xFF, 0xff, 0xff, 0xff));
        toolbar.setFloatable(false);
        WebButton b1 = IconButtons.createIconButton("\uf115");
        Color defaultColor = new Color(24, 131, 215);
        b1.setForeground(defaultColor);
        Color lightColor = new Color(224, 120, 50);
        b1.setSelectedForeground(lightColor);
        b1.setFont(Fonts.ICON_FONT);
        // Hover swaps the icon to the orange highlight, and leaving restores the blue default, so
        // the icon never stays highlighted.
        b1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                b1.setForeground(lightColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                b1.setForeground(defaultColor);
            }
        });
        b1.setFocusable(false);
        toolbar.add(b1);
        // The popup is bound to b1 as invoker, so b1's own empty action listener is not what opens
        // the menu.
        mainMenuPopup = new seldanex.ui.MenuPopup(this, seldanex.ui.MenuPopup.MAIN_MENU);
        mainMenuPopup.setInvoker(b1);
        mainMenuPopup.attachTo(b1);
        b1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });

        toolButton = createButton("断开");
        toolButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Session session = terminalWidget.getTtyConnector().getSession();
                // The button's label is its only state, so the text comparisons must match the
                // labels set below exactly.
                if (toolButton.getText().equals("断开")) {
                    // With no session, nothing happens and the label stays unchanged.
                    if (session != null) {
                        session.disconnect();
                        toolButton.setText("连接");
                    }

                } else if (toolButton.getText().equals("连接")) {
                    openConnection(terminalWidget,terminalWidget.getConnectConfig_cache().getHost(),false);
                    // The button is disabled as soon as the reconnect starts, and its label is
                    // flipped back to the disconnect text.
                    toolButton.setEnabled(false);
                    toolButton.setText("断开");
                }
            }
        });
        toggleButton = new JToggleButton("文件管理");
        toggleButton.setFocusable(false);
        toggleButton.setFocusPainted(false);
        toggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Until a terminal is assigned, the toggle changes only its own selected state.
                if (terminalWidget != null) {
                    terminalWidget.setShowFtpUI(toggleButton.isSelected());
                }
            }
        });
        createButton("传输");
        WebMenuBar menuBar = createMenuBar();
        toolbar.add(menuBar, "");
        WebToggleButton b2 = new WebToggleButton("侧边栏");
        b2.setRound(3);
        b2.setMargin(0);
        b2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.red), BorderFactory.createEmptyBorder(3, 6, 3, 6)));
        JPanel pright = new JPanel();

        pright.setLayout(new layout.constraint.swing.ConstraintLayout("inset 0 0 0 0,align right"));
        pright.setOpaque(false);
        // The open width constraint lets this panel take the remaining space, so its "align right"
        // pushes the link and upgrade button to the far edge.
        toolbar.add(pright, "width ::");
        WebButton button3 = createButton("shellvendor.example");
        button3.setUndecorated(true);
        button3.setForeground(new Color(120, 120, 120));
        button3.setSelectedForeground(new Color(120, 120, 120));
        button3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBrowser(homeUrl);
            }
        });
        // Spacer with a 5-pixel minimum between the home link and the upgrade button.
        pright.add(new JLabel(), "width 5::");
        upgradeButton = createButton(upgradeText);
        upgradeButton.setUndecorated(true);
        upgradeButton.setForeground(new Color(120, 120, 120));
        upgradeButton.setSelectedForeground(new Color(120, 120, 120));
        upgradeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new seldanex.ui.upgrade.UpgradeDialog(seldanex.MainWindow.this);
            }
        });
        return toolbar;
    }

}
