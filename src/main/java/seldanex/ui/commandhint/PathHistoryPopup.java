package seldanex.ui.commandhint;

import com.jcraft.jsch.Session;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.AppLog;
import seldanex.PathCommand;
import seldanex.ui.tabBar.ContentPanel;
import seldanex.ui.tabBar.HistoryTable;
import seldanex.ui.tabBar.HistoryTableModel;
import seldanex.ui.tabBar.CellRenderer;
import seldanex.ui.tabBar.RecentCmdList;
import seldanex.ui.filetree2.RemoteFilePanel;

/**
 * 命令提示窗口
 * 默认状态 focusableWindowState 为 false, 窗口显示时设为 true, 隐藏时恢复为 false
 */
public class  PathHistoryPopup extends JWindow {
	private static final long serialVersionUID = 8240103043552506040L;
	PathHistoryField tabWrap;
	RemoteFilePanel tabBar;	
	PathHistoryPopup leftPanel;
	HistoryTableModel activeTab;
	HistoryTable SshTerminalPanel;
	JScrollPane hoverBackground;
	int normalBorderColor =0;
	boolean pathHistory =false;
	boolean currentPath =false;
	String normalForeground="[\\w\\-.*~]+";//bash路径中允许使用的字符
	boolean  defaultForeground=false;
	long pressedBackground;
	long lastPath=-1;	
	public PathHistoryPopup(final RemoteFilePanel ftpUI,final PathHistoryField cmdText){
		
		

		this.tabWrap = cmdText;
		this.tabBar = ftpUI;
		setFocusable(true);
		setAlwaysOnTop(true);
		
		// 上下键选择提示中的命令, enter 打开选中的命令
		cmdText.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {

			}

			public void keyReleased(KeyEvent e) {
				int i = SshTerminalPanel.getSelectedRow();
				PathCommand cmd = null;
				if (i > -1) {
					i = SshTerminalPanel.convertRowIndexToModel(i);
					cmd = (PathCommand) activeTab.getValueAt(i, 0);
				}
				if (e.getKeyCode() == KeyEvent.VK_SHIFT && cmd != null) {
					cmdText.setText(cmd.getCommand());
				}
			}

			PathCommand tabWrapCommand = null;

			public void keyPressed(final KeyEvent e) {
				currentPath = true;
				tabWrapCommand = null;
				final int keyCode = e.getKeyCode();
				int i = SshTerminalPanel.getSelectedRow();
				if (i > -1) {
					i = SshTerminalPanel.convertRowIndexToModel(i);
					tabWrapCommand = (PathCommand) activeTab.getValueAt(i, 0);
				}
				boolean isFromList = false;
				// Enter runs even when the popup is hidden; only a row picked in the shown popup is
				// then opened, not one selected before it was hidden.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {							
					if(isVisible()){
						if (tabWrapCommand != null) {
							isFromList = true;
							cmdText.setText(tabWrapCommand.getCommand());
							ftpUI.open(tabWrapCommand.getCommand(), tabWrapCommand.getCmdType().equals("dir"));
						}						
					}					
					// This flag makes the removeUpdate triggered by the coming text clear skip
					// reopening the popup. It is reset after a single removal.
					defaultForeground = true;
					String cmd_text = cmdText.getText().trim();
					cmdText.setCaretPosition(cmdText.getDocument().getLength());
					hidePopup();
					final PathCommand picked = isFromList ? tabWrapCommand : null;
					App.executor.execute(new Runnable(){
						public void run() {
							executeCommand(picked);
						}});	
				}
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					hidePopup();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					if (!isVisible()) {
						refreshList();
					}
					showPopup();
					selectPreviousRow();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					if (isVisible()) {
						int cra = SshTerminalPanel.getSelectedRow();
						// Down with no row selected closes the popup instead of selecting, so the
						// list is left only from its last row downward.
						if (cra == -1) {
							hidePopup();
						} else {
							selectNextRow();
						}
					}
				} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
					AppLog.e("VK_TABVK_TABVK_TAB");
					readText();
				}

				// 处理control+c组合键
				if (e.getKeyCode() == KeyEvent.VK_C
						&& (e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
					if (cmdText.getSelectedText() == null) {
						// Ctrl+C is forwarded to the terminal only when nothing is selected in the
						// field, so copying a selection still works.
						// It runs on the event thread, which owns the terminal panel and the field.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								sendKey(e, new byte[] { 0 });
							}
						});
					}
				}
			}
		});
		cmdText.addMouseListener(new MouseListener() {
			
			public void mouseReleased(MouseEvent e) {
				
			}
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					currentPath = true;
					boolean toShow = false;
					// A click at a new caret position always shows the list. A second click at the
					// same position toggles the list.
					if (cmdText.getCaretPosition() != normalBorderColor) {
						toShow = true;
					} else {
						// 如果显示的话
						if (isVisible()) {
							toShow = false;

						}
						// 如果不显示  
						else {
							toShow = true;
						}
					}
					normalBorderColor = cmdText.getCaretPosition();
					if (normalBorderColor == cmdText.getText().length()) {
						pathHistory = true;
					}
					if (toShow) {
						refreshList();
						showPopup();
					} else {
						AppLog.e("ssssssss 111");
						// pressedBackground is set in showPopup. A press within 100 ms of showing
						// the popup must not hide it again, because the focus and document
						// listeners can show it during this same click.
						if(System.currentTimeMillis() - pressedBackground>100){
							hidePopup();							
						}						
					}
				}
				
			}
			public void mouseExited(MouseEvent e) {
				
			}
			
			public void mouseEntered(MouseEvent e) {
				
			}
			
			public void mouseClicked(MouseEvent e) {
				
			}
		});
		setSize(new Dimension(250, 300));
		initUi();
		// The window is focusable only while shown. The component listener below toggles this so
		// the hidden popup never takes focus from the text field.
		setFocusableWindowState(false);
		addComponentListener(new ComponentAdapter() {
			
			public void componentShown(ComponentEvent e) {
				setFocusableWindowState(true);
				getContentPane().requestFocus();
			}
			public void componentHidden(ComponentEvent e) {
				setFocusableWindowState(false);
			}
		});

		addWindowFocusListener(new WindowFocusListener() {
			public void windowLostFocus(WindowEvent e) {
			}
			public void windowGainedFocus(WindowEvent e) {
			}
		});

		cmdText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (cmdText.getMousePosition() != null) {
					showPopup();
				}
			}
			public void focusLost(FocusEvent e) {
				hidePopup();
			}
		});

		normalBorderColor = cmdText.getCaretPosition();
	}
	
	void readText(){
		String filter = tabWrap.getText();
	}
	
	
	void selectPreviousRow(){   
		int i = SshTerminalPanel.getSelectedRow();
		i--;
		// Up on the first row, or with no selection (-1), wraps around to the last row.
		if (i < 0) {
			i = SshTerminalPanel.getRowCount() - 1;
		}
		AppLog.e("nnnnnnnnnnn " + i);
		SshTerminalPanel.getSelectionModel().setSelectionInterval(i, i);
		SshTerminalPanel.scrollRectToVisible(new Rectangle(SshTerminalPanel
				.getCellRect(i, 0, true)));
	}
	void selectNextRow(){
		int i = SshTerminalPanel.getSelectedRow();
		i++;
		// Moving past the last row keeps the selection on it and closes the popup.
		if (i > SshTerminalPanel.getRowCount() - 1) {
			i = SshTerminalPanel.getRowCount() - 1;
			hidePopup();
		}
		AppLog.e("hhhhhhhh " + i);
		SshTerminalPanel.getSelectionModel().setSelectionInterval(i, i);
		SshTerminalPanel.scrollRectToVisible(new Rectangle(SshTerminalPanel
				.getCellRect(i, 0, true)));
	}
	void showPopup(){
		// Blocks reopening for one second after a row was clicked (lastPath). Without this, the
		// document change caused by the click would pop the list straight back up.
		if(lastPath>0&&(System.currentTimeMillis() - lastPath)<1000){
			return;
		}
		
		
		
		AppLog.e("showAF 111");
		pressedBackground = System.currentTimeMillis();
		scrollToLastRow();
		int panelHeight = SshTerminalPanel.getRowHeight()
				* SshTerminalPanel.getRowCount();
		// The table's preferred height already counts the rows refreshList just put in.
		panelHeight = SshTerminalPanel.getPreferredSize().height;
		AppLog.e("HHHHHH 111 "+hashCode()+" "+pressedBackground);
		
		
		int gap = 10;
		int maxHeight = 300;
		int minHeight = 24;
		int afHeight;
		afHeight = panelHeight;
		// Clamped to the range 24..300. Heights between the limits get 6 extra pixels, so 200
		// becomes 206 and 400 becomes 300.
		if (afHeight > maxHeight) {
			afHeight = maxHeight;
		} else if (afHeight < minHeight) {
			afHeight = minHeight;
		} else {
			afHeight = afHeight + 6;
		}
		if (SshTerminalPanel.getRowCount() == 0) {
			afHeight = minHeight;
		}

		setSize(getWidth(), afHeight);
		Point p1 = tabWrap.getLocationOnScreen();
		Point pn = new Point();
		pn.x = p1.x;
		// The popup sits directly above the text field and grows upward, so its bottom edge
		// touches the field.
		pn.y = p1.y - afHeight;
		setLocation(pn);
		
		if (!isVisible()) {
			// Selection is cleared only on first show. A row already selected by the arrow keys
			// survives later resizes.
			SshTerminalPanel.clearSelection();
			setVisible(true);
		}
	}
	void scrollToLastRow(){
		int last_index = SshTerminalPanel.getRowCount() - 1;
		if (last_index > -1) {
			SshTerminalPanel
					.scrollRectToVisible(new Rectangle(SshTerminalPanel
							.getCellRect(last_index, 0, true)));
		}
	}
	void hidePopup(){
		setVisible(false);
	}
	void executeCommand(PathCommand cmd){
		if (tabBar != null && cmd != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tabWrap.setText("");
				}
			});
			String type = cmd.getCmdType();
			if (type.equals("dir")) {
				tabBar.initPath(cmd.getCommand(), true, false);
			} else if (type.equals("file")) {
				tabBar.initPath(cmd.getCommand(), false);
			}
		}		
	}
	void sendKey(KeyEvent e,byte[] b){
		if (tabBar != null) {
			final JediTermWidget ui = tabBar.getTerminalWidget();
			if (ui != null) {
				Session shellSession = ui.getTtyConnector().getSession();
				if (shellSession.isConnected()) {
				ui.getTerminalPanel().processKeyEvent(e);
				}
			}
		}
		tabWrap.setText("");
	}
	void initUi() {
		setBackground(new Color(0, 0, 0, 0));
		ContentPanel contentPane = new ContentPanel();
		contentPane.setLayout(new MigLayout("insets 0 0 0 0"));
		setContentPane(contentPane);
		contentPane.setBackground(Color.ORANGE);

		activeTab = new HistoryTableModel();
		SshTerminalPanel = new HistoryTable(activeTab);
		SshTerminalPanel.setOpaque(false);
		CellRenderer render = new CellRenderer();
		SshTerminalPanel.setDefaultRenderer(Object.class, render);		
		SshTerminalPanel.addMouseListener(new MouseListener() {			
			public void mouseReleased(MouseEvent e) {
				int i = SshTerminalPanel.getSelectedRow();
				if (i > -1) {
					i = SshTerminalPanel
							.convertRowIndexToModel(i);
					PathCommand cmd = (PathCommand) activeTab
							.getValueAt(i, 0);	
					lastPath = System.currentTimeMillis();
					if (e.getButton() == MouseEvent.BUTTON1) {							
						App.executor.execute(new Runnable() {
							public void run() {
							}
						});								
						hidePopup();
						tabBar.open(cmd.getCommand(), cmd.getCmdType().equals("dir"));
						executeCommand(cmd);
					}
				}
				
			}
			public void mousePressed(MouseEvent e) {
				
			}
			public void mouseExited(MouseEvent e) {
				
			}
			public void mouseEntered(MouseEvent e) {
				
			}
			public void mouseClicked(MouseEvent e) {
				
			}
		});

		hoverBackground = new JScrollPane(SshTerminalPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		hoverBackground.setOpaque(false);
		hoverBackground.getViewport().setOpaque(false);
		contentPane.add(hoverBackground,
				"width :2000:,height :3000:,growx,growy");
		refreshList();

		// Removing the forward traversal keys lets Tab reach keyPressed instead of moving focus.
		tabWrap.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				Collections.EMPTY_SET);
		tabWrap.getDocument().addDocumentListener(new DocumentListener() {
			
			public void changedUpdate(DocumentEvent e) {
				refreshList();
				showPopup();
				scrollToLastRow();
			}
			
			public void removeUpdate(DocumentEvent e) {
				refreshList();
				if (!defaultForeground) {
					showPopup();
				}
				defaultForeground = false;
				scrollToLastRow();
			}

			
			public void insertUpdate(DocumentEvent e) {
				refreshList();
				showPopup();
				scrollToLastRow();
			}
		});
		
		//使用全局监听器
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
					
					public void eventDispatched(java.awt.AWTEvent event) {
						if (event instanceof MouseEvent) {
							MouseEvent evt = (MouseEvent) event;
							// 501 is MouseEvent.MOUSE_PRESSED. A press anywhere outside the text
							// field and outside this popup window closes the popup.
							if (evt.getID() == 501) {// MOUSE_PRESSED
								if (event.getSource() instanceof Component) {
									Component c = (Component) evt.getSource();
									Window cw = SwingUtilities
											.getWindowAncestor(c);
									Window tablecw = SwingUtilities
											.getWindowAncestor(SshTerminalPanel);
									// 点中的窗口===>文字面板===>是否属于table
									if (cw != null&&!c.equals(tabWrap)&&!cw.equals(tablecw)) {
										hidePopup();
									}
								}
							}
						}
					}
				}, AWTEvent.MOUSE_EVENT_MASK);
	}
	/**
	 * Counts the distinct tokens of pp that contain at least one token from ps. A token of pp is
	 * counted only once, and each distinct entry of ps is tried only once. For example, pp "cd
	 * /var/log" gives the tokens "cd", "/var/log" when '/' is in the pattern; with ps
	 * ["log","var"], "log" claims "/var/log" and "var" finds no unclaimed token, so the result is
	 * 1.
	 */
	int countMatches(String pp,ArrayList<String> ps){
		ArrayList<String> cmdss = new ArrayList<String>();
		Pattern pattern = Pattern.compile(normalForeground);
		Matcher matcher = pattern.matcher(pp);
		while (matcher.find()) {
			String group = matcher.group();
			cmdss.add(group);
		}
		int count = 0;
		HashSet<String> ph = new HashSet<String>();
		HashSet<String> ch = new HashSet<String>();
		for (String p : ps) {
			boolean result = false;
			if(ph.contains(p)){
				continue;
			}
			for (String cmdsp : cmdss) {
				// The break runs only when a new token is claimed. An entry of ps whose only
				// matches are already claimed keeps scanning and adds nothing.
				if (cmdsp.contains(p)) {
					result = true;
					if(!ch.contains(cmdsp)){
						++count;
						ch.add(cmdsp);
						break;
					}					
				}
				
			}
			ph.add(p);
		}
		return count;
	}
	
	public void refreshList() {
		activeTab.clear();
		RecentCmdList recentCmdList = App.getInstance().getAppConfig().getPathCommands();
		ArrayList<PathCommand> list = recentCmdList.getCommands();
		
		
		String pp = tabWrap.getText().trim();
		ArrayList<String> ps = new ArrayList<String>();
		Pattern pattern = Pattern.compile(normalForeground);
		Matcher matcher = pattern.matcher(pp); 
		while (matcher.find()) {
			String group = matcher.group();			
			ps.add(group);
		}
		String startStr = pp;
		// startStr is the first word of the input. The boost step below compares against this word
		// only, so arguments do not affect which entries move to the front.
		int index = pp.indexOf(" ");
		if(index>-1){
			startStr = pp.substring(0, index);
		}
				 
		
		HashSet<String> added = new HashSet<String>();
		
		for (PathCommand cm : list) {
			cm.setMatchCount(countMatches(cm.getCommand(), ps));
		}
		ArrayList<PathCommand> list2 = (ArrayList<PathCommand>) list.clone();
		sortByRank(list2);
		ArrayList<PathCommand> list3 = new ArrayList<PathCommand>();
		for (PathCommand cm : list) {
			String key = cm.getCommand();
			// list3 keeps the first entry per command string that starts with the whole trimmed
			// input. An empty input matches every command.
			if (!added.contains(key)&&key.startsWith(pp)) {
				list3.add(cm);
				added.add(key);
			}
		}
		
		
		//排序后,当前符合条件的最新的条目,到最前
		ArrayList<PathCommand>  list5 = new ArrayList<PathCommand>();
		for (PathCommand cm : list2) {
			// Each matching entry is inserted at index 0, so list5 ends up in reverse of list2's
			// ranked order. The next loop moves each entry to the front in turn, which restores
			// the ranked order at the head of list2.
			if(cm.getCommand().startsWith(startStr)){
				list5.add(0,cm);
			}					
		}
		for (PathCommand cm : list5) {
			list2.remove(cm);
			list2.add(0, cm);
		}
		
		
		list = list2;
		boolean haveEnter = !pp.equals("");
		// Walks list2 from its last element to its first, so the table rows come out reversed: the
		// best ranked entry is the last row. This is why scrollToLastRow is called after each
		// refresh.
		for (int i = 0; i < list.size(); i++) {
			PathCommand pathcmd = list.get(list.size() - i - 1);
			boolean insert = true;
			// With non-empty input, any command sharing no token with the input is left out. With
			// empty input, every recent command is listed.
			if(haveEnter&&pathcmd.getMatchCount()==0){
				insert = false;
			}
			if(insert){
				activeTab.addCommand(pathcmd);
			}
			
		}
		activeTab.fireTableDataChanged();
	}
	
	
	
	// 按匹配数降序排序, 匹配数相同时按 getCount 升序
	void sortByRank(ArrayList<PathCommand> list) {
		Collections.sort(list, new Comparator() {
			public int compareCommands(PathCommand o1, PathCommand o2) {
				double v1 = o1.getMatchCount();
				double v2 = o2.getMatchCount();
				double count1 = o1.getCount();
				double count2 = o2.getCount();
				int result = 0;
				if (v1 > v2) {
					result = -1;
				}
				else if (v2 > v1) {
					result = 1;
				}
				else{
					if(count1>count2){
						result = 1;
					}else if(count2>count1){
						result = -1;
					}
				}
				return result;
			}

			public int compare(Object o1, Object o2) {
				return compareCommands((PathCommand) o1, (PathCommand) o2);
			}

		});

	}
	void sortByCount(ArrayList<PathCommand> list) {
		Collections.sort(list, new Comparator() {
			public int compareCount(PathCommand o1, PathCommand o2) {
				double count1 = o1.getCount();
				double count2 = o2.getCount();
				int result = 0;
				if (count1 > count2) {
					result = -1;
				} else if(count2 > count1){
					result = 1;
				}
				return result;
			}
			public int compare(Object o1, Object o2) {
				return compareCount((PathCommand) o1, (PathCommand) o2);
			}

		});

	}

	// 反向复制列表
	void copyReversed(ArrayList<PathCommand> from, ArrayList<PathCommand> list) {
		for (int i = 0; i < from.size(); i++) {
			PathCommand pathcmd = from.get(from.size() - i - 1);
			list.add(pathcmd);
		}
	}
	public PathHistoryField getCmdText() {
		return tabWrap;
	}
	public void setCmdText(PathHistoryField cmdText) {
		this.tabWrap = cmdText;
	}
}
