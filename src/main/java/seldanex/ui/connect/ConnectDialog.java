/*
 * Modal dialog that creates a new connection configuration or edits an existing one. A tree on the
 * left lists settings sections, and selecting a node shows the matching ConnectPage in a tab
 * panel. On every selection change and on OK, every page in panels is validated; the first failing
 * result is kept in currentPath, and lastValidNode is used to return the selection to the last
 * node that passed. On OK, each page fills the config, which is then saved through the config
 * manager and announced with a ConnectionChangeEvent; the dialog hides only if validation passed.
 */
package seldanex.ui.connect;

import com.alee.laf.tree.WebTree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppSettings;
import seldanex.AppLog;
import seldanex.ConnectConfig;
import seldanex.event.ConnectionChangeEvent;

import seldanex.ui.ConfigTabPanel;
import seldanex.ui.SessionManagerDialog;
import seldanex.ui.connect.proxy.ProxyPanel;
import seldanex.ui.connect.forward.TunnelPanel;

public class ConnectDialog extends JDialog {
	private static final long serialVersionUID = 4127448642837141934L;
	JPanel contentPanel;
	JPanel tabBar;
	JPanel leftPanel;
	JPanel buttonPanel;
	ConfigTabPanel SshTerminalPanel;

	ConnectConfig config;// 传入的配置
	/**
	 * Filled in the order connect page, forwarding page, proxy page, tunnel page; this order
	 * decides which failing page is reported first and the order in which pages fill the config.
	 */
	ArrayList<ConnectPage> panels = new ArrayList<ConnectPage>();

	DefaultMutableTreeNode treeRoot;
	/**
	 * Set only by validateInput on failure; showError reads it, so showError must follow a failed
	 * validateInput.
	 */
	ValidationResult currentPath = null;
	WebTree tree = null;
	DefaultMutableTreeNode pressedNode = null;
	DefaultMutableTreeNode lastValidNode;

	long lastChangeTime;
	ConnectDialog dialog;
	String dirPath;
	public static boolean shown = false;
	SessionManagerDialog floatDialog;
	/**
	 * True when an existing config was passed in, i.e. the dialog edits rather than creates.
	 */
	boolean pressed = false;
	DefaultMutableTreeNode proxyNode;
	DefaultMutableTreeNode tunnelNode;
	ProxyPanel proxyPanel;
	TunnelPanel tunnelPanel;
	
	public ConnectDialog(String dirPath, SessionManagerDialog floatDialog, Window parentWindow, ConnectConfig config) {
		super(parentWindow);
		// The session dialog stays marked busy and blocked while this dialog is open;
		// setVisible(false) clears the busy flag.
		if (floatDialog != null) {
			floatDialog.setBusy(true);
			floatDialog.setBlocked(true);
		}
		this.config = config;
		if (this.config != null) {
			this.pressed = true;
			this.setTitle("编辑连接");
		} else {
			this.setTitle("新建连接");
		}
		// Because the dialog is modal, the setVisible(true) call at the end of the constructor
		// blocks until the dialog is hidden.
		setModal(true);
		this.floatDialog = floatDialog;
		this.dirPath = dirPath;
		dialog = this;
		setLocationRelativeTo(null);
		setLayout(new MigLayout("insets 0 0 0 0", "[grow]", "[grow]0[]"));
		contentPanel = new JPanel();
		contentPanel.setLayout(new MigLayout("insets 5 5 0 0", "[]0[grow]", "[grow]"));
		add(contentPanel, "growx ,growy,wrap");
		JScrollPane scrollPane = new JScrollPane();

		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		contentPanel.add(scrollPane, "width 170:: ,growx ,growy");
		SshTerminalPanel = new ConfigTabPanel();
		SshConnectPanel connectPanel = new SshConnectPanel();

		panels.add(connectPanel);
		SshTerminalPanel.addPage(connectPanel);

		TunnelPanel forwardingPanel = new TunnelPanel();
		panels.add(forwardingPanel);
		SshTerminalPanel.addPage(forwardingPanel);

		tree = new WebTree();
		tree.setRootVisible(false);
		tree.setFocusable(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		scrollPane.setViewportView(tree);
		DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
		ConnectConfig rn = new ConnectConfig();
		rn.setName("SSH");
		rn.setType(ConnectConfig.TYPE_RDP);
		rootTreeNode.setUserObject("root");
		DefaultTreeModel treeModel = new DefaultTreeModel(rootTreeNode);

		rootTreeNode.removeAllChildren();
		DefaultMutableTreeNode rootConfigNode = new DefaultMutableTreeNode("SSH连接");
		rootTreeNode.add(rootConfigNode);
		connectPanel.showConfig(rootConfigNode);

		new DefaultMutableTreeNode("登录脚本");

		DefaultMutableTreeNode node_zf = new DefaultMutableTreeNode("端口转发");
		forwardingPanel.showConfig(node_zf);

		DefaultMutableTreeNode na = new DefaultMutableTreeNode("终端");
		na.add(new DefaultMutableTreeNode("外观"));

		DefaultMutableTreeNode nfs = new DefaultMutableTreeNode("SFTP");
		nfs.add(new DefaultMutableTreeNode("高级"));

		proxyNode = new DefaultMutableTreeNode("代理服务器");
		rootConfigNode.add(proxyNode);
		proxyPanel = new ProxyPanel();
		panels.add(proxyPanel);
		SshTerminalPanel.addPage(proxyPanel);

		tunnelNode = new DefaultMutableTreeNode("隧道");
		rootConfigNode.add(tunnelNode);
		tunnelPanel = new TunnelPanel();
		panels.add(tunnelPanel);
		SshTerminalPanel.addPage(tunnelPanel);
		tree.setModel(treeModel);
		tree.expandAll();

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
              lastChangeTime=System.currentTimeMillis();
				DefaultMutableTreeNode snode = tree.getSelectedNode();
				if (snode == null) {
					return;
				}
				// Only these four nodes map to pages; selecting any other node leaves the current
				// page showing but still runs validation.
				if (snode.equals(rootConfigNode)) {
					SshTerminalPanel.showPage(connectPanel);
				} else if (snode.equals(node_zf)) {
					SshTerminalPanel.showPage(forwardingPanel);
				}else if (snode.equals(proxyNode)) {
					SshTerminalPanel.showPage(proxyPanel);
				}else if (snode.equals(tunnelNode)) {
					SshTerminalPanel.showPage(tunnelPanel);
				}
				
				
				// All pages are validated, not just the one shown. On failure, showError reselects
				// lastValidNode, which fires this listener again; that node equals lastValidNode,
				// so the check below stops a second error dialog.
				boolean success = validateInput();
				e.getOldLeadSelectionPath();
				if (!success) {
					if (!snode.equals(lastValidNode)) {
						showError();
					}
				} else {
					lastValidNode = snode;
				}
			}

		});
		tree.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				pressedNode = tree.getNodeForLocation(arg0.getPoint());
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}

		});
		contentPanel.add(SshTerminalPanel, "growy,growx,wrap");
		buttonPanel = new JPanel();
		add(buttonPanel, "growx,wrap");

		buttonPanel.setLayout(new MigLayout("insets 7 5 7 15,align right"));
		JButton button_ok = new JButton("确定");
		button_ok.setFocusable(false);
		buttonPanel.add(button_ok);
		button_ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// If submit throws, the trace is printed and the dialog stays open, because it
				// hides itself only at the end of a successful submit.
				try {
					submit(ConnectDialog.this.config);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (floatDialog != null) {
					floatDialog.requestFocus();
				}
			}

		});

		JButton button_cancel = new JButton("取消");
		button_cancel.setFocusable(false);
		buttonPanel.add(button_cancel);
		button_cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				if (floatDialog != null) {
					floatDialog.requestFocus();
				}
			}

		});

		// Set before the initial selection so that, if the empty pages fail validation at that
		// point, the selected node equals lastValidNode and no error dialog appears.
		lastValidNode = rootConfigNode;
		tree.setSelectedNode(rootConfigNode);
		// New mode starts from a fresh config tied to dirPath. Edit mode loads the given config
		// into every page, after the initial selection has already been validated.
		if (!pressed) {
			this.config = new ConnectConfig();
			this.config.setDirPath(this.dirPath);
		} else {
			showConfig(this.config);
		}
		pack();
		setLocationRelativeTo(parentWindow);
		// When the app setting is off, the dialog is kept on top only while it opens; because the
		// dialog is modal, the reset below runs after it closes.
		if (!AppSettings.isAlwaysOnTop()) {
			setAlwaysOnTop(true);
		}
		setVisible(true);
		this.shown=true;
		if (!AppSettings.isAlwaysOnTop()) {
			setAlwaysOnTop(false);
		}
	}

	public void showConfig(ConnectConfig config) {
		for (ConnectPage p : panels) {
			p.setConfig(config);
		}
	}

	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		if (!flag && (floatDialog != null)) {
			floatDialog.setBusy(false);
			floatDialog.setBlocked(true);
		}
	}

	/**
	 * Within the first failing result, only its first message is logged before the break. For
	 * later failing results, every message is logged. Example: pages with messages [a1, a2] and
	 * [b1] log a1, then b1, then "错误: a1".
	 */
	boolean validateInput() {
		currentPath = null;
		boolean success = true;
		ArrayList<ValidationResult> errorResults = new ArrayList<ValidationResult>();
		for (ConnectPage p : panels) {
			ValidationResult result = p.validateConfig();
			if (!result.isValid()) {
				errorResults.add(result);
			}
		}
		if (errorResults.size() > 0) {
			for (ValidationResult result : errorResults) {
				ArrayList<String> msgs = result.getMessages();
				for (String msg : msgs) {
					AppLog.showError(msg);
					// 记录第一个出错的结果
					if (currentPath == null) {
						currentPath = result;
						break;
					}
				}
			}
			success = false;
			String showmsg="错误: " + currentPath.getMessages().get(0);
			AppLog.showError(showmsg);
		}

		return success;
	}

	void submit(ConnectConfig config) throws Exception {
		
		// The type is set before validation, so the passed config carries TYPE_CONNECTION even
		// when validation fails.
		config.setType(ConnectConfig.TYPE_CONNECTION);
		boolean success = validateInput();
		if (success) {
			for (ConnectPage p : panels) {
				p.fillConfig(config);
			}
			// The event carries the config's directory path; the save and the event happen only
			// after every page has filled the config.
			App.getInstance().getConfigManager().saveConnectConfig(config);
			App.getInstance().fireEvent(new ConnectionChangeEvent(config.getDirPath()));
		} else {
			showError();
		}

		if (success) {
			setVisible(false);
		}
	}

	/**
	 * Switches to the page of the first failing result, moves the tree selection back to the last
	 * valid node, and then shows that result's first message in a warning dialog.
	 */
	void showError() {
		SshTerminalPanel.showPage(currentPath.getPanel());
		tree.setSelectedNode(lastValidNode);
		
		JOptionPane.showMessageDialog(dialog, currentPath.getMessages().get(0),"消息",JOptionPane.WARNING_MESSAGE);
	}
}
