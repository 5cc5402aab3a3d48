/*
 * Builds and shows a modal form for creating or editing one proxy entry: name, type (SOCKS5 or
 * HTTP), host, port, user name and password. The constructor lays out the form, fills it from the
 * given ProxyConfig when forEdit is true, then shows the dialog and blocks until it is hidden.
 * Pressing OK calls save, which validates the fields and writes them into a ProxyConfig. It then
 * stores the list through App, refreshes the owning ProxyPanel and selects the saved entry. Cancel
 * only hides the dialog.
 */
package seldanex.ui.connect.leftPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.ui.connect.proxy.ProxyPanel;
import net.miginfocom.swing.MigLayout;

/**
 * <p>Overview:</p> 新建/编辑代理服务器对话框
 */
public class ProxyDialog extends JDialog {
	private static final long serialVersionUID = 5676481817982461239L;
	ProxyPanel tabWrap;
	seldanex.config.ProxyConfig tabBar;
	/**
	 * Set once in the constructor; it decides whether save updates tabBar in place or creates a
	 * new config, gives it a random id and appends it to the App proxy list.
	 */
	boolean forEdit;
	JPanel activeTab;
	JPanel SshTerminalPanel;
	JTextField nameField;
	JTextField hostField;
	JTextField portField;
	JTextField currentPath;
	JPasswordField passwordField;
	Random random = new Random();
	JComboBox<String> typeCombo;

	/**
	 * proxyConfig is read only when forEdit is true, so callers creating a new entry may pass any
	 * value there. The call does not return until the dialog is hidden.
	 */
	public ProxyDialog(ProxyPanel proxyPanel, final seldanex.config.ProxyConfig proxyConfig, boolean forEdit) {
		super(SwingUtilities.getWindowAncestor(proxyPanel));
		this.tabWrap = proxyPanel;
		this.tabBar = proxyConfig;
		this.forEdit = forEdit;
		if (!forEdit)
			setTitle("新建代理服务器");
		else
			setTitle("编辑代理服务器 - " + proxyConfig.getName());

		// proxy config form
		JPanel contentPanel = (JPanel) this.getContentPane();
		contentPanel.setLayout(new MigLayout("insets 0 0 0 0", "", "[]0[]0[]0[]0[]0[]"));

		activeTab = new JPanel();
		activeTab.setLayout(new MigLayout("insets 12 10 7 10", "[]0[]", "[]2[]2[]2[]2[]2[]"));
		this.add(activeTab, "growx ,growy,wrap");
		// Name config field
		JPanel nameRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(nameRow, "wrap");
		nameRow.add(new JLabel("名称:"), "width :50:");
		nameField = new JTextField();
		nameRow.add(nameField, "width :200:");
		// Type config field
		JPanel typeRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(typeRow, "wrap");
		typeRow.add(new JLabel("类型:"), "width :50:");
		typeCombo = new JComboBox<>();
		typeCombo.addItem("SOCKS5");
		typeCombo.addItem("HTTP");
		typeRow.add(typeCombo, "width :200:");
		// Host config field
		JPanel hostRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(hostRow, "wrap");
		hostRow.add(new JLabel("主机:"), "width :50:");
		hostField = new JTextField();
		hostRow.add(hostField, "width :200:");
		// Port config field
		JPanel portRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(portRow, "wrap");
		portRow.add(new JLabel("端口:"), "width :50:");
		portField = new JTextField();
		portRow.add(portField, "width :200:");
		// User name config field
		JPanel userRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(userRow, "wrap");
		userRow.add(new JLabel("用户名:"), "width :50:");
		// Despite its name, this field holds the proxy user name; save writes its trimmed text to
		// setUser.
		currentPath = new JTextField();
		userRow.add(currentPath, "width :200:");
		// Password config field
		JPanel passwordRow = new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(passwordRow, "wrap");
		passwordRow.add(new JLabel("密码:"), "width :50:");
		passwordField = new JPasswordField();
		passwordRow.add(passwordField, "width :200:");
		// option button_ok/cancel panel
		SshTerminalPanel = new JPanel();
		this.add(SshTerminalPanel, "growx,wrap");
		SshTerminalPanel.setLayout(new MigLayout("insets 0 0 10 15 ,align right"));
		JButton button_ok = new JButton("确定");
		button_ok.setFocusable(false);
		SshTerminalPanel.add(button_ok);
		button_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JButton button_cancel = new JButton("取消");
		button_cancel.setFocusable(false);
		SshTerminalPanel.add(button_cancel);
		button_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// reinit data if use to edit
		if (forEdit) {
			nameField.setText(proxyConfig.getName());
			// A type matching neither constant leaves the combo on its first item, SOCKS5, so
			// saving without a change stores SOCKS5.
			if (proxyConfig.getType() == seldanex.config.ProxyConfig.HTTP)
				typeCombo.setSelectedItem("HTTP");
			else if (proxyConfig.getType() == seldanex.config.ProxyConfig.SOCKS5)
				typeCombo.setSelectedItem("SOCKS5");
			hostField.setText(proxyConfig.getHost());
			// The int port is shown as text, e.g. 1080 becomes "1080", and parsed back in save.
			portField.setText(proxyConfig.getPort() + "");
			currentPath.setText(proxyConfig.getUser());
			passwordField.setText(proxyConfig.getPassword());
		}
		// size, position and show the modal dialog
		Window parentWindow = SwingUtilities.getWindowAncestor(proxyPanel);
		setSize(400, 300);
		pack();
		setLocationRelativeTo(parentWindow);
		// Modal must be set before setVisible(true), so that call blocks this constructor until
		// save or cancel hides the dialog.
		setModal(true);
		setVisible(true);
	}

	/**
	 * validate the input and save the proxy configuration
	 */
	void save() {
		// Checks run in order: name, host, port present, port numeric. The first failure shows a
		// message, focuses that field and returns, leaving the dialog open with nothing saved.
		int port = 0;
		if (nameField.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(ProxyDialog.this, "请输入名称!");
			nameField.requestFocus();
			return;
		}
		if (hostField.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(ProxyDialog.this, "请输入主机地址!");
			hostField.requestFocus();
			return;
		}
		if (portField.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(ProxyDialog.this, "请输入端口!");
			portField.requestFocus();
			return;
		}
		try {
			// Any text Integer.parseInt accepts passes, e.g. " 8080 " is trimmed to 8080; "80a"
			// throws and triggers the numeric-port message.
			port = Integer.parseInt(portField.getText().trim());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(ProxyDialog.this, "请输入数字端口号!");
			portField.requestFocus();
			return;
		}
		// An edit keeps the existing id. A new entry gets a fresh config and a non-negative id
		// from Math.abs of a random int.
		int id = 0;
		if (forEdit)
			id = tabBar.getId();
		else {
			tabBar = new seldanex.config.ProxyConfig();
			id = Math.abs(random.nextInt());
	}
	tabBar.setId(id);
	tabBar.setHost(hostField.getText().trim());
	tabBar.setName(nameField.getText().trim());
	tabBar.setPassword(new String(passwordField.getPassword()));

	tabBar.setPort(port);
	// The combo text is lowercased before matching, so "SOCKS5" maps to ProxyConfig.SOCKS5 and
	// "HTTP" to ProxyConfig.HTTP.
	String types = (String) typeCombo.getSelectedItem();
	types = types.toLowerCase();
	if (types.equals("socks5"))
		tabBar.setType(seldanex.config.ProxyConfig.SOCKS5);
	else if (types.equals("http"))
		tabBar.setType(seldanex.config.ProxyConfig.HTTP);

	tabBar.setUser(currentPath.getText().trim());

	// Only new entries are appended, because an edit has already changed the object passed in.
	// Saving and refreshing happen in both cases, so the panel shows the new values.
	if (!forEdit)
		App.getInstance().getProxyList().add(tabBar);
	App.getInstance().saveProxyList();
	tabWrap.refresh();
	// The entry is selected by its id after refresh, so the saved proxy is highlighted in the
	// rebuilt panel.
	tabWrap.setSelectedTab(tabBar.getId());
	setVisible(false);
	}
}
