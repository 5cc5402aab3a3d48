/*
 * One shared window edits one local text file at a time: getInstance creates it on first use, open
 * reads the file as UTF-8 into the text area and remembers its path, and save writes the text back
 * to that path as UTF-8. The save button and Ctrl+S share one action, and read or write errors
 * appear in a message dialog instead of being thrown.
 */
package seldanex.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * The built-in text editor for a local copy of a remote file; saving writes the copy, which the
 * upload watcher then puts back on the server.
 */
public class EditorWindow extends JFrame {
	private static final long serialVersionUID = 1L;
	static EditorWindow instance;

	JTextArea textArea = new JTextArea();
	String path;

	public static synchronized EditorWindow getInstance() {
		if (instance == null) {
			instance = new EditorWindow();
		}
		return instance;
	}

	EditorWindow() {
		JButton saveButton = new JButton("保存");
		AbstractAction saveAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		saveButton.addActionListener(saveAction);
		// The binding applies only while the text area has the focus.
		textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save");
		textArea.getActionMap().put("save", saveAction);
		add(saveButton, BorderLayout.NORTH);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		setSize(800, 600);
		// Closing only hides the window, so the shared instance and its text survive for the next
		// open.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public void open(String path) {
		try {
			textArea.setText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			textArea.setCaretPosition(0);
			// The path and title change only after the read succeeded; on failure the previous
			// file's text, path and title stay.
			this.path = path;
			setTitle(path);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString());
		}
	}

	public void save() {
		try {
			Files.write(Paths.get(path), textArea.getText().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString());
		}
	}
}
