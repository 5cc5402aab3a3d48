package seldanex.ui.process;

import java.awt.Color;
import java.awt.Dimension;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultCaret;

import seldanex.App;
import seldanex.Theme;
import seldanex.FileUtil;
import seldanex.ui.TextComponentUtil;
import seldanex.ui.monitor.ProcessDetail;

import net.miginfocom.swing.MigLayout;

public class ProcessDetailPanel extends JPanel {
	
	private static final long serialVersionUID = 2153260449302498019L;
	
	String tabWrap;

	String tabBar;

	String leftPanel ="";
	
	ProcessDetail activeTab;
	
	JTable SshTerminalPanel;

	ProcessDetailPanel(ProcessDetail taskInfo) {
		activeTab = taskInfo;

		setOpaque(false);
		
		MigLayout ml = new MigLayout(
				// Layout Constraints
				"insets 0 0 0 0 ",
				// Column constraints
				"[]0[]0[]0[]0[]0[]0[]0[]",
				// Row constraints
				"[]0[]0[]0[]0[]0[]0[]0[]"
				);

		setLayout(ml);
		
		// This large preferred size lets the panel fill all the space its parent layout offers.
		setPreferredSize(new Dimension(10000, 10000));
		
		applyTheme();
		
		final JPopupMenu envMenu = new JPopupMenu();
		JMenuItem menuItem1 = new JMenuItem("复制变量值");
		menuItem1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// The selected view row is converted to a model row before reading, so the copied
            	// value matches the row the user sees.
            	int index = SshTerminalPanel.getSelectedRow();
                int modelIndex = SshTerminalPanel.convertRowIndexToModel(index);
                // Column 1 holds the variable value.
                String text = (String) SshTerminalPanel.getModel().getValueAt(modelIndex, 1);
                FileUtil.copyText(text);
            }
        });
		envMenu.add(menuItem1);
		
		JMenuItem menuItem2 = new JMenuItem("复制变量名");
		menuItem2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	int index = SshTerminalPanel.getSelectedRow();
                int modelIndex = SshTerminalPanel.convertRowIndexToModel(index);
                // Column 0 holds the variable name.
                String text = (String) SshTerminalPanel.getModel().getValueAt(modelIndex, 0);
                FileUtil.copyText(text);
            }
        });
		envMenu.add(menuItem2);

		Border defBorder = BorderFactory.createEmptyBorder(4, 6, 4, 6);

		JPanel panel = new JPanel();
		MigLayout ml_panel = new MigLayout(
				// Layout Constraints
				"insets 5 0 3 0 ",
				// Column constraints
				"[]0[]0[]0[]0[]0[]0[]0[]",
				// Row constraints
				"[]0[]0[]0[]0[]0[]0[]0[]");
		panel.setLayout(ml_panel);
		panel.setOpaque(false);
		// The detail panel is at least 100 pixels wide, and its width and height can grow up to
		// 10240 and 10000.
		add(panel, "width 100:10240:,height :10000:");
		
		JPanel ppid = new JPanel();

		MigLayout ml_ppid = new MigLayout(
				// Layout Constraints
				"insets 0 0 0 0 ",
				// Column constraints
				"[]5[]5[]5[]5[]0[]0[]0[]",
				// Row constraints
				"");
		ppid.setLayout(ml_ppid);
		ppid.setOpaque(false);
		panel.add(ppid, "wrap");

		// PID:
		ppid.add(new JLabel("PID"));

		JTextField pidText = new JTextField();
		// A fully transparent background together with setOpaque(false) lets the parent background
		// show through the field.
		pidText.setBackground(new Color(0, 0, 0, 0));
		pidText.setOpaque(false);
		pidText.setEditable(false);
		pidText.setBorder(defBorder);
		pidText.setText(taskInfo.getPid() + "");
		pidText.setBorder(defBorder);
		TextComponentUtil
				.decorate(pidText);

		ppid.add(pidText, "width :70:");

		// Name:
		ppid.add(new JLabel("名称"));
		JTextField nameText = new JTextField();
		nameText.setBackground(new Color(0, 0, 0, 0));
		nameText.setOpaque(false);
		nameText.setEditable(false);
		nameText.setBorder(defBorder);
		nameText.setText(taskInfo.getProcess().getProcessName());
		nameText.setBorder(defBorder);
		TextComponentUtil
				.decorate(nameText);
		ppid.add(nameText, "width :120:,wrap");

		// 命令行:
		panel.add(new JLabel("命令行"), "wrap");
		JTextArea commandText = createTextArea();
		JScrollPane jScrollPane_commandText = new JScrollPane(commandText);
		jScrollPane_commandText.getViewport().setOpaque(false);
		jScrollPane_commandText.setBorder(defBorder);
		jScrollPane_commandText.setAutoscrolls(false);
		// Height is capped at 80 pixels, so longer text scrolls inside the pane instead of
		// enlarging the panel.
		panel.add(jScrollPane_commandText, "width :10240:,height 10::80,wrap");
		TextComponentUtil
		.decorate(commandText);

		// 位置
		panel.add(new JLabel("位置"), "wrap");
		JTextArea pathText = createTextArea();
		pathText.setText(taskInfo.getPath());
		TextComponentUtil
				.decorate(pathText);
		JScrollPane jScrollPane_pathText = new JScrollPane(pathText);
		jScrollPane_pathText.getViewport().setOpaque(false);
		jScrollPane_pathText.setBorder(defBorder);
		jScrollPane_pathText.setAutoscrolls(false);
		panel.add(jScrollPane_pathText, "width :10240:,height 10::80,wrap");

		// 工作目录
		panel.add(new JLabel("工作目录"), "wrap");
		JTextArea pwdText = createTextArea();
		pwdText.setText("");
		
		HashMap<String, String> envTable = taskInfo.getEnv();
		// PWD is preferred, and OLDPWD is used only when PWD is absent from the environment.
		String wd = envTable.get("PWD");
		taskInfo.getEnv();
		if (wd == null) {
			wd = envTable.get("OLDPWD");
		}
		if (wd != null) {
			pwdText.setText(wd);
		}
		TextComponentUtil.decorate(pwdText);
		JScrollPane jScrollPane_pwd = new JScrollPane(pwdText);
		jScrollPane_pwd.getViewport().setOpaque(false);
		jScrollPane_pwd.setBorder(defBorder);
		jScrollPane_pwd.setAutoscrolls(false);
		
		panel.add(jScrollPane_pwd, "width :10240:,height 10::80,wrap");

		Iterator<String> iterator = envTable.keySet().iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			keyList.add(key);
		}

		// Keys are ordered with a US-locale Collator rather than String.compareTo, so ordering
		// follows locale collation rules instead of raw char codes.
		Comparator<Object> comparator_cn = Collator.getInstance(Locale.US);

		Collections.sort(keyList, comparator_cn);
		// Each row holds the variable name in column 0 and its value in column 1; the copy menu
		// items read those same column indexes.
		String[][] rowData = new String[keyList.size()][2];

		for (int i = 0; i < rowData.length; i++) {
			String key = keyList.get(i);
			String value = envTable.get(key);
			// A key mapped to null is shown as an empty cell, so the table never holds null
			// values.
			if (value == null) {
				value = "";
			}
			rowData[i][0] = key;
			rowData[i][1] = value;
		}

		Object[] columnNames = {"环境变量", "变量值" };
		// Cells are read-only, so the table is only for viewing and copying.
		TableModel model = new DefaultTableModel(rowData, columnNames) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
		};
		// 创建一个表格对象
		SshTerminalPanel = new JTable(model);
		SshTerminalPanel.setShowGrid(false);
		SshTerminalPanel.setAutoscrolls(false);
		// With auto-resize off, columns keep their set widths and the scroll pane scrolls
		// horizontally when they exceed 400 pixels.
		SshTerminalPanel.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		SshTerminalPanel.setOpaque(false);

		// 滚动容器
		JScrollPane scrollPane = new JScrollPane(SshTerminalPanel);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, "width 400:400:,height :10000:");
		TableColumnModel cm = SshTerminalPanel.getColumnModel();
		// The name column stays between 120 and 160 pixels wide, and the value column is at least
		// 200 pixels wide.
		cm.getColumn(0).setPreferredWidth(120);
		cm.getColumn(0).setMinWidth(120);
		cm.getColumn(0).setMaxWidth(160);
		cm.getColumn(1).setPreferredWidth(600);
		cm.getColumn(1).setMinWidth(200);

		// 表格单元格渲染器
		EnvCellRenderer renderer = new EnvCellRenderer();
		SshTerminalPanel.setDefaultRenderer(Object.class, renderer);

		SshTerminalPanel.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				super.mousePressed(e);
				// Only a right-click selects the row under the pointer and opens the copy menu at
				// that point.
				if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
					int index = SshTerminalPanel.rowAtPoint(e.getPoint());
					int modelIndex = SshTerminalPanel.convertRowIndexToModel(index);
					SshTerminalPanel.getSelectionModel().setSelectionInterval(modelIndex, modelIndex);
					envMenu.show(SshTerminalPanel, e.getX(), e.getY());
				}
			}
		});
		scrollPane.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				super.mousePressed(e);
				// A left-click on the scroll pane itself, outside the table, clears the table
				// selection.
				if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
					SshTerminalPanel.clearSelection();
				}
			}
		});
	}

	/**
	 * Builds a read-only, wrapping text area that starts out with the command of the current
	 * activeTab.
	 */
	JTextArea createTextArea() {
		JTextArea commandText = new JTextArea();
		commandText.setLineWrap(true);
		commandText.setOpaque(false);
		commandText.setEditable(false);
		commandText.setAutoscrolls(false);
		commandText.setText(activeTab.getCommand());
		// The caret is placed at the start, and NEVER_UPDATE keeps it there when the text is
		// replaced later, so the area stays scrolled to the top.
		commandText.setCaretPosition(0);
		DefaultCaret caretCommandText = (DefaultCaret) commandText.getCaret();
		caretCommandText.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		return commandText;
	}

	/**
	 * Draws a 2-pixel top border in the configured theme border color. The constructor calls this,
	 * and calling it again refreshes the border after a theme change.
	 */
	public void applyTheme() {
		Theme theme = App.getInstance().getThemeManager().getTheme();
		Border border = BorderFactory.createMatteBorder(
				 2, 0, 0, 0, theme.getColor());
		setBorder(border);
	}

	/**
	 * The component name is stored in tabWrap, not in the JPanel name, so getName and setName work
	 * only on this field.
	 */
	@Override
	public String getName() {
		return tabWrap;
	}

	@Override
	public void setName(String name) {
		this.tabWrap = name;
	}

	public String getTabBar() {
		return tabBar;
	}

	public void setTabBar(String ip) {
		this.tabBar = ip;
	}

	public ProcessDetail getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(ProcessDetail taskInfo) {
		this.activeTab = taskInfo;
	}

}
