package seldanex;

import com.alee.laf.button.WebButton;
import com.google.common.base.Predicate;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.TtyConnectorWaitFor;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalAction;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import seldanex.Actions.ActionHandler;
import seldanex.Terminals.SshTerminalPanel;
import seldanex.ui.ConnectDialog;
import seldanex.ui.FileChooserDialog;
import seldanex.ui.Monitors.Scanner;
import seldanex.ui.ShellPanels.ShellDetailPanel;
import seldanex.ui.Tabs.TabWrap;

public class MainWindow extends JFrame implements TerminalActionProvider,SshEvents.SessionListener,ActionHandler,  TabWrap {

	private static final Map<String, ImageIcon> iconCache = new HashMap<>();
	Random random = new Random();
	
	int fontSizeIndex = 1;
	JediTermWidget currentTerminal;
	JediTermWidget terminalWidget;

	int currentTab = 0;
	JButton toolButton;

	boolean closing = false;
	String hostName;
	public static String homeUrl;
	String appName = "FinalShell";

	int bottomDividerSize = 210;
	public static int dividerLocation;



	@Override
	public List<TerminalAction> getActions() {
		return null;
	}

	@Override
	public TerminalActionProvider getNextProvider() {
		return null;
	}

	@Override
	public void setNextProvider(TerminalActionProvider terminalActionProvider) {

	}


	public FileChooserDialog getDialog() {
		return dialog;
	}

	public void setDialog(FileChooserDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onSessionEvent(SshEvents.SessionEvent event) {

		System.out.println("MainWindow onSessionEvent " + event.getType());

		refreshConnectionState();

		// The connection state is refreshed before any type is handled, so it runs for every
		// event, including closed and unknown types.
		int type = event.getType();
		JediTermWidget wgt = event.getSession().getWidget();
		
		ConnectConfig config = wgt.getConnectConfig_cache();
		wgt.updateData();
		
		if (type == SshEvents.SessionEvent.TYPE_CONNECTED) {
			ShellDetailPanel shellDetailPanel = wgt.getShellDetailPanel();
			// Without a detail panel nothing is opened and the scanner is not started.
			if (shellDetailPanel == null) return;
			shellDetailPanel.getTerminal().openConnection(config);
			
			Scanner scanner = wgt.getMonitorScanner();
			scanner.startScan();

			//异步处理
			App.executor.execute(new Runnable() {
				public void run() {
					MainWindow.this.prepareMonitor(wgt);
					wgt.getMonitorWidget().setMonitorScanner(wgt.getMonitorScanner());
					wgt.getMonitorWidget().getMonitorScannerShell().start(wgt.getMonitorScanner());
				}
			});


			//异步处理
			App.executor.execute(new Runnable() {
				public void run() {
					SshTerminalPanel.openConnection(config.getHost(), event.getSession());
				}
			});

		} else if (type == SshEvents.SessionEvent.TYPE_SCANNER_RESET) {

			App.executor.execute(new Runnable() {
				public void run() {

					Scanner scanner = wgt.getMonitorScanner();
					if (scanner != null) {
						scanner.stop();
						SystemUtil.openBrowser("停止scanner ");
					}

					// The new scanner is stored on the widget before it starts, replacing the
					// stopped one. A missing old scanner is simply skipped.
					Scanner scannerNew = new Scanner(wgt);

					wgt.setMonitorScanner(scannerNew);

					scannerNew.start();

				}
			});

		} else if (type == SshEvents.SessionEvent.TYPE_CLOSED) {
			
		}
		
		
	}


	WebButton createButton(String text) {
		WebButton button = new WebButton(text);
		// Zero margin, and not focusable, so clicking the button does not take keyboard focus.
		button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusPainted(false);
        button.setFocusable(false);
		return button;
	}

	public ImageIcon getIcon(String path) {
		return loadIcon(getClass(), path);
	}
	
	/**
	 * Icons are cached per class name and path, so each resource is loaded only once and the same
	 * ImageIcon instance is returned afterwards. The static map is shared by every window.
	 */
	public ImageIcon loadIcon(Class nearClass, String path) {
		String key = nearClass.getCanonicalName()+":"+path;
		if (!iconCache.containsKey(key)) {
			// The leading slash makes the path absolute from the classpath root, so "img/a.png" is
			// looked up as "/img/a.png" whatever package nearClass is in.
			iconCache.put(key, new ImageIcon(nearClass.getResource("/" + path)));
		}

		return iconCache.get(key);
	}
	

	
	/**
	 * Each call creates its own single-thread executor, and the termination callback always
	 * reports true.
	 */
	protected void waitForTermination(TtyConnector ttyConnector,JediTermWidget widget) {
		new TtyConnectorWaitFor(ttyConnector, Executors.newSingleThreadExecutor()).setTerminationCallback(new Predicate() {
			
			public boolean isTerminated(Integer integer) {
				return true;
				
			}

			@Override
			public boolean apply(Object o) {
				return isTerminated((Integer) o);
			}
		});
	}
	
	
	
	
	
	private class ValidationResult extends ConnectDialog {
		private JLabel label;

		public ValidationResult(String description) {
			super(new FlowLayout());

			setMinimumSize(new Dimension(80, 80));
			setPreferredSize(new Dimension(150, 150));
			setBackground(Color.white);
			setBorder(BorderFactory.createLineBorder(Color.lightGray));

			label = new JLabel(description);
			label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			add(label);
		}
	}

}
