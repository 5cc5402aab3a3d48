package seldanex;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Random;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import seldanex.ui.BottomTabs;
import seldanex.ui.BottomTools;
import seldanex.ui.TabWrap;
import seldanex.ui.TerminalSplitPane;
import seldanex.ui.ShellContentPanel;
import net.miginfocom.swing.MigLayout;

public class MainWindow
	extends JFrame implements TerminalActionProvider, SshEvents.KeyPathConfig, ActionHandler.Listener, TabWrap.ConnectDialog {
    
	Random random = new Random();
	int fontSizeIndex = 1;
	
	JediTermWidget currentTerminal;
	int currentTab = 0;
	
	JButton toolButton;
	int lastIndex = -1;
	
	int initialHeight = 240;
	String appName = "FinalShell";	
	JComponent shellContentPanel;
	float scale = 1;
	int defaultDivider = 141;
	int bottomDividerSize = 210;
    int minHeight2 = 210;
    
    JComponent currentTab2;
    
	/**
	 * Builds the vertical split with the tabbed shell area on top and an empty content panel
	 * below.
	 */
	JSplitPane createSplitPane(JFrame frame) {
		splitPane = new TerminalSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		// With scale at 1, all extra height on resize goes to the top pane, so the bottom pane
		// keeps its saved height.
		splitPane.setResizeWeight(scale);
		splitPane.setOpaque(false);
		// remember the height of the bottom pane for the kind of component shown in it
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
		    @Override
		    public void propertyChange(PropertyChangeEvent pce) {
		    	// With no bottom component recorded, divider moves are not saved.
		    	if(currentTab2==null) return;
		    	KeyPathConfig config = App.getConfig().getKeyPathConfig();
		    	// Classes are matched exactly, so a subclass of these panels matches no branch and
		    	// nothing is saved.
		    	if(currentTab2.getClass().equals(JediTermWidget.class)) {
		    		// The stored value is the bottom pane's height, not the divider position: a
		    		// split pane 600 high with the divider at 459 stores 141.
		    		defaultDivider = splitPane.getHeight()-splitPane.getDividerLocation();
		    		config.setDividerSize(defaultDivider);
		    		int topHeight = splitPane.getHeight()-defaultDivider;
		    	}else if(currentTab2.getClass().equals(BottomTabs.TabPanel.class)) {
			    	bottomDividerSize= splitPane.getHeight()-splitPane.getDividerLocation();
			    	config.setBottomDividerSize(bottomDividerSize);
		    	}else if(currentTab2.getClass().equals(BottomTools.ToolPanel.class)){
		    		minHeight2 = splitPane.getHeight()-splitPane.getDividerLocation();
		    		config.setMinHeight(minHeight2);		    		
		    	}
		    }
		});
		
		JPanel shellUI = new JPanel();
		shellUI.setBorder(null);
		shellUI.setOpaque(false);
		
		shellUI.setLayout(new MigLayout("insets 0 0 0 0", "[]0", "[]0[]0[]0"));
		
		content = new TabWrap.Content();
        content.setTabHeight(27);
        shellUI.add(content, "width 0::,height ::500,growx,growy,wrap");
        
		tabBar = content.getTabBar();
		
		shellUI.add(tabBar, "width :10000:10000,height :10000:10000,growx,growy,wrap");
		
		content.configure(this);
		splitPane.setTopComponent(shellUI);
    	shellContentPanel = new ShellContentPanel();
		shellContentPanel.setOpaque(false);
    	shellContentPanel.setLayout(new MigLayout("insets 0 0 0 0"));
		splitPane.setBottomComponent(shellContentPanel);
        return splitPane;
    }
		

}
