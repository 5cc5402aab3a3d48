/*
 * Modal Swing dialog that captures one key combination for a hotkey action and stores it in the
 * application's key map. The constructor builds the form and strips the key field's own key
 * handling, so a key press only records a KeyStroke. It then blocks at setVisible(true), because
 * the dialog is modal. OK calls save, which writes the captured stroke under the hotkey's action
 * id, persists the map and refreshes the owning panel. Cancel only hides the dialog.
 */
package seldanex.ui.connect.hotkey;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.AppTheme;
import seldanex.keymap.HotKey;
import seldanex.keymap.KeyStrokeText;

/**编辑、添加 快捷键*/
public class HotKeyDialog extends JDialog {
	private static final long serialVersionUID = 5676481817982461239L;

	HotKeyPanel tabWrap;
	HotKey mainWindowManager;
	boolean forEdit;
	JPanel activeTab,buttonPanel;
	JTextField keyField,nameField,commandField,descField;
	JPasswordField passwordField;

	Random random=new Random();
	JComboBox<String> actionBox;

	JLabel operationLabel;

	/**
	 * Latest pressed stroke. In edit mode it starts as the existing key; otherwise it stays null
	 * until a key is pressed, so OK without a press passes null to updateKey.
	 */
	KeyStroke selectedBorder;

	HotKeyDialog(HotKeyPanel proxyPanel,HotKey  hotkeyConfig,boolean forEdit){
		super(SwingUtilities.getWindowAncestor(proxyPanel));
		this.tabWrap=proxyPanel;
		this.mainWindowManager=hotkeyConfig;
		this.forEdit=forEdit;
		if(!forEdit) {
			this.setTitle("新建快捷键");
		}else {
			this.setTitle("修改快捷键");
			selectedBorder=hotkeyConfig.getKey();
		}
		final JPanel contentPanel = (JPanel) this.getContentPane();
		contentPanel.setLayout(new MigLayout("insets 5 0 0 0", "", "[]0[]0[]0[]0[]0[]"));

		activeTab =new JPanel();
		activeTab.setLayout(new MigLayout(
				"insets 12 10 7 10", "[]0[]", "[]2[]2[]2[]2[]2[]"
				));
		this.add(activeTab, "growx ,growy,wrap");
		
		JPanel p1=new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(p1,"wrap");
		p1.add(new JLabel("操作: "),"width :50:");
		operationLabel=new JLabel();
		p1.add(operationLabel,"width :200:");

		JPanel ps=new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(ps,"wrap");
		ps.add(new JLabel("按键: "),"width :50:");
		keyField = new JTextField();
		keyField.setEditable(false);
		keyField.setFont(AppTheme.boldSystemFont18);
		// Removing the field's listeners and clearing its input and action maps stops the field
		// from acting on keys itself, leaving only the listener added below.
		KeyListener[] ls=keyField.getKeyListeners();
		for(KeyListener l:ls) {
			keyField.removeKeyListener(l);
		}
		keyField.getInputMap().clear();
		keyField.getActionMap().clear();
		keyField.setForeground(new Color(100, 100, 100));
		ps.add(keyField, "width 250::,height 30::");

		keyField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// The stroke carries modifiers, so pressing Ctrl+S records the S key code with the
				// Ctrl mask; each press replaces the previous stroke.
				selectedBorder = KeyStroke.getKeyStrokeForEvent(e);
				keyField.setText(KeyStrokeText.format(selectedBorder));
			}
		});

		activeTab.add(new JPanel(),"height ::3,wrap");

		JPanel p2=new JPanel(new MigLayout("insets 0 0 0 0"));
		activeTab.add(p2,"wrap");
		p2.add(new JLabel("直接按键盘设置"), "");

		buttonPanel=new JPanel();
		this.add(buttonPanel, "growx,wrap");
		buttonPanel.setLayout(new MigLayout(
				"insets 0 0 10 15 ,align center"));

		JButton button_ok = new JButton("确定");
		// Buttons that cannot take focus leave keyboard focus on the key field when clicked.
		button_ok.setFocusable(false);
		buttonPanel.add(button_ok);
		button_ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		JButton button_cancel = new JButton("取消");
		button_cancel.setFocusable(false);
		buttonPanel.add(button_cancel);
		button_cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HotKeyDialog.this.setVisible(false);
			}
		});

		// Only edit mode fills the action label and key text; a new dialog shows both empty.
		if(forEdit){
			operationLabel.setText(hotkeyConfig.getAction());
			keyField.setText(KeyStrokeText.format(hotkeyConfig.getKey()));
		}

		Window parentWindow = SwingUtilities.getWindowAncestor(proxyPanel);
		this.setSize(400,300);
		// pack resizes the dialog to its preferred size, overriding the setSize above.
		this.pack();
		this.setLocationRelativeTo(parentWindow);
		this.setModal(true);
		this.setVisible(true);
	}
	
	void save(){
		// The map is updated before it is saved, and the panel is refreshed after saving so it
		// shows the new binding.
		App.getInstance().getKeyMap().updateKey( mainWindowManager.getActionId(), selectedBorder);

		//更新外部引用值
		App.getInstance().saveKeyMap();
		tabWrap.refresh();

		tabWrap.setOpenPanel( mainWindowManager.getActionId());
		
		this.setVisible(false);
	}
}
