package seldanex.ui.hostscan;

import com.alee.laf.button.WebButton;
import com.alee.laf.text.WebTextField;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.Platform;
import seldanex.RecentList;

import seldanex.ui.DropdownToggle;
import seldanex.ui.FieldStyles;
import seldanex.ui.RecentItem;
import seldanex.ui.components.IconLabel;
import seldanex.ui.host.HostPanel;
import seldanex.ui.tabs.TabBar;
import seldanex.ui.tabs.TabContent;

public class AddressBar extends JPanel {

	private static final long serialVersionUID = -4267373303182070763L;

	AppConfig keyPathConfig;

	// 在内部维护一个最近地址项的列表(与弹框中的项对应)
	ArrayList<RecentItem> tabBar = new ArrayList<>();
	WebTextField leftPanel;
	JPopupMenu activeTab;

	public AddressBar() {
		setOpaque(false);
		setLayout(new MigLayout("insets 0 0 2 0", "[]0[]", ""));

		//让焦点按钮不占据空间
		WebButton focusButton = new WebButton();
		// The maximum width of 1 keeps the button from taking visible space.
		add(focusButton, "width ::1,height ::");

		//在构造器里创建一个文本字段，用于显示地址
		leftPanel = new WebTextField();
		leftPanel.setRound(0);
		leftPanel.setOpaque(false);
		leftPanel.setBackground(new Color(0,0,0,0));
		leftPanel.setMargin(0, 2, 0, 2);
		leftPanel.setFont(AppTheme.systemFont11);
		FieldStyles.applyStyle(leftPanel);

		IconLabel label = FileUtil.createIconLabel("\uf1da");
		label.setOpaque(false);
		label.setForeground(new Color(140, 140, 140));
		label.setFont(AppTheme.fontSize14);
		label.setMargin(0, 0, 0, 3);

		JLabel addressLabel = new JLabel("地址");
		addressLabel.setForeground(AppTheme.darkGray);

		WebButton btn_drop = FileUtil.iconButton("\uf0d7");
		btn_drop.setFont(AppTheme.fontSize16);
		leftPanel.setTrailingComponent(btn_drop);

		leftPanel.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				leftPanel.selectAll();
			}
		});

		leftPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openDirectory(null);
			}
		});

		leftPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
			}
		});

		add(leftPanel,"width :150:,height ::,growx,growy");

		//历史记录
		activeTab = createPopupMenu(leftPanel);

		//检测按钮
		WebButton detButton = new WebButton("检测");
		detButton.setFont(AppTheme.systemFont11);
		detButton.setForeground(new Color(40, 40, 40));
		detButton.setRound(0);
		detButton.setBorder(FileUtil.emptyBorder(4, 4));
		detButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openDirectory(null);
			}
		});
		if (Platform.isDetectEnabled()) {
			add(detButton);
		}

		JLabel field = new JLabel();
		field.setText("My text");

		DropdownToggle dropdown = new DropdownToggle(btn_drop, activeTab);

		btn_drop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!dropdown.isShowing()) {
					activeTab.getPreferredSize();
					// The popup is placed 1 px in from the left and 2 px below the text field,
					// lining it up with the field's bottom edge.
					activeTab.show(leftPanel, 1,leftPanel.getHeight()+2);//下拉框精确对齐leftPanel
				} else {
					activeTab.setVisible(false);
				}

			}
		});

	}

	/**
	 * 将给定地址填入文本框，并打开对应的主机页面
	 * 
	 * @param address
	 * @param name
	 */
	public void openAddress(String address, String name) {

		// A null address throws here, while a blank one is ignored.
		if (address.trim().equals("")) {
			return;// if input nothing ,tab button not active.
		}

		leftPanel.setText(address);
		openDirectory(name);

	}

	/**
	 * 打开这个目录的页面窗口，新增最近文件列表的项
	 */
	void openDirectory(String name) {

		// 1.如果recentList包含path,置顶即可
		RecentList keyPath = keyPathConfig.getRecentHosts();

		// The address is read from the text field rather than from a parameter, so callers must
		// set the field text first, as openAddress and the row click do.
		String dirPath = leftPanel.getText().trim();
		// A blank address changes neither the recent list nor the tabs.
		if (dirPath.equals("")) {
			return;//dont add blank
		}

		boolean contains = keyPath.contains(dirPath);
		keyPath.addPath(dirPath);
		refreshView();

		//若包含的话，找到该Panel列，置顶
		RecentItem existing = findItem(dirPath);
		// Decided from the state before addPath, so a path already in the recent list is moved to
		// the top instead of getting a second menu row.
		if (!contains) {
			//若不包含，创建新的tab item
			RecentItem newItem = createRecentItem(keyPath, activeTab, leftPanel, dirPath);
			activeTab.insert(newItem, 0);
			// createRecentItem has already appended newItem to the end of tabBar, and existing is
			// normally null here; newItem is moved from the end to the front.
			tabBar.remove(existing);
			tabBar.remove(newItem);
			tabBar.add(0, newItem);
		} else {
			// The key path can hold a path with no row in tabBar, for example after a remove
			// button has dropped the row. In that case the menu is left as it is.
			if (existing == null) {
				//if contains key, item may not have been created
			} else {	
				//若已经包含，置顶
				activeTab.remove(existing);
				// Swing reparents on insert, but removing first keeps the index at 0 no matter
				// where the row was before.
				activeTab.insert(existing, 0);
				tabBar.remove(existing);
				tabBar.add(0, existing);

			}

		}

		refreshView();


		MainWindow mainWindow = App.getInstance().getMainWindow();
		TabBar tabBar = mainWindow.getTabBar();
		// Tabs are looked up by the raw address, so an address with a tab already open only brings
		// that tab forward, and name is ignored.
		TabContent tab = tabBar.findTabByHost(dirPath);
		if (tab != null) {
			tabBar.selectTab(tab);
		} else {
			// 2.若没有对应的tab，创建主机检测面板
			// a connected terminal on this host hands its monitor to the new tab
			JediTermWidget widget = null;
			for (TabContent t : tabBar.getTabs()) {
				JediTermWidget w = t.getWidget();
				if (w != null && w.isDisconnectEnable() && w.getMonitorScanner() != null
						&& dirPath.equals(w.getConnectConfig_cache().getHost())) {
					widget = w;
				}
			}
			HostPanel hostDetectPanel = widget != null ? mainWindow.createDetectPanel(dirPath, widget)
					: mainWindow.openHostDetect(dirPath);
			TabContent tabWrap = hostDetectPanel.getTabWrap();

			String title = null;
			if (name != null) {
				title = new StringBuilder("#").append(name).append("-").append(dirPath).toString();

			} else {
				title = new StringBuilder("#").append(dirPath).toString();
			}

			tabWrap.setTitle(title);
			tabBar.selectTab(tabWrap);
		}

	}

	/**创建这个弹框*/
	@SuppressWarnings("serial")
	public JPopupMenu createPopupMenu(final Component srcComponent) {
		// keyPathConfig is only assigned here. The constructor calls this before any action can
		// reach openDirectory, which depends on the field.
		keyPathConfig = App.getInstance().getAppConfig();

		RecentList keyPath = keyPathConfig.getRecentHosts();
		final JPopupMenu popup = new JPopupMenu();

		int n = 0;

		for (String path : keyPath.getPaths()) {
			RecentItem RecentItem = createRecentItem(keyPath, popup, srcComponent, path);
			// n counts up from 0, so the menu rows keep the order returned by getPaths.
			popup.insert(RecentItem, n++);
		}

		return popup;
	}

	//根据path查找对应的item
	RecentItem findItem(String path) {
		RecentItem item = null;
		for (RecentItem RecentItem : tabBar) {
			if (RecentItem.getPath().equals(path)) {
				item = RecentItem;
				break;
			}
		}
		return item;
	}

	void refreshView() {
		App.getInstance().refreshMainWindow();
	}

	RecentItem createRecentItem(RecentList keyPath, JPopupMenu popup, Component srcComponent, String path) {
		Color selectColor = AppTheme.tintedBlue;
		Color unselectColor = new Color(250, 250, 250);
		Color grayColor = new Color(130, 130, 130);
		Color labelColor = new Color(20, 20, 20);

		// This result is never used; while the constructor is building the popup, the panel has no
		// window ancestor yet.
		JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);

		final RecentItem panel = new RecentItem(path);
		// Every row that is built is registered here, so callers must not add it to tabBar again.
		tabBar.add(panel);
		panel.setLayout(new MigLayout("inset 0 3 0 3", "[]0[]0[]", ""));
		panel.setBackground(unselectColor);
		final JTextArea label = new JTextArea(path);
		label.setEditable(false);
		label.setLineWrap(false);
		label.setFont(AppTheme.systemFont11);
		label.setForeground(labelColor);
		label.setOpaque(true);
		label.setBackground(unselectColor);
		label.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// The fixed width of 160 keeps long addresses from widening the popup.
		panel.add(label, "width :160:160");

		label.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// A row only reacts when the left button is released; other buttons do nothing.
				if (e.getButton() == MouseEvent.BUTTON1) {//左键打开
					leftPanel.setText(path);
					label.setBackground(unselectColor);
					panel.setBackground(unselectColor);
					popup.setVisible(false);
					openDirectory(null);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseClicked(MouseEvent e) {

			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout("inset 0 0 0 0", "[]0[]", ""));
		buttonPanel.setOpaque(false);
		panel.add(buttonPanel);

		Font font = AppTheme.fontSize12;
		WebButton bt_remove = FileUtil.iconButton("\uf00d");
		bt_remove.setForeground(AppTheme.mediumGray);
		bt_remove.setFont(font);
		buttonPanel.add(bt_remove);
		bt_remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The path is removed from the stored list before the row, and the popup is packed
				// and shown again at the same offset as the dropdown, so it stays open at its new
				// size.
				keyPath.removePath(path);
				refreshView();

				// Removing a row from the popup closes the menu, so it is shown again afterwards.
				popup.remove(panel);
				popup.validate();
				popup.pack();

				popup.getPreferredSize();

				popup.show(leftPanel, 1, leftPanel.getHeight()+2);
				//找到该项，在列表里去除
				RecentItem existing = findItem(path);
				tabBar.remove(existing);
			}
		});

		MouseListener mouseListener = new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {
				label.setBackground(unselectColor);
				panel.setBackground(unselectColor);

			}

			@Override
			public void mouseEntered(MouseEvent e) {
				label.setBackground(selectColor);
				panel.setBackground(selectColor);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				e.getButton();
			}
		};

		// One listener is attached to the label, the panel and the remove button, so the whole row
		// stays highlighted while the pointer is on any of them.
		bt_remove.addMouseListener(mouseListener);
		label.addMouseListener(mouseListener);
		panel.addMouseListener(mouseListener);

		return panel;

	}

}
