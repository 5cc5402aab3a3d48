/*
 * Shows a small modeless progress dialog with a read-only, wrapping message area, centred on its
 * owner window. The dialog becomes visible during construction. Callers then replace its text with
 * setMessage on the event thread, or with log from any thread.
 */
package seldanex.ui.filetree2.tree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;
import javax.swing.SwingUtilities;

import seldanex.AppTheme;

public class MessageDialog extends JDialog {

	private static final long serialVersionUID = 8332400832051740567L;

	JTextArea textArea;
	
	public MessageDialog(Window window) {
		super(window);
		this.setTitle("?");
		JPanel content=(JPanel) getContentPane();
		content.setLayout(new MigLayout("insets 30 50 50 50"));
		textArea=new JTextArea();
		textArea.setLineWrap(true);
		// The MigLayout constraints give the text area a minimum size of 200 by 60 pixels.
		this.add(textArea,"align center,width 200::,height 60::");
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setFont(AppTheme.uiFont);
		// created but never added to the dialog
		JButton button_cancel=new JButton("取消");
		button_cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		this.setSize(300, 150);
		this.setLocationRelativeTo(window);
		this.setVisible(true);
	}

	public void setMessage(String msg)
	{
		textArea.setText(msg);
	}
	
	/** A step of a long walk or delete; callable from any thread. */
	public void log(String msg)
	{
		// Posting to the event queue keeps all Swing access on one thread and applies messages in
		// the order they are logged.
		SwingUtilities.invokeLater(() -> setMessage(msg));
	}
	
	void cancel()
	{
		
	}
}
