/*
 * Renders one header entry of a tab bar: a title, an optional connection-status dot and a close
 * button, or, for group entries, an icon and title. Mouse presses select the tab, left-button
 * drags mark it busy and ask the bar for a drop index, and releases either reinsert the tab there
 * or fire a CLICK TabEvent; right-button release can open a popup menu. The press, drag and
 * release handlers share the pressed, pressedButton, pressTime, busy and dropIndex fields, so
 * release only acts on what press and drag recorded. Colors alternate between refreshColors for
 * the resting look and applyActiveStyle for the hovered or pressed look.
 */
package seldanex.ui.tabs;

import com.alee.laf.label.WebLabel;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;
import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.ui.components.IconLabel;

public class TabButton extends WebLabel{
	
	TabContent tab;
	TabBar tabBar;
	TabButton self;
	/**
	 * Position the tab bar computed during the last drag; release only uses it when busy is set
	 * and the value is above -1.
	 */
	int dropIndex;
	Color normalBackground=new Color(235,235,235);
	Color hoverBackground=new Color(1068683);
	Color unselectedForeground=new Color(30, 30, 30);
	Color selectedForeground=new Color(30, 30, 30);
	Color currentBackground = normalBackground;
	Color normalForeground= new Color(70, 70, 70);
	Color defaultForeground=normalForeground;
	Color pressedBackground = new Color(250, 250, 250);
	Border normalBorder;
	Border selectedBorder;
	Border pressedBorder;
	/**
	 * Set when a left-button drag continues more than 50 ms after the press; while set, release
	 * reinsert the tab and suppresses the CLICK event.
	 */
	boolean busy=false;
	boolean hovered=false;
	boolean pressed=false;
	int pressedButton;
	boolean selected=false;
	WebLabel titleLabel;
	
	long pressTime=0;
	boolean visibleTab=true;
	
	boolean groupTab=false;
	boolean groupItem=false;
	
	JPanel containerPanel;
	
	/**
	 * Only written through its setter; mouseEntered reads it to block hover selection for 300 ms
	 * after that time.
	 */
	long lastClickPopupMenuTime;
	
	/**
	 * Stored only; the indicator label and the layout gap are decided once in the constructor from
	 * the argument, so changing this later adds or removes nothing.
	 */
	boolean indicatorEnabled;
	
	IconLabel indicatorLabel;
	
	/**
	 * height sets the minimum height of normal tabs only; group buttons get zero minimum sizes.
	 */
	public TabButton(TabContent tab, TabBar tabBar,boolean forGroup,boolean forGroupItem,boolean indicatorEnable,int height) {
		this.indicatorEnabled=indicatorEnable;
		this.groupTab=forGroup;
		this.groupItem=forGroupItem;
		this.tabBar = tabBar;
		DragWindow dragWin=this.tabBar.getDragWindow();
		// self always refers to this button itself; the motion listener and the drop-index
		// lookup go through it.
		this.self = this;
		this.setOpaque(true);
		this.setFocusable(false);
		
		
		this.setFont(AppTheme.uiFont);
		this.setForeground(normalForeground);
		this.setBackground(this.normalBackground);
		// The two borders have equal total insets (normal 1+0, 1+1, 1+2, 1+4 gives 1, 2, 3, 5;
		// selected 0+1, 0+2, 0+3, 0+5 gives the same), so dropping the frame on selection does not
		// shift the content.
		if(!forGroup) {
			Color borderColor = new Color(220, 220, 220,0);
			int n=200;
			borderColor = new Color(n, n, n);
			
			this.normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor),
					BorderFactory.createEmptyBorder(0, 1, 2, 4));
			this.selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, borderColor),
					BorderFactory.createEmptyBorder(1, 2, 3, 5));
			this.setBorder(this.normalBorder);
			this.setMinimumHeight(height);
			this.setMinimumWidth(50);
			this.unselectedForeground=new Color(100, 100, 100);
		}else {
			this.normalBackground=new Color(235,235,235);
			this.hoverBackground=new Color(220,225,230);
			this.pressedBackground=new Color(225,225,225);
			if(forGroupItem) {
				this.hoverBackground=new Color(232,232,232);
			}
			
			// Alpha 0 makes this matte invisible; normal and selected group borders both total 2,
			// 0, 3, 1 insets, while pressedBorder totals 3, 1, 2, 0, moving the content one pixel
			// right and down while pressed.
			Color borderColor = new Color(220, 220, 220,0);
			this.normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(2, 0, 2, 0, borderColor),
					BorderFactory.createEmptyBorder(0, 0, 1, 1));
			this.selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, hoverBackground),
					BorderFactory.createEmptyBorder(1, 0, 2, 1));
			
			Border border_selectedtemp = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, hoverBackground),
					BorderFactory.createEmptyBorder(1, 0, 1, 0));
			this.pressedBorder = BorderFactory.createCompoundBorder(border_selectedtemp,
					BorderFactory.createEmptyBorder(1, 1, 0, 0));
			this.setBorder(this.normalBorder);
			this.setMinimumHeight(0);
			this.setMinimumWidth(0);
		}
		

		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
				final int button = e.getButton();
				dragWin.setVisible(false);
				if (busy) {
					// A drag that produced no valid index leaves the tab where it is.
					if(dropIndex>-1) {
						TabButton.this.tabBar.insertTab(tab, dropIndex);
					}
				}
				pressed = false;
				resetState();

				// The menu opens at the cursor position relative to this button and is never
				// offered for group buttons.
				if (button == MouseEvent.BUTTON3 && !forGroup && TabButton.this.tabBar.isPopupMenuEnabled()) {
					TabPopupMenu popupMenu = new TabPopupMenu(TabButton.this.tabBar, tab, TabButton.this);
					popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
				}
				refreshColors();
				
				// A release that ended a drag is not reported as a click; the attached MouseEvent
				// lets listeners check the button or click count.
				if (!busy) {
					TabEvent tabEvent = new TabEvent(TabButton.this.tab, TabEvent.CLICK);
					tabEvent.setMouseEvent(e);
					tabBar.fireEvent(tabEvent);
				}

				// Drag state is cleared on every release, after the click decision has read it.
				busy = false;
				tabBar.setDragging(false);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
				pressedButton = e.getButton();
				pressTime=System.currentTimeMillis();
				// Only the left button selects on press; other buttons leave the selection
				// unchanged.
				if(pressedButton==MouseEvent.BUTTON1) {
					TabButton.this.tabBar.setPressed(true);
					TabButton.this.tabBar.selectTab(tab);
				}
				
				applyActiveStyle();
				resetState();
				// Clearing busy here keeps a drag from an earlier gesture from affecting this one.
				busy = false;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hovered = false;
				resetState();
				refreshColors();
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				hovered = true;
				resetState();
				applyActiveStyle();
				// Hover switching starts only when no drag preview is showing, the bar holds no group items,
				// and more than 300 ms have passed since the popup-menu click time.
				if (!dragWin.isVisible()&&!TabButton.this.tabBar.isForGroupItem()&&(System.currentTimeMillis()-lastClickPopupMenuTime)>300) {
					// After a 100 ms pause on the shared executor, the tab is selected only if the
					// cursor is still over this button, it is not a group button and auto-select
					// is on, so a quick pass across tabs switches nothing.
					App.executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// point may be null if cursor is already out of the tabBar
							Point point = TabButton.this.getMousePosition();
							if (point != null&&!forGroup&&App.getInstance().getAppConfig().isAutoSelectTab()) {
								TabButton.this.tabBar.selectTab(tab);
							}
						}
					});
				}
			}


			@Override
			public void mouseClicked(MouseEvent e) {
				
			}
		});
		
		this.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// The bar remembers one marked button; moving over a different one restores that
				// button's resting colors, shows this one as active, and then clears the mark.
				TabButton cButton = TabButton.this.tabBar.getInsertButton();
				if (cButton != null) {
					if (!TabButton.this.self.equals(cButton)) {
						cButton.refreshColors();
						TabButton.this.self.applyActiveStyle();
					}
				}
				TabButton.this.tabBar.setInsertButton(null);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// With dragging disabled, no dragging flag is set and busy stays false, so release
				// always fires a click.
				if(!TabButton.this.tabBar.isDragEnabled()) {
					return;
				}
				TabButton.this.tabBar.setDragging(true);
				long t=System.currentTimeMillis()-pressTime;
				// Example: a move 30 ms after the press is ignored, one at 80 ms with the left
				// button sets busy and updates dropIndex; right-button drags still set the bar's
				// dragging flag but never busy.
				if(t>50&&pressedButton==MouseEvent.BUTTON1) {
					busy = true;
					
					// remember where the tab would be dropped
					Point point = e.getLocationOnScreen();
					dropIndex = TabButton.this.tabBar.computeDropIndex(TabButton.this.self, point);
				}
			}
		});
		
		int indicatorGap=0;
		if(!forGroup) {
			if(indicatorEnable) {
				indicatorGap=5;
			}
			// Columns are status panel, growing title, a 15 px gap and the close button; with the
			// indicator the first gap is 5, giving "[]5[grow]15[]", otherwise "[]0[grow]15[]".
			this.setLayout(new MigLayout("alignx left,aligny center,insets 2 7 0 5", "[]"+(indicatorGap)+"[grow]15[]",""));
			
			containerPanel=new JPanel();
			containerPanel.setOpaque(false);
			containerPanel.setLayout(new MigLayout("insets 0 0 0 0", "[]0[]","[]0[]"));
			this.add(containerPanel);
			
			if(indicatorEnable) {
				indicatorLabel=FileUtil.createIconLabel("\uf111");
				indicatorLabel.setFontSize(8);
				indicatorLabel.setForeground(new Color(0, 200, 0) );
				RenderingHints renderingHints=new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				indicatorLabel.setRenderingHints(renderingHints);
	
				this.containerPanel.add(indicatorLabel);
			}
			
			
		}else {
			// Group buttons use an icon column, a 5 px gap and a growing title.
			this.setLayout(new MigLayout("alignx left,aligny center,insets 0 5 0 5", "[]5[grow]", ""));
		}
		
		if(forGroup) {
			String text="\uf114";
			if(forGroupItem) {
				text="\uf144";
			}
			IconLabel label=FileUtil.createIconLabel(text);
			if(forGroupItem) {
				label.setForeground(new Color(120, 120,120,150));
				label.setFont(AppTheme.fontSize14);
			}else {
				label.setForeground(new Color(50, 50, 50));
				label.setFont(AppTheme.fontSize15);
			}
			
			
			
			this.add(label, "width ::");
		}
		
		titleLabel = new WebLabel();
		// The title grows to fill the row but is capped at 1000 px wide.
		this.add(titleLabel, "width ::1000,growx");
		if(!forGroup) {
			this.titleLabel.setFont(AppTheme.uiFont.deriveFont(Font.BOLD));
		}
	
		CloseButton closeButton=new CloseButton();
		// The close button is added only to normal tabs and only when the bar allows closing.
		if(!forGroup&&tabBar.isCloseEnabled()) {
			this.add(closeButton, "width 10::");
		}
		
		
		closeButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent e) {
				// Closing needs a left release still inside the close button, so sliding off it
				// before release cancels.
				if(e.getButton()==MouseEvent.BUTTON1 && closeButton.contains(e.getPoint())) {
					tabBar.closeTab(TabButton.this.tab);
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				
			}
		});	
		
		
		// Must run after titleLabel and indicatorLabel exist, because bindTab writes the title
		// and the indicator state.
		this.bindTab(tab);
		this.updateStyle();
	}

	public void resetState() {

	}
	
	/**
	 * Theme colors replace the hover and selected colors only for normal tabs; group buttons keep
	 * the colors set in the constructor.
	 */
	public void updateStyle() {
		if(!this.groupTab) {
			this.hoverBackground=App.getInstance().getThemeManager().getTheme().getHoverBackground();
			this.selectedForeground=App.getInstance().getThemeManager().getTheme().getHoverForeground();
		}
		this.refreshColors();
		
	}
	
	/**
	 * Resting look: a selected tab is highlighted, except that a group item is highlighted only
	 * while hovered; unselected group buttons turn transparent while other buttons stay opaque.
	 */
	public void refreshColors() {
		selected = false;
		Color bg = this.normalBackground;
		Color fg=this.normalForeground;
		if (this.tab.isSelected()&(!groupItem||hovered)) {
			bg = this.hoverBackground;
			fg=this.selectedForeground;
			this.setBorder(this.selectedBorder);
			this.setOpaque(true);
		} else {
			fg=this.unselectedForeground;
			this.setBorder(this.normalBorder);
			
			this.setOpaque(!groupTab);
		}
		this.setBackground(bg);
		this.titleLabel.setForeground(fg);
		
	}

	/**
	 * Active look used on press, hover and mouse move: an unselected tab gets pressedBackground, a
	 * selected one the hover color, and a selected group item held with the left button gets
	 * pressedBorder.
	 */
	public void applyActiveStyle() {
		this.setOpaque(true);
		this.selected = true;
		Color bg = this.pressedBackground;
		Color fg=defaultForeground;
		if (this.tab.isSelected()) {
			bg = this.hoverBackground;
			fg=this.selectedForeground;
			if(pressed&&pressedButton==MouseEvent.BUTTON1&&groupItem) {
				this.setBorder(this.pressedBorder);
			}else {
				this.setBorder(this.selectedBorder);
			}
		}else {
			fg=this.unselectedForeground;
			this.setBorder(this.normalBorder);
		}
		this.setBackground(bg);
		this.titleLabel.setForeground(fg);
		
	}
	
	/**
	 * Also links the content back to this button, so the content can reach its header.
	 */
	public void bindTab(TabContent tab) {
		this.tab = tab;
		tab.setButton(this);
		tab.getTitle();
		tab.hashCode();
		this.titleLabel.setText(tab.getTitle());
		this.doLayout();
		this.validate();
		
		// Indicator states: no connector disables it; a connected session shows it enabled in
		// green; a connecting one disabled in a lighter green; any other session enabled in red; a
		// connector without a session enables it and keeps the current color.
		JediTermWidget widget=tab.getWidget();
		if(widget!=null&&this.indicatorLabel!=null) {
			Session session=null;
			ConnectConfig connectConfig=null;
			
			TtyConnector myTtyConnector=widget.getTtyConnector();
			if(myTtyConnector!=null) {
				session=myTtyConnector.getSession();
				connectConfig=myTtyConnector.getConnectConfig();
			}
		
			if(myTtyConnector==null) {	
				this.indicatorLabel.setEnabled(false);
			}else if(session!=null) {
		
				if(session.isConnected()) {
					this.indicatorLabel.setEnabled(true);
					this.indicatorLabel.setForeground(new Color(0, 200, 0,230));
				}else if(myTtyConnector.isConnecting()) {
					this.indicatorLabel.setEnabled(false);
					this.indicatorLabel.setForeground(new Color(100, 220, 20,230));
							
				}else {
					this.indicatorLabel.setEnabled(true);
					this.indicatorLabel.setForeground(new Color(255, 50, 50,230));
				}
			}else {	
				this.indicatorLabel.setEnabled(true);
			}
			

		}
	}

	public TabContent getTab() {
		return tab;
	}

	/**
	 * Replaces the content reference only. Unlike bindTab, it neither relinks the content to
	 * this button nor updates the title.
	 */
	public void setTab(TabContent tab) {
		this.tab = tab;
	}

	public long getLastClickPopupMenuTime() {
		return lastClickPopupMenuTime;
	}

	public void setLastClickPopupMenuTime(long lastClickPopupMenuTime) {
		this.lastClickPopupMenuTime = lastClickPopupMenuTime;
	}

	public boolean isIndicatorEnabled() {
		return indicatorEnabled;
	}

	public void setIndicatorEnabled(boolean indicatorEnable) {
		this.indicatorEnabled = indicatorEnable;
	}

	
}
