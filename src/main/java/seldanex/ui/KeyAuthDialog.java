/*
 * A modal dialog asks for an SSH private key file and its passphrase. It checks them with JSch
 * and, on success, writes them into the connection's config. addIdentity first tries the key with
 * the saved passphrase and opens the dialog only if that fails. Building the dialog shows it
 * modally, so the constructor returns only after OK succeeds or Cancel hides it. verifyAndSave
 * sets passphraseValid, keyPassword and identity, which callers read once the dialog has closed.
 */
package seldanex.ui;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.PassphraseCodec;
import net.miginfocom.swing.MigLayout;

import seldanex.ui.connect.SshConnectPanel;

public class KeyAuthDialog extends JDialog {
	private static final long serialVersionUID = -5037742236190084316L;
	public KeyAuthDialog(MainWindow mainWindow, final ConnectConfig connectConfig,
	                     Session session, int command) {
		super(mainWindow);
		setTitle("登录-秘钥");
		initComponent(mainWindow, connectConfig, session, command);
	}

	/**
	 * Key login: adds the connection's key to jsch. While the key does not open with the saved
	 * passphrase, this dialog asks for the key and its passphrase; cancelling it fails the login.
	 */
	public static void addIdentity(JSch jsch, ConnectConfig config) throws Exception {
		boolean keyOK;
		try {
			KeyPair key = KeyPair.load(jsch, config.getKeyPath());
			// The key counts as usable if it is unencrypted or decrypts with the decoded saved
			// passphrase; a key that fails to load falls to the catch and counts as unusable.
			keyOK = !key.isEncrypted() || key.decrypt(PassphraseCodec.decode(config.getKeyPassword()));
		} catch (JSchException e) {
			keyOK = false;
		}
		if (!keyOK) {
			KeyAuthDialog[] dialog = new KeyAuthDialog[1];
			// invokeAndWait runs the dialog on the event thread, so this method must be called off
			// it, where invokeAndWait throws. The one-element array lets the lambda hand the
			// dialog out, and because construction blocks until the dialog is hidden, dialog[0] is
			// already final here.
			SwingUtilities.invokeAndWait(() -> dialog[0] = new KeyAuthDialog(App.getInstance().getMainWindow(), config, null, 0));
			if (!dialog[0].isPassphraseValid()) {
				throw new JSchException("私钥不可用或私钥密码错误");
			}
		}
		// The passphrase is re-read because a successful dialog stores a new one on this same
		// config. A passphrase that decodes to empty is passed as null, meaning no passphrase.
		String passphrase = PassphraseCodec.decode(config.getKeyPassword());
		jsch.addIdentity(config.getKeyPath(), passphrase.isEmpty() ? null : passphrase.getBytes(StandardCharsets.UTF_8));
	}

	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	public KeyPair getIdentity() {
		return identity;
	}

	public void setIdentity(KeyPair identity) {
		this.identity = identity;
	}

	public boolean isPassphraseValid() {
		return passphraseValid;
	}

	/**
	 * Holds the passphrase field's text in stored form; PassphraseCodec.decode turns it into the
	 * real passphrase.
	 */
	String keyPassword;
	String labelConstraint = "width 60::";
	String fieldConstraint = "width 150::150";
	JTextField keyPathField;
	JTextField textField;
	JPasswordField passphraseField;
	JCheckBox rememberPasswordBox;
	/**
	 * Stays false until verifyAndSave accepts the key, so Cancel or closing the window leaves it
	 * false.
	 */
	boolean passphraseValid = false;
	KeyPair identity;

	private void initComponent(MainWindow mainWindow, final ConnectConfig connectConfig,
	                           Session session, int command) {
		final JPanel contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new MigLayout("inset 15 20 10 20", ""));

		JLabel text_msg;
		// addIdentity passes 0, so the heading appears only for callers passing a positive
		// command.
		if (command > 0) {
			text_msg = new JLabel();
			contentPanel.add(text_msg, "align center,wrap");
			String msg = "设置登录秘钥";
			text_msg.setText(msg);
		}

		JPanel keyPanel = new JPanel();
		keyPanel.setLayout(new MigLayout("insets 0 0 0 0"));
		contentPanel.add(keyPanel, "wrap");

		JLabel label = new JLabel("私钥:");
		keyPanel.add(label, labelConstraint);
		keyPathField = new JTextField();
		keyPathField.setText(connectConfig.getKeyPath());
		keyPathField.setEditable(false);
		keyPanel.add(keyPathField, "width 200::200");

		JButton button_browse_key = new JButton(" 浏览...");
		keyPanel.add(button_browse_key);
		button_browse_key.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the folder of the app-wide last key path, or in the home
				// directory when none is set. The choice is saved to the app config at once, while
				// the connection config changes only on OK.
				AppConfig config = App.getInstance().getAppConfig();
				String last_path = config.getKeyPath();
				if (FileUtil.isUnset(last_path)) {
					last_path = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
				} else {
					File file = new File(last_path);
					if (file.getParent() != null) {
						last_path = file.getParent();
					}
				}
				JFileChooser fileChooser = new JFileChooser(last_path);
				fileChooser.setDialogTitle("选择私钥文件");
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setMultiSelectionEnabled(false);
				int status = fileChooser.showOpenDialog(KeyAuthDialog.this);
				if (status == JFileChooser.APPROVE_OPTION) {
					File dir = fileChooser.getSelectedFile();
					config.setKeyPath(dir.getAbsolutePath());
					keyPathField.setText(dir.getAbsolutePath());
					App.getInstance().save();
				}
			}
		});


		JPanel passphrasePanel = new JPanel();
		passphrasePanel.setLayout(new MigLayout("insets 0 0 0 0"));
		contentPanel.add(passphrasePanel, "wrap");
		passphraseField = new JPasswordField();
		// The field starts with the connection's stored passphrase.
		passphraseField.setText(connectConfig.getKeyPassword());
		passphrasePanel.add(new JLabel("私钥密码:"), labelConstraint);
		passphrasePanel.add(passphraseField, fieldConstraint);
		// Unchecked by default, and only a checked box writes the passphrase to the saved copy of
		// the connection.
		rememberPasswordBox = new JCheckBox("记住密码", false);
		contentPanel.add(rememberPasswordBox, "wrap");

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout("inset 0 0 0 0"));
		contentPanel.add(buttonPanel, "align right,wrap");
		JButton button_OK = new JButton("确定");
		buttonPanel.add(button_OK);
		button_OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verifyAndSave(connectConfig);
			}
		});


		JButton button_cancel = new JButton("取消");
		buttonPanel.add(button_cancel);
		button_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		pack();
		setLocationRelativeTo(mainWindow);
		// The dialog is made modal before setVisible(true), so the call below blocks the
		// constructor until the dialog is hidden.
		setModal(true);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Focus moves to the passphrase field only when the stored key path is set and the
				// file exists.
				if (!FileUtil.isUnset(connectConfig.getKeyPath()) && new File(connectConfig.getKeyPath()).exists()) {
					passphraseField.requestFocus();
				}
			}
		});
		setVisible(true);
	}


	void verifyAndSave(ConnectConfig connectConfig) {
		String key_path = keyPathField.getText().trim();
		// keyPassword is read again after encodePrivateKeyPassword, so it holds the field's text
		// as that call leaves it.
		keyPassword = new String(passphraseField.getPassword()).trim();
		SshConnectPanel.encodePrivateKeyPassword(passphraseField, connectConfig);
		keyPassword = new String(passphraseField.getPassword()).trim();

		if (FileUtil.isUnset(key_path)) {
			JOptionPane.showMessageDialog(KeyAuthDialog.this, "请设置私钥!", "消息", JOptionPane.WARNING_MESSAGE);
			return;
		}

		boolean keyOK = true;
		boolean showNoPassword = false;

		try {
			identity = KeyPair.load(new JSch(), key_path);
			byte[] _passphrase = null;
			if (keyPassword != null) {
				// keyPassword is decoded from stored form into UTF-8 bytes for decrypt.
				_passphrase = PassphraseCodec.decode(keyPassword).getBytes(StandardCharsets.UTF_8);
			}
			if (!FileUtil.isUnset(keyPassword)) {
				identity.isEncrypted();
			}
			// There are three outcomes. An encrypted key is valid only if it decrypts. An
			// unencrypted key given a passphrase is rejected and the field is cleared. An
			// unencrypted key with an empty passphrase is valid.
			if (identity.isEncrypted()) {
				passphraseValid = identity.decrypt(_passphrase);
				if (!passphraseValid) {
					passphraseField.requestFocus();
				}
			} else if (!FileUtil.isUnset(keyPassword)) {
				passphraseValid = false;
				// Marks this case so the wrong-passphrase warning at the end is not shown on top
				// of this message.
				showNoPassword = true;
				passphraseField.setText("");
				passphraseField.requestFocus();
				JOptionPane.showMessageDialog(KeyAuthDialog.this, "此私钥密码为空!", "消息", JOptionPane.WARNING_MESSAGE);
			} else {
				passphraseValid = true;
			}
			System.out.println("eeeeee " + passphraseValid);
		} catch (Exception e) {
			passphraseValid = false;
			keyOK = false;
			e.printStackTrace();
			// Errors are told apart only by message text; a key file that is missing is told so,
			// any other failure (an invalid or unsupported key) is told the key is unusable.
			if (String.valueOf(e.getMessage()).contains("FileNotFoundException")) {
				keyPathField.requestFocus();
				JOptionPane.showMessageDialog(KeyAuthDialog.this, "私钥文件不存在!", "消息", JOptionPane.WARNING_MESSAGE);
			} else {
				keyPathField.requestFocus();
				JOptionPane.showMessageDialog(KeyAuthDialog.this, "私钥不可用", "消息", JOptionPane.WARNING_MESSAGE);
			}
		}

		if (keyOK && passphraseValid) {
			// The path is compared before the in-memory config is overwritten. For example,
			// switching from /a to /b with the box unchecked leaves the saved copy with an empty
			// passphrase.
			boolean keyChange = !key_path.equals(connectConfig.getKeyPath());
			connectConfig.setKeyPath(key_path);
			// This is the same config object addIdentity reads after the dialog closes, so the new
			// passphrase takes effect even when it is not remembered.
			connectConfig.setKeyPassword(keyPassword);
			// The manager's copy is the one written to storage; it gets the path always and the
			// passphrase only as decided below.
			ConnectConfig csave = App.getInstance().getConfigManager().getConnectConfig(connectConfig.getId());
			csave.setKeyPath(key_path);
			// a stored passphrase belongs to the previous key file
			if (keyChange) {
				csave.setKeyPassword("");
			}
			if (rememberPasswordBox.isSelected()) {
				csave.setKeyPassword(keyPassword);
			}
			try {
				App.getInstance().getConfigManager().saveConnectConfig(csave);
			} catch (IOException e) {
				e.printStackTrace();
			}
			setVisible(false);

		}
		// Reached when the key loaded but did not decrypt; the dialog stays open so the user can
		// retry.
		if (keyOK && !passphraseValid & !showNoPassword) {
			JOptionPane.showMessageDialog(KeyAuthDialog.this, "私钥密码错误!", "消息", JOptionPane.WARNING_MESSAGE);
		}

	}


}
