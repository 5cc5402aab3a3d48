package seldanex.ui.connect;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import seldanex.ConnectConfig;

/**
 * One page of the connection dialog: it shows a connection, checks its fields and writes them
 * back. Pages override either name of each step.
 */
public class ConnectPage extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The page's node in the dialog's page tree. */
	DefaultMutableTreeNode node;

	public ConnectPage() {
		setLayout(new MigLayout("insets 5 5 5 5"));
	}

	public void showConfig(DefaultMutableTreeNode node) {
		this.node = node;
	}

	public void setConfig(ConnectConfig config) {
		loadConfig(config);
	}

	public void loadConfig(ConnectConfig config) {
	}

	public ValidationResult validateConfig() {
		ValidationResult result = validateInput();
		result.setPanel(this);
		return result;
	}

	public ConnectResult validateInput() {
		return new ConnectResult();
	}

	public void fillConfig(ConnectConfig config) {
		saveConfig(config);
	}

	public void saveConfig(ConnectConfig config) {
	}
}
