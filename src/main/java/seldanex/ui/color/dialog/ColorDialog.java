/*
 * Lists every shell theme by name in a one-column table, with a label below it that shows a
 * theme's background and foreground colours. The constructor fills the table, previews and selects
 * the current theme, and only then adds the selection listener, so opening the dialog does not
 * save or apply anything. Each later settled selection goes through applyTheme.
 */
package seldanex.ui.color.dialog;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.jediterm.terminal.ui.JediTermWidget;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.MainWindow;
import seldanex.ShellTheme;
import seldanex.ThemeManager;
import seldanex.ui.tabs.TabContent;
import seldanex.ui.theme.NameTableModel;

/**
 * 选项 › 配色: the terminal colour schemes. The scheme picked in the list applies to every terminal
 * at once and is saved. The constructor shows the dialog.
 */
public class ColorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	MainWindow mainWindow;
	NameTableModel model = new NameTableModel();
	JTable table = new JTable(model);
	JLabel preview = new JLabel(" user@host:~$ ls -l");

	public ColorDialog(MainWindow mainWindow) {
		super(mainWindow, "配色");
		this.mainWindow = mainWindow;
		ThemeManager themeManager = App.getInstance().getThemeManager();
		ArrayList<String> names = new ArrayList<String>();
		for (ShellTheme shellTheme : ThemeManager.getShellThemes()) {
			names.add(shellTheme.getName());
		}
		model.setNames(names);

		JPanel contentPanel = (JPanel) getContentPane();
		contentPanel.setLayout(new MigLayout("insets 10 10 10 10", "[grow]", "[grow]10[]"));
		table.setTableHeader(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contentPanel.add(new JScrollPane(table), "grow,wrap");
		preview.setOpaque(true);
		preview.setFont(seldanex.AppTheme.uiFont);
		contentPanel.add(preview, "growx,height 40::");
		showPreview(themeManager.getShellTheme());

		int row = model.findRow(themeManager.getShellTheme().getName());
		// The row is selected only when the returned index is below the row count.
		if (row < model.getRowCount()) {
			table.setRowSelectionInterval(row, row);
		}
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int selected = table.getSelectedRow();
				// Adjusting events are skipped, so a mouse drag across rows applies only the row
				// it ends on, and a cleared selection (-1) applies nothing.
				if (!e.getValueIsAdjusting() && selected >= 0) {
					applyTheme(themeManager.findShellTheme((String) model.getValueAt(selected, 0)));
				}
			}
		});

		setSize(300, 350);
		setLocationRelativeTo(mainWindow);
		setVisible(true);
	}

	void showPreview(ShellTheme shellTheme) {
		preview.setBackground(shellTheme.getBackground());
		preview.setForeground(shellTheme.getForeground());
	}

	void applyTheme(ShellTheme shellTheme) {
		ThemeManager themeManager = App.getInstance().getThemeManager();
		// The manager is updated before it saves, so the saved scheme is the new one; the preview
		// and the open terminals follow.
		themeManager.setShellTheme(shellTheme);
		themeManager.saveShellTheme();
		showPreview(shellTheme);
		for (TabContent tab : mainWindow.getTabBar().getTabs()) {
			// Tabs whose component is not a terminal widget are left unchanged.
			if (tab.getComponent() instanceof JediTermWidget) {
				((JediTermWidget) tab.getComponent()).updateTheme();
			}
		}
	}
}
