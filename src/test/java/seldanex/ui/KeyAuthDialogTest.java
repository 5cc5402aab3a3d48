package seldanex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.jediterm.ssh.jsch.JSchShellTtyConnector;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.PassphraseCodec;
import seldanex.TestSshServer;

class KeyAuthDialogTest {

	@BeforeAll
	static void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AppTheme.initLookAndFeel();
			App.getInstance().initPanels();
		});
	}

	@Test
	void encryptedKeyWithoutSavedPassphraseAsksForItAndLogsIn() throws Exception {
		TestSshServer server = TestSshServer.start();
		File key = File.createTempFile("key", "");
		KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		pair.writePrivateKey(key.getPath(), "right".getBytes(StandardCharsets.UTF_8));
		server.allowKey(AuthorizedKeyEntry.parseAuthorizedKeyEntry("ssh-rsa " + Base64.getEncoder().encodeToString(pair.getPublicKeyBlob()))
				.resolvePublicKey(null, PublicKeyEntryResolver.FAILING));

		ConnectConfig config = new ConnectConfig();
		config.setHost("127.0.0.1");
		config.setPort(server.port());
		config.setUser(TestSshServer.USER);
		config.setAuthType(ConnectConfig.AUTH_KEY);
		config.setKeyPath(key.getPath());
		App.getInstance().getConfigManager().saveConnectConfig(config);
		JSchShellTtyConnector connector = new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(), "", config);
		Future<?> login = App.executor.submit(() -> {
			connector.init();
			return null;
		});
		KeyAuthDialog shown = shownKeyDialog();
		SwingUtilities.invokeAndWait(() -> {
			shown.passphraseField.setText("right");
			shown.rememberPasswordBox.setSelected(true);
			shown.verifyAndSave(config);
		});
		login.get();
		assertTrue(connector.isConnected());
		connector.close();
		ConnectConfig saved = App.getInstance().getConfigManager().getConnectConfig(config.getId());
		assertEquals("right", PassphraseCodec.decode(saved.getKeyPassword()));
		server.stop();
	}

	@Test
	void aKeyFileThatCannotBeReadIsTold() throws Exception {
		File key = File.createTempFile("key", "");
		// an OpenSSH key file cut short after its header
		Files.writeString(key.toPath(), "-----BEGIN OPENSSH PRIVATE KEY-----\nb3BlbnNzaC1rZXktdjEAAAAABG5vbmUAAAAEbm9uZQ==\n-----END OPENSSH PRIVATE KEY-----\n");
		ConnectConfig config = new ConnectConfig();
		config.setKeyPath(key.getPath());
		SwingUtilities.invokeLater(() -> new KeyAuthDialog(null, config, null, 0));
		KeyAuthDialog shown = shownKeyDialog();
		SwingUtilities.invokeLater(() -> shown.verifyAndSave(config));
		JOptionPane message = null;
		for (int i = 0; i < 60 && message == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					message = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					w.setVisible(false);
				}
			}
		}
		SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
		assertNotNull(message, "no message shown");
		assertEquals("私钥不可用", message.getMessage());
	}

	/** The key dialog once it shows, within five seconds. */
	static KeyAuthDialog shownKeyDialog() throws InterruptedException {
		KeyAuthDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof KeyAuthDialog && w.isShowing()) {
					dialog = (KeyAuthDialog) w;
				}
			}
		}
		return dialog;
	}
}
