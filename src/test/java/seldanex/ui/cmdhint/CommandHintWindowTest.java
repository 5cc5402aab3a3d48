package seldanex.ui.cmdhint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jediterm.ssh.jsch.JSchShellTtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalPanel;
import com.jediterm.terminal.ui.settings.DefaultTabbedSettingsProvider;

import seldanex.App;
import seldanex.AppConfig;
import seldanex.ConnectConfig;
import seldanex.PathCommand;
import seldanex.TestSshServer;

/** The command-history popup on a terminal connected to the test server (a bash on a pty there). */
class CommandHintWindowTest {

	TestSshServer server;
	ConnectConfig config;
	JFrame frame;
	JediTermWidget widget;
	TerminalPanel panel;
	CommandHintWindow popup;

	@BeforeEach
	void connect() throws Exception {
		App.getInstance().getAppConfig().setCommandPrompt(true);
		// no main window here: the shortcuts' key dispatcher is left out
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(App.getInstance().getKeyMap());
		server = TestSshServer.start();
		config = server.connection();
		SwingUtilities.invokeAndWait(() -> {
			widget = new JediTermWidget(new DefaultTabbedSettingsProvider());
			frame = new JFrame();
			frame.add(widget);
			frame.setSize(700, 400);
			frame.setVisible(true);
			panel = widget.getTerminalPanel();
			widget.createTerminalSession(new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(),
					config.getPassword(), config)).start(0);
		});
		for (Window w : Window.getWindows()) {
			if (w instanceof CommandHintWindow && ((CommandHintWindow) w).terminalPanel == panel) {
				popup = (CommandHintWindow) w;
			}
		}
		waitFor(() -> widget.getTtyConnector().isConnected());
		// its prompt first, so that it does not land on bash's line
		waitFor(() -> !line().isEmpty());
		// the test server's shell is a plain sh: a bash on a pty gives the line editing a login shell has
		widget.getTtyConnector().write("exec env TERM=xterm PROMPT_COMMAND='PS1=\"$ \"' HISTFILE=/dev/null script -qfc 'bash --norc --noprofile' /dev/null\n"
				.getBytes(StandardCharsets.UTF_8));
		waitFor(() -> line().endsWith("$"));
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			popup.hideWindow();
			widget.close();
			frame.dispose();
		});
		server.stop();
	}

	String line() {
		List<String> lines = widget.getTerminal().getLines();
		return lines.get(widget.getTerminal().getCursorRow()).trim();
	}

	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), () -> widget.getTerminal().getScreenText());
	}

	void press(int code, int modifiers, char c) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
			if (c != KeyEvent.CHAR_UNDEFINED) {
				panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	void type(String text) throws Exception {
		for (char c : text.toCharArray()) {
			press(KeyEvent.getExtendedKeyCodeForChar(c), 0, c);
		}
		waitFor(() -> line().endsWith(text));
	}

	void up() throws Exception {
		press(KeyEvent.VK_UP, 0, KeyEvent.CHAR_UNDEFINED);
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < popup.historyTable.getRowCount(); i++) {
			rows.add(((PathCommand) popup.historyTable.getValueAt(i, 0)).getCommand());
		}
		return rows;
	}

	void history(String... commands) {
		for (String command : commands) {
			App.getInstance().getAppConfig().getRecentCmdList(config).addCommand(new PathCommand("", command));
		}
	}

	@Test
	void aCommandRunIsKeptAndOfferedAgain() throws Exception {
		type("echo kept-1");
		press(KeyEvent.VK_ENTER, 0, '\n');
		waitFor(() -> widget.getTerminal().getScreenText().contains("\nkept-1"));
		AppConfig restarted = new AppConfig(new File(App.getDataDir(), "config.properties"));
		restarted.load();
		assertEquals("echo kept-1", restarted.getRecentCmdList(config).getCommands().get(0).getCommand());
		waitFor(() -> line().equals("$"));
		up();
		assertTrue(popup.isVisible());
		assertEquals("echo kept-1", rows().get(rows().size() - 1));
		waitFor(() -> line().equals("$ echo kept-1"));
	}

	@Test
	void typedTextFiltersTheHistory() throws Exception {
		history("echo a-b", "printf b", "pwd");
		type("echo a-b");
		up();
		assertEquals(List.of("echo a-b"), rows());
	}

	@Test
	void upAndDownChooseAndEnterRunsIt() throws Exception {
		history("echo alpha", "echo beta");
		up();
		waitFor(() -> line().equals("$ echo beta"));
		up();
		waitFor(() -> line().equals("$ echo alpha"));
		press(KeyEvent.VK_DOWN, 0, KeyEvent.CHAR_UNDEFINED);
		waitFor(() -> line().equals("$ echo beta"));
		press(KeyEvent.VK_ENTER, 0, '\n');
		assertFalse(popup.isVisible());
		waitFor(() -> widget.getTerminal().getScreenText().contains("\nbeta\n"));
	}

	@Test
	void escAndCtrlCPutBackTheLine() throws Exception {
		history("echo other");
		type("echo mine");
		up();
		waitFor(() -> line().equals("$ echo other"));
		press(KeyEvent.VK_ESCAPE, 0, (char) 27);
		assertFalse(popup.isVisible());
		waitFor(() -> line().equals("$ echo mine"));
		up();
		waitFor(() -> line().equals("$ echo other"));
		press(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, (char) 3);
		waitFor(() -> line().equals("$ echo mine"));
	}

	@Test
	void noPopupWithTheOptionOff() throws Exception {
		App.getInstance().getAppConfig().setCommandPrompt(false);
		history("echo other");
		up();
		assertFalse(popup.isVisible());
	}
}
