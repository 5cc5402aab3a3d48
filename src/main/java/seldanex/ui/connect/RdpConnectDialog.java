/*
 * Creates or edits an RDP connection in a modal dialog around RdpConnectPanel. The constructor
 * marks the owning session manager busy and loads an existing config into the page, or starts a
 * new one in dirPath. It then blocks until the dialog is hidden. OK validates the page, copies its
 * fields into the config, saves it as RDP and fires a change event for its folder.
 */
package seldanex.ui.connect;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import seldanex.App;

import seldanex.ui.SessionManagerDialog;
import seldanex.ConnectConfig;
import seldanex.event.ConnectionChangeEvent;

/**
 * The RDP connection dialog: the RDP page with OK and Cancel. A null config makes a new
 * connection in dirPath; otherwise that connection is edited.
 */
public class RdpConnectDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	RdpConnectPanel page = new RdpConnectPanel();
	ConnectConfig config;
	SessionManagerDialog floatDialog;

	public RdpConnectDialog(String dirPath, SessionManagerDialog floatDialog, ConnectConfig config) {
		super(floatDialog);
		setTitle(config == null ? "新建连接" : "编辑连接");
		this.floatDialog = floatDialog;
		if (floatDialog != null) {
			floatDialog.setBusy(true);
		}
		if (config == null) {
			config = new ConnectConfig();
			config.setDirPath(dirPath);
		} else {
			// Only an existing config is loaded; a new one keeps the page defaults, such as port
			// 3389 and 1024x768.
			page.setConfig(config);
		}
		this.config = config;
		setLayout(new MigLayout("insets 0 0 0 0", "[grow]", "[grow]0[]"));
		add(page, "grow,wrap");
		JPanel buttonPanel = new JPanel(new MigLayout("insets 7 5 7 15,align right"));
		add(buttonPanel, "growx");
		JButton okButton = new JButton("确定");
		JButton cancelButton = new JButton("取消");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(e -> submit());
		cancelButton.addActionListener(e -> setVisible(false));
		setModal(true);
		pack();
		setLocationRelativeTo(floatDialog);
		// The dialog is modal, so this call returns only after the dialog is hidden.
		setVisible(true);
	}

	void submit() {
		ValidationResult result = page.validateConfig();
		if (!result.isValid()) {
			// The RDP page sets a message with every failed check, so the first one is shown and
			// the dialog stays open.
			JOptionPane.showMessageDialog(this, result.getMessages().get(0), "消息", JOptionPane.WARNING_MESSAGE);
			return;
		}
		page.fillConfig(config);
		config.setType(ConnectConfig.TYPE_RDP);
		try {
			App.getInstance().getConfigManager().saveConnectConfig(config);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "保存失败: " + e.getMessage(), "消息", JOptionPane.WARNING_MESSAGE);
			// A failed save keeps the dialog open with what was entered.
			return;
		}
		App.getInstance().fireEvent(new ConnectionChangeEvent(config.getDirPath()));
		setVisible(false);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Cancel and a successful save both hide through here, which releases the owner's busy
		// state.
		if (!visible && floatDialog != null) {
			floatDialog.setBusy(false);
			floatDialog.setBlocked(true);
		}
	}
}
