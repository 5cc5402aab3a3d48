/*
 * Drives the connection dialogs on the Swing event thread as a user would: it fills a page's
 * fields, validates and submits, then reads the saved record back from the application's session
 * store. The dialogs are modal and are created with invokeLater. The test thread finds them by
 * polling the open windows in shown, while field changes and submits run inside invokeAndWait so
 * the asserts see finished work. Several tests check that a password or key passphrase is stored
 * encoded exactly once, even after repeated validation, by decoding the stored value with
 * PassphraseCodec.
 */
package seldanex.ui.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.PassphraseCodec;
import seldanex.SessionStore;

class ConnectDialogTest {

	/**
	 * The look and feel is set once on the event thread before any dialog is built, so every
	 * test's components share the same theme.
	 */
	@BeforeAll
	static void lookAndFeel() throws Exception {
		SwingUtilities.invokeAndWait(AppTheme::initLookAndFeel);
	}

	/** The dialog of this kind once it shows (they are modal, opened by invokeLater). */
	static <T extends Window> T shown(Class<T> type) throws Exception {
		// Polls up to 100 times with 50 ms pauses, about five seconds, and returns the first
		// showing window of the requested type. Because the dialog is modal, the event-thread task
		// that opens it does not finish while it shows, so the wait happens here on the test
		// thread instead.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		// With no matching window after about five seconds the test fails here rather than
		// hanging.
		throw new AssertionError("dialog not shown");
	}

	/**
	 * A null config opens the dialog for a new connection under the store's root path; a saved
	 * config opens it for editing that record.
	 */
	static ConnectDialog open(ConnectConfig config) throws Exception {
		SwingUtilities.invokeLater(() -> new ConnectDialog(SessionStore.rootPath, null, null, config));
		return shown(ConnectDialog.class);
	}

	/**
	 * Validation must pass on the event thread before submit runs. Submit's checked exceptions are
	 * wrapped so invokeAndWait reports them as a test failure.
	 */
	static void submit(ConnectDialog dialog) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// a page change checks every page once before OK checks them again
			assertTrue(dialog.validateInput());
			try {
				dialog.submit(dialog.config);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void newConnectionIsSavedWithItsPasswordEncodedOnceThenEditedAndDeleted() throws Exception {
		// Page 0 of a new dialog is the SSH page, and its fields are filled on the event thread
		// before submitting.
		ConnectDialog dialog = open(null);
		SwingUtilities.invokeAndWait(() -> {
			SshConnectPanel page = (SshConnectPanel) dialog.panels.get(0);
			page.nameField.setText("web");
			page.hostField.setText("127.0.0.1");
			page.portField.setText("2222");
			page.userField.setText("test");
			page.passwordField.setText("secret");
		});
		submit(dialog);
		// The record is read back from the store by the id the dialog gave its config, and the
		// port text "2222" must come back as the integer 2222.
		SessionStore store = App.getInstance().getConfigManager();
		ConnectConfig saved = store.getConnectConfig(dialog.config.getId());
		assertEquals(2222, saved.getPort());
		// A single decode must yield "secret"; a value encoded twice would decode to the first
		// encoding instead.
		assertEquals("secret", PassphraseCodec.decode(saved.getPassword()));

		// Only the host is changed in the edit, so the untouched password must still decode to
		// "secret" and the path must match, placing the edited record where the first one was.
		ConnectDialog edit = open(saved);
		SwingUtilities.invokeAndWait(() -> ((SshConnectPanel) edit.panels.get(0)).hostField.setText("localhost"));
		submit(edit);
		ConnectConfig edited = store.getConnectConfig(saved.getId());
		assertEquals("localhost", edited.getHost());
		assertEquals("secret", PassphraseCodec.decode(edited.getPassword()));
		assertEquals(saved.getPath(), edited.getPath());

		// Removing the record cleans up, and the store then returns null for its id.
		store.removeConfig(edited);
		assertNull(store.getConnectConfig(saved.getId()));
	}

	@Test
	void emptyHostAndBadPortAreTold() throws Exception {
		// On a bare SSH page with only a name, the first message is the one asking for a host.
		// Once a host is given, a port of 70000, above the largest TCP port 65535, makes the
		// result invalid with the port message first.
		SwingUtilities.invokeAndWait(() -> {
			SshConnectPanel page = new SshConnectPanel();
			page.nameField.setText("a");
			assertEquals("请输入主机地址", page.validateInput().getMessages().get(0));
			page.hostField.setText("h");
			page.portField.setText("70000");
			ValidationResult result = page.validateInput();
			assertFalse(result.isValid());
			assertEquals("请输入正确端口号", result.getMessages().get(0));
		});
	}

	@Test
	void privateKeyIsCheckedWithItsPassphrase() throws Exception {
		// JSch writes a 2048-bit RSA private key to a temp file, encrypted with the passphrase
		// "right". A second temp file holds text that is no key at all.
		File key = File.createTempFile("key", "");
		KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		pair.writePrivateKey(key.getPath(), "right".getBytes(StandardCharsets.UTF_8));
		File notKey = File.createTempFile("nokey", "");
		Files.writeString(notKey.toPath(), "hello");
		SwingUtilities.invokeAndWait(() -> {
			SshConnectPanel page = new SshConnectPanel();
			page.nameField.setText("a");
			page.hostField.setText("h");
			page.portField.setText("22");
			// With item 1 of currentPath chosen, validation checks the key file against its
			// passphrase, as the asserts below show.
			page.currentPath.setSelectedIndex(1);
			page.keyPathField.setText(key.getPath());
			page.keyPasswordField.setText("right");
			assertTrue(page.validateInput().isValid());
			// checked again (as on OK): the passphrase is not encoded a second time
			assertTrue(page.validateInput().isValid());
			// A wrong passphrase yields the passphrase-error message, and a file that is not a key
			// yields the key-unusable message.
			page.keyPasswordField.setText("wrong");
			assertEquals("私钥密码错误!", page.validateInput().getMessages().get(0));
			page.keyPathField.setText(notKey.getPath());
			assertEquals("私钥不可用", page.validateInput().getMessages().get(0));
		});
	}

	@Test
	void rdpConnectionIsSavedAndEdited() throws Exception {
		// A new RDP connection gets only a name, a host and a preset resolution. The saved port
		// 3389 is never typed, so it must come from the page's default, and width 1280 comes from
		// the part of "1280x1024" before the x.
		SwingUtilities.invokeLater(() -> new RdpConnectDialog(SessionStore.rootPath, null, null));
		RdpConnectDialog dialog = shown(RdpConnectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			dialog.page.nameField.setText("desk");
			dialog.page.hostField.setText("127.0.0.9");
			dialog.page.currentPath.setSelectedItem("1280x1024");
			dialog.submit();
		});
		ConnectConfig saved = App.getInstance().getConfigManager().getConnectConfig(dialog.config.getId());
		assertEquals(ConnectConfig.TYPE_RDP, saved.getType());
		assertEquals(3389, saved.getPort());
		assertEquals(1280, saved.getWidth());

		// The edit dialog opened with the saved record must show its name; only the host is
		// changed and then read back from the store.
		SwingUtilities.invokeLater(() -> new RdpConnectDialog(SessionStore.rootPath, null, saved));
		RdpConnectDialog edit = shown(RdpConnectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("desk", edit.page.nameField.getText());
			edit.page.hostField.setText("127.0.0.10");
			edit.submit();
		});
		assertEquals("127.0.0.10", App.getInstance().getConfigManager().getConnectConfig(saved.getId()).getHost());
	}

	@Test
	void rdpPasswordIsEncodedOnceWhenTheResolutionIsGivenOnTheSecondCheck() throws Exception {
		// With the custom resolution item chosen and no width or height, validation fails. After
		// 800 and 600 are given it passes, and fillConfig must still store the password encoded
		// once even though validation ran twice.
		ConnectConfig config = new ConnectConfig();
		SwingUtilities.invokeAndWait(() -> {
			RdpConnectPanel page = new RdpConnectPanel();
			page.nameField.setText("desk");
			page.hostField.setText("127.0.0.9");
			page.passwordField.setText("secret");
			page.currentPath.setSelectedItem("自定义");
			assertFalse(page.validateConfig().isValid());
			page.widthField.setText("800");
			page.heightField.setText("600");
			assertTrue(page.validateConfig().isValid());
			page.fillConfig(config);
		});
		assertEquals("secret", PassphraseCodec.decode(config.getPassword()));
	}

	@Test
	void passphraseCodecRoundTrip() throws Exception {
		// A value with non-ASCII letters, a space and an @ must come back unchanged after encode
		// then decode.
		assertEquals("密码 p@ss", PassphraseCodec.decode(PassphraseCodec.encode("密码 p@ss")));
		assertEquals("", PassphraseCodec.decode(""));
	}
}
