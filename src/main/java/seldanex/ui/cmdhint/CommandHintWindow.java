package seldanex.ui.cmdhint;

import com.jcraft.jsch.Session;
import com.jediterm.terminal.TerminalStarter;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalPanel;

import net.miginfocom.swing.MigLayout;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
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
import java.awt.event.InputEvent;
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

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.AppLog;
import seldanex.CmdWrap;
import seldanex.PathCommand;
import seldanex.ui.tabBar.CellRenderer;
import seldanex.ui.tabBar.ContentPanel;
import seldanex.ui.tabBar.HistoryTable;
import seldanex.ui.tabBar.HistoryTableModel;
import seldanex.ui.tabBar.RecentCmdList;

public class CommandHintWindow  extends JWindow
{
	private static final long serialVersionUID = 8240103043552506040L;
	TerminalPanel terminalPanel;
	CommandHintWindow hintWindow;
	HistoryTableModel historyModel;
	HistoryTable historyTable;
	JScrollPane scrollPane;
	int historyIndex=0;
	boolean suppressFocus=false;
	boolean keyDown=false;
	/**
	 * Words are runs of letters, digits, '_', '-', '.', '*' and '~'.
	 */
	String commandRegex="[\\w\\-.*~]+";
	boolean resizing=false;
	Dimension charSize=null;
	JediTermWidget widget;
	boolean stopUpdateDate=false;
	String originCmd="";
	boolean popupEnabled=true;
	boolean commandEnd=false;
	boolean busy=false;
	int windowHeight=200;
	public CommandHintWindow(TerminalPanel cmdText)
	{
		hintWindow=this;
		setAlwaysOnTop(true);
		this.terminalPanel = cmdText;
		this.widget=cmdText.getWidget();
		cmdText.addKeyListener(new KeyListener(){
			@Override
			public void keyTyped(KeyEvent e)
			{
				
			}
			@Override
			public void keyReleased(KeyEvent e)
			{
				
			}
			@Override
			public void keyPressed(KeyEvent e)
			{
				if(!App.getInstance().getAppConfig().isCommandPrompt())
				{
					return;
				}
				widget=cmdText.getWidget();
				keyDown=true;
				int key=e.getKeyCode();
				int index=historyTable.getSelectedRow();
				PathCommand pc=null;
				if(index>-1)
				{
					int sel=historyTable.convertRowIndexToModel(index);
					pc=(PathCommand)historyModel.getValueAt(sel,0);
				}
				boolean isFromList=false;
				
				if(e.getKeyCode()==KeyEvent.VK_ENTER&&isVisible())
				{
					commandEnd=true;
					hideWindow();
					return;
				}
				// Ctrl-C or Esc while the popup is open closes it and puts back the line typed before browsing.
				if((e.getKeyCode()==KeyEvent.VK_ESCAPE||(e.getKeyCode()==KeyEvent.VK_C&&(e.getModifiers()&InputEvent.CTRL_MASK)!=0))&&isVisible())
				{
					hideWindow();
					if(historyTable.getSelectedRow()>-1)
					{
						sendCommand(originCmd,true);
					}
					return;
				}
				// Enter or Ctrl-C ends the current command and clears the stored last command and
				// the cursor column (-1).
				if(e.getKeyCode()==KeyEvent.VK_ENTER||(e.getKeyCode()==KeyEvent.VK_C&&(e.getModifiers()&InputEvent.CTRL_MASK)!=0))
				{
					cmdText.setLastCmd("");
					cmdText.setLastCursorX(-1);
					commandEnd=true;
				}
				else
				{
					commandEnd=false;
				}
				
				synchronized(cmdText.getSync_cmdwrap())
				{
					
					cmdText.updateCmdWrap();
					if (!(cmdText.isExecEscState()||cmdText.isExecPlainState()))
					{
						if(e.getKeyCode()==KeyEvent.VK_UP)
						{
							if(cmdText.isCmdMode())
							{
								if(historyTable.getSelectedRow()<0)
								{
									// The line typed before browsing starts is saved only while no
									// row is selected, so stepping through history never
									// overwrites it; it is sent back when browsing is cancelled.
									originCmd=cmdText.getCmdWrap().getCommandText();
								}
								
								if(!isVisible())
								{
									refreshCommands();
								}
								// This is checked again because refreshCommands above may have
								// changed the state. The first Up opens the window with nothing
								// selected and then re-dispatches the same key event, so the
								// re-dispatch runs through the visible branch and selects the last
								// row.
								if(!isVisible())
								{
									busy=true;
									scrollToLast();
									showWindow();
									AppLog.log("重发");
									// Re-dispatching delivers this event again to the listener,
									// but this time isVisible() is true.
									cmdText.dispatchEvent(e);
								}
								else
								{
									if(cmdText.getCmdWrap().getCommandText().equals(""))
									{
										if(historyTable.getSelectedRow()==-1)
										{
											selectPrevious(false);
										}
										else
										{
											selectPrevious(true);
										}
									}
									else
									{
										updateSize();
										selectPrevious(true);
									}
								}
							}
						}
						else if(e.getKeyCode()==KeyEvent.VK_DOWN&&isVisible())
						{
							if(cmdText.isCmdMode())
							{
								if(historyTable.getSelectedRow()==-1)
								{
									hideWindow();
								}
								else
								{
									selectNext();
								}
							}
							else
							{
								hideWindow();
							}
						}
					}
				}

				if(e.getKeyCode()!=KeyEvent.VK_UP)
				{
					if(e.getKeyCode()==KeyEvent.VK_DOWN)
					{
						
						// Pressing Down on the last row does not re-enable the popup, because
						// selectNext has just closed it and disabled it.
						if(historyTable.getSelectedRow()!=historyTable.getRowCount()-1)
						{
							popupEnabled=true;
						}
					}
					else
					{
						popupEnabled=true;
					}
				}
				if(e.getKeyCode()==KeyEvent.VK_C&&(e.getModifiers()&InputEvent.CTRL_MASK)!=0)
				{
					hideWindow();
				}
			}
		});
		setSize(new Dimension(250,windowHeight));
		initComponents();
		// The window stays non-focusable while hidden so that it cannot take keyboard focus from
		// the terminal; componentShown enables focus only while it is visible.
		this.setFocusableWindowState(false);
		this.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentShown(ComponentEvent e)
				{
					hintWindow.setFocusableWindowState(true);
					hintWindow.getContentPane().requestFocus();
				}
				@Override
				public void componentHidden(ComponentEvent e)
				{
					hintWindow.setFocusableWindowState(false);
				}
			});
		this.addWindowFocusListener(new WindowFocusListener(){
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
			}
			@Override
			public void windowLostFocus(WindowEvent e)
			{
			}

		});		
		cmdText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e)
			{
				
			}
			@Override
			public void focusLost(FocusEvent e)
			{
				// When the terminal loses focus during browsing, the selected history command on
				// the line is replaced by the saved original.
				if(isVisible())
				{
					hideWindow();
					if(historyTable.getSelectedRow()>-1)
					{
						sendCommand(originCmd,true);
					}
				}
			} 
		});
	}
	/**
	 * Moving up from the first row, or from no selection (-1), wraps to the last row and freezes
	 * refreshCommands until hideWindow clears the freeze.
	 */
	void selectPrevious(boolean keyBack)
	{
		int index=historyTable.getSelectedRow();
		index--;
		if(index<0)
		{
			index=historyTable.getRowCount()-1;
			stopUpdateDate=true;
		}
		historyTable.getSelectionModel().setSelectionInterval(index,index);
		historyTable.scrollRectToVisible(new Rectangle(historyTable.getCellRect(index,0,true)));
		sendSelected(keyBack);
	}
	void selectNext()
	{
		int index=historyTable.getSelectedRow();
		index++;
		// Moving past the last row cancels browsing: the window closes and the saved original line
		// is typed back in place of the selection.
		if(index>historyTable.getRowCount()-1)
		{
			index=historyTable.getRowCount()-1;
			hideWindow();
			
			popupEnabled=false;
			sendCommand(originCmd,true);
		}
		else
		{
			historyTable.getSelectionModel().setSelectionInterval(index,index);
			sendSelected(true);
		}
		historyTable.scrollRectToVisible(new Rectangle(historyTable.getCellRect(index,0,true)));
	}
	
	void sendSelected(boolean keyBack)
	{
		int index=historyTable.getSelectedRow();
		// With no selection, convertRowIndexToModel(-1) is expected to return a negative value,
		// and nothing is sent.
		int sel=historyTable.convertRowIndexToModel(index);
		if(sel<0)
		{
			return;
		}
		PathCommand pc=(PathCommand)historyModel.getValueAt(sel,0);
		widget=terminalPanel.getWidget();
		sendCommand(pc.getCommand(),keyBack);
	}
	void sendCommand(String command,boolean keyBack)
	{
		// Text is written only while the SSH session is connected; otherwise the command is
		// dropped without any notice.
		if(widget!=null)
		{
			Session session=widget.getTtyConnector().getSession();
		if (session.isConnected())
		{
			TerminalStarter stater=widget.getTerminalStarter();
			AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_U,KeyEvent.VK_CONTROL);
			if(keyBack)
			{
				// Ctrl-E then Ctrl-U: jump to the end of the line and clear it
				stater.sendBytes(new byte[]{5});
				// Ctrl-U (21) runs only after Ctrl-E (5) has moved the cursor to the end, so the
				// whole typed line is cleared before the replacement text is sent; with keyBack
				// false the text is appended to whatever is already on the line.
				stater.sendBytes(new byte[]{21});
			}
			stater.sendString(command);
			}
		}
	}
	
	public void showWindow()
	{
			boolean termFocus=terminalPanel.isFocusOwner();
			updateSize();
			if(!isVisible())
			{
				historyTable.clearSelection();
				setVisible(true);
			}
	}
	
	void updateSize()
	{
		CmdWrap cmdwrap=terminalPanel.getCmdWrap();
		// n < 0 means the cursor row lies inside the visible terminal, so the popup sits just
		// above the cursor; otherwise it is pinned above the last visible row.
		int n=cmdwrap.getCursorRow()-terminalPanel.getTermSize().height;
		int tableHight=historyTable.getRowHeight()*historyTable.getRowCount();
		tableHight=historyTable.getPreferredSize().height;
		int gap=10;
		int minHeight=24;
		int afHeight=tableHight;
		windowHeight=203;
		// The height is clamped to 24..203; in-range tables get 6 extra pixels. For example, a 100
		// px table gives a 106 px window.
		if(afHeight>windowHeight)
		{
			afHeight=windowHeight;
		}
		else if(afHeight<minHeight)
		{
			afHeight=minHeight;
		}
		else
		{
			afHeight+=6;
		}
		if(historyTable.getRowCount()==0)
		{
			afHeight=minHeight;
		}
		setSize(getWidth(),afHeight);
		Point p1=terminalPanel.getLocationOnScreen();
		Point pn=new Point();
		// charSize must be set before the first show, or this line throws. The left edge follows
		// the cursor: the number of columns times the character width, minus 7 pixels.
		pn.x=(int)(p1.x+charSize.getWidth()*(cmdwrap.getCursorLineText().length()))-7;
		if(n<0)
		{
			pn.y=(int)(p1.y+charSize.getHeight()*cmdwrap.getCursorRow()-afHeight);
		}
		else
		{
			pn.y=(int)(p1.y+charSize.getHeight()*(terminalPanel.getTermSize().height-1)-afHeight);
		}
		setLocation(pn);
	}
	
	public void scrollToLast()
	{
		int last=historyTable.getRowCount()-1;
		if(last>-1)
		{
			historyTable.scrollRectToVisible(new Rectangle(historyTable.getCellRect(last,0,true)));
		}
		JScrollBar jsp=scrollPane.getVerticalScrollBar();
		jsp.setValue(jsp.getMaximum());
	}

	public void hideWindow()
	{
		busy=false;
		if(isVisible())
		{
			setVisible(false);
			stopUpdateDate=false;
		}
	}
	
	
	void forwardKey(KeyEvent e,byte[] data)
	{
		Session session=widget.getTtyConnector().getSession();
		if(session.isConnected())
		{
			widget.getTerminalPanel().processKeyEvent(e);
		}
	}
	void initComponents()
	{
		setBackground(new Color(0,0,0,0));
		ContentPanel contentPane=new ContentPanel();
		contentPane.setLayout(new MigLayout("insets 0 0 0 0"));
		setContentPane(contentPane);
		contentPane.setBackground(Color.orange);
		historyModel=new HistoryTableModel();
		historyTable=new HistoryTable(historyModel);
		historyTable.setOpaque(false);
		CellRenderer render=new CellRenderer();
		historyTable.setDefaultRenderer(Object.class,render);
		historyTable.addMouseListener(new MouseListener(){
			@Override
			public void mouseClicked(MouseEvent e)
			{
				
			}
			@Override
			public void mouseReleased(MouseEvent e)
			{
				int index=historyTable.getSelectedRow();
				if(index>-1)
				{
					AppLog.log("clclclcl 111");
					int sel=historyTable.convertRowIndexToModel(index);
					PathCommand pc=(PathCommand)historyModel.getValueAt(sel,0);
					if(e.getButton()==MouseEvent.BUTTON1)
					{
					AppLog.log("clclclcl 222");
						// The command is sent on the executor thread, but Enter is dispatched
						// later on the Swing event thread, so it follows the queued send.
						App.executor.execute(new Runnable(){
							@Override
							public void run()
							{
					AppLog.log("clclclcl 333");
									sendSelected(true);
									SwingUtilities.invokeLater(new Runnable()
									{
										@Override
										public void run()
										{
											KeyEvent ke=new KeyEvent(terminalPanel,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,KeyEvent.VK_ENTER,'\n');
											terminalPanel.dispatchEvent(ke);
										}
									});
								}});
					}
				}
			}
			@Override
			public void mousePressed(MouseEvent e)
			{
				
			}
			@Override
			public void mouseEntered(MouseEvent e)
			{
				
			}
			@Override
			public void mouseExited(MouseEvent e)
			{
				
			}
		});
		scrollPane=new JScrollPane(historyTable,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		contentPane.add(scrollPane,"width :2000:,height :3000:,growx,growy");
		// With no forward traversal keys, Tab reaches the terminal for completion instead of
		// moving focus.
		terminalPanel.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
		{
			@Override
			public void eventDispatched(AWTEvent event)
			{
				if (event instanceof MouseEvent)
				{
					MouseEvent evt=(MouseEvent)event;
					if (evt.getID()==MouseEvent.MOUSE_PRESSED)
					{
						if (event.getSource() instanceof Component)
						{
							Component component=(Component)evt.getSource();
							Window  topFrame=SwingUtilities.getWindowAncestor(component);
							// A mouse press in any other window closes the popup, restores the
							// original line if a row was selected, and stops the popup from
							// reopening until another key re-enables it.
							if ((topFrame!=null)&&!topFrame.equals(hintWindow))
							{
								if(isVisible())
								{
									hideWindow();
									if(historyTable.getSelectedRow()>-1)
									{
										sendCommand(originCmd,true);
									}
									popupEnabled=false;
								}
							}
						}
					}
				}
			}
		}
		,AWTEvent.MOUSE_EVENT_MASK);
	}
	int countMatches(String pp,ArrayList<String> ps)
	{
		ArrayList<String> cmdss=new ArrayList<String>();
		Pattern pattern=Pattern.compile(commandRegex);
		Matcher match=pattern.matcher(pp);
		while(match.find())
		{
			String str=match.group();
			cmdss.add(str);
		}
		int match_count=0;
		HashSet<String> mse=new HashSet<String>();
		HashSet<String> cca_se=new HashSet<String>();
		// Each distinct word of ps is counted at most once, and each history word can satisfy only
		// one typed word. For example, typed "ls -l" against "ls -la /tmp" gives 2, because "ls"
		// matches "ls" and "-l" matches "-la".
		for(String str:ps)
		{
			boolean m=false;
			if(!mse.contains(str))
			{
				for(String cmdsp:cmdss)
				{
					if(cmdsp.contains(str))
					{
						m=true;
						if(!cca_se.contains(cmdsp))
						{
							match_count++;
							cca_se.add(cmdsp);
							break;
						}
					}
				}
				mse.add(str);
			}
		}
		return match_count;
	}
	public void refreshCommands()
	{
		if(stopUpdateDate)
		{
			return;
		}
		String pp="";
		CmdWrap scmd=terminalPanel.getCmdWrap();
		if (scmd!=null)
		{
			pp=scmd.getCommandText();
		}
		historyModel.clear();
		RecentCmdList lc=App.getInstance().getAppConfig().getRecentCmdList(widget.getTtyConnector().getConnectConfig());
		ArrayList<PathCommand> list=lc.getCommands();
		pp=pp.trim();
		ArrayList<String> ps=new ArrayList<String>();
		Pattern pattern=Pattern.compile(commandRegex);
		Matcher match=pattern.matcher(pp);
		while(match.find())
		{
			String str=match.group();
			ps.add(str);
		}
		int index=0;
		String startStr=pp;
		if((index=pp.indexOf(" "))>-1)
		{
			startStr=pp.substring(0,index);
		}
		HashSet<String> nse=new HashSet<String>();
		for(PathCommand cm: list)
		{
			int countMatches=countMatches(cm.getCommand(),ps);
			cm.setMatchCount(countMatches);
		}
		ArrayList<PathCommand> list2=(ArrayList<PathCommand>)list.clone();
		sortByUsage(list2);
		ArrayList<PathCommand> lista=new ArrayList<PathCommand>();
		for(PathCommand c:list)
		{
			String cs=c.getCommand();
			// lista and nse are filled here but not read again before the table is rebuilt.
			if(!nse.contains(cs)&&cs.startsWith(pp))
			{
				lista.add(c);
				nse.add(cs);
			}
		}
		ArrayList<PathCommand> listc=new ArrayList<PathCommand>();
		for(PathCommand cm:list2)
		{
			if(cm.getCommand().startsWith(startStr))
			{
				listc.add(0,cm);
			}
		}
		for(PathCommand cm:listc)
		{
			list2.remove(cm);
			list2.add(0,cm);
		}
		list=list2;
		boolean haveEnter=!pp.equals("");
		// The list is walked from its end, so the command ranked first in list2 is added last and
		// lands in the bottom row, next to the cursor; scrollToLast relies on this.
		for(int i=0;i<list.size();i++)
		{
			PathCommand com =list.get(list.size()-i-1);
			boolean add=true;
			if(haveEnter)
			{
				if(com.getUsage()==0)
				{
					add=false;
				}
			}
			if(add)
			{
				historyModel.addCommand(com);
			}
		}
		historyModel.fireTableDataChanged();
	}
	/**
	 * Commands are ordered by usage, highest first; ties go to the lower index first.
	 */
	void sortByUsage(ArrayList<PathCommand> list)
	{
		Collections.sort(list,new Comparator()
			{
				public int compareCommands(PathCommand o1,PathCommand o2)
				{
					double n1=o1.getUsage();
					double n2=o2.getUsage();
					double i1=o1.getIndex();
					double i2=o2.getIndex();
					int compared=0;
					if(n1>n2)
					{
						compared=-1;
					}
					else if(n2>n1)
					{
						compared=1;
					}
					else if(i1>i2)
					{
						compared=1;
					}
					else if(i2>i1)
					{
						compared=-1;
					}
					return compared;
				}
				@Override
				public int compare(Object o,Object o1)
				{
					return compareCommands((PathCommand)o,(PathCommand)o1);
				}
			});
	}
	/**
	 * Commands are ordered by index, highest first.
	 */
	void sortByIndex(ArrayList<PathCommand> list)
	{
		Collections.sort(list,new Comparator()
			{
				public int compareCommands(PathCommand o1,PathCommand o2)
				{
					double n1=o1.getIndex();
					double n2=o2.getIndex();
					int compared=0;
					if(n1>n2)
					{
						compared=-1;
					}
					else if(n2>n1)
					{
						compared=1;
					}
					return compared;
				}
				@Override
				public int compare(Object o,Object o1)
				{
					return compareCommands((PathCommand)o,(PathCommand)o1);
				}
			});
	}
	void copyReversed(ArrayList<PathCommand> src,ArrayList<PathCommand> dst)
	{
		for(int i=0;i<src.size();i++)
		{
			PathCommand com =src.get(src.size()-i-1);
			dst.add(com);
		}
	}
	public Dimension getCharSize()
	{
		return charSize;
	}
	public void setCharSize(Dimension charSize)
	{
		this.charSize = charSize;
	}
	public boolean isStopUpdateDate()
	{

		return stopUpdateDate;
	}
	public void setStopUpdateDate(boolean stopUpdateDate)
	{
		this.stopUpdateDate = stopUpdateDate;
	}
	public boolean isPopupEnabled()
	{
		return popupEnabled;
	}
	public void setPopupEnabled(boolean popupEnable)
	{
		this.popupEnabled = popupEnable;
	}
	public String getOriginCmd()
	{
		return originCmd;
	}
	public void setOriginCmd(String originCmd)
	{
		this.originCmd = originCmd;
	}
	public boolean isCommandEnd()
	{

		return commandEnd;
	}
	public void setCommandEnd(boolean commandEnd)
	{
		this.commandEnd = commandEnd;
	}
	public HistoryTable getHistoryTable()
	{
		return historyTable;
	}
	public void setHistoryTable(HistoryTable cmdTable)
	{
		this.historyTable = cmdTable;
	}
	public boolean isBusy()
	{
		return busy;
	}
}
