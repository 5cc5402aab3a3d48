package seldanex.ui.speedtest;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.MainWindow;
import seldanex.leftPanel.SpeedSampleEvent;
import seldanex.leftPanel.SpeedSampleListener;
import seldanex.ui.monitor.MonitorSnapshot;

public class SpeedTestWindow extends JFrame implements SpeedSampleListener {
  private static final long serialVersionUID = 2601625603594177002L;
  ConnectConfig connectConfig;
  MainWindow tabBar;
  SpeedTestPanel leftPanel;
  SpeedTestPanel activeTab;

  SpeedTester SshTerminalPanel;
  SpeedTester hoverBackground;

  boolean normalBorderColor = true;

  public SpeedTestWindow(final ConnectConfig connectConfig, final MainWindow mainWindow) {
    setIconImage(Toolkit.getDefaultToolkit().getImage("./img/logo.png"));
    this.connectConfig = connectConfig;
    this.tabBar = mainWindow;

    this.setTitle("测速 - " + connectConfig.getDisplayName());
    final JPanel contentPane = (JPanel) getContentPane();

    contentPane.setLayout(new MigLayout("insets 0 0 0 0"));

    leftPanel = new SpeedTestPanel(connectConfig, true);
    contentPane.add(leftPanel, "wrap");

    activeTab = new SpeedTestPanel(connectConfig, false);
    contentPane.add(activeTab, "wrap");

    pack();
    setLocationRelativeTo(mainWindow);

    setVisible(true);

    // Buttons are created and started on App.executor, not the event thread, after the window is
    // already visible.
    App.executor.execute(new Runnable() {
      @Override
      public void run() {
        initTabs();
      }
    });
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent evt) {
        App.executor.execute(new Runnable() {
          @Override
          public void run() {
            closeTabs();
          }
        });
      }
    });
  }

  void initTabs() {
    // 第一个tab
    SshTerminalPanel = new SpeedTester(connectConfig, true);
    SshTerminalPanel.bind(this);
    SshTerminalPanel.start();

    // 第2个tab, only started while the window is still open
    hoverBackground = new SpeedTester(connectConfig, false);
    hoverBackground.bind(this);
    // normalBorderColor is cleared by closeTabs, so if the window closed before this point the
    // second button is bound but never started; there is no lock, so a close racing this check can
    // still let it start after closeTabs ran.
    if (normalBorderColor) {
      hoverBackground.start();
    }
  }

  void closeTabs() {
    // Null checks cover a close that arrives before initTabs has created the buttons; a button
    // created afterwards is not stopped here.
    if (SshTerminalPanel != null) {
      SshTerminalPanel.stop();
    }
    if (hoverBackground != null) {
      hoverBackground.stop();
    }

    // Cleared after stopping so an initTabs still running on the executor skips starting the
    // second button.
    normalBorderColor = false;
  }

  void refresh() {
  }

  @Override
  public void sampleAdded(SpeedSampleEvent event) {
    // Dragging events feed the first button's data to the top bar, all others feed the second
    // button's data to the bottom bar.
    if (event.isDownload()) {
      final MonitorSnapshot monitorData = SshTerminalPanel.data();
      leftPanel.bind(monitorData);
    } else {
      final MonitorSnapshot monitorData = hoverBackground.data();
      activeTab.bind(monitorData);
    }
  }
}
