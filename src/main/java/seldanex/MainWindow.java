package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalActionProvider;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import seldanex.ui.ActionBar;
import seldanex.ui.CryptoUtil;
import seldanex.ui.FileChooserDialog;
import seldanex.ui.FileManager;
import seldanex.ui.FrameSupport;
import seldanex.ui.MonitorPanel;
import seldanex.ui.SessionTabs;
import seldanex.ui.SplitLayout;
import seldanex.ui.TabBar;
import seldanex.ui.TerminalSplitPane;
import seldanex.ui.TransferView;

public class MainWindow extends JFrame implements TerminalActionProvider, StatusMonitor.Listener, ActionHandler.Listener, TabBar.Listener {


	
	/**
	 * JFrame is Serializable, so this fixed value keeps the serialized form's version stable when
	 * fields change.
	 */
	private static final long serialVersionUID = -1392122756343236639L;
	
	Random random = new Random();
	/**
	 * Static, so every window shares one cache. HashMap is not synchronized, so keep all access on
	 * one thread, such as the Swing event thread.
	 */
	private static final Map<String, ImageIcon> iconCache = new HashMap<>();
	FileChooserDialog fileChooser ;
	
	int fontSizeIndex = 1; 
	
	JediTermWidget currentTerminal;
	JediTermWidget terminalWidget ;
	
	int terminalCount = 0;
	
	JButton toolButton;
	JToggleButton toggleButton;
	
	
	/**
	 * Starts at -1, the index Swing tab components use for no selection.
	 */
	int selectedTabIndex = -1;
	
	int currentVersion = 240;
	
	boolean closing = false;
	String hostName ;
	String lastPath;
	
	/**
	 * The static fields are shared by every MainWindow instance, so a write from one window is
	 * seen by all others.
	 */
	public static String transferTitle;
   public static   String autoSyncEnabled;
	
	
	String pendingTitle;
	
	String appName = "FinalShell";
 
	
	CryptoUtil cryptoUtil;
	
	JComponent sidePanel;
	
	TerminalSplitPane splitPane;



    float scale = 1;

    int minWidth = 800;


    int minHeight = 690;

    int defaultDivider = 141;

    int bottomDividerSize = 210;

    int sideDividerSize = 210;

    public static  int dividerLocation;



    int dividerHeight;

    JPanel mainPanel ;
	
    JSplitPane mainSplitPane;
	
	int splitDividerLocation;
	
	
	
	SessionTabs.TabPanel tabPanel;
	SessionTabs.TabHeader tabHeader;

	
	
	
	JediTermWidget terminalTab = null;
	
	SessionTabs.TabState tabState;
	
	JPanel titlePanel;
	
	
	
	Divider divider ;
	
	FrameSupport.Handler frameHandler;
	
	TransferView.Model.Entry transferEntry;
	
	Session.State sessionState;
	
	ActionBar.Item actionItem;
	
	SessionConfig sessionConfig;
			
	

	
	
	long startTimeMillis;
	
	boolean pendingBoolean = false;
	
	Rectangle restoredBounds ;
	Rectangle savedBounds ;
	Rectangle currentBounds ;
	
	int pendingDivider = 0;
	
	
	
	TabBar.TabWrap currentTabWrap;
	
	TabBar.TabPane tabPane;
	
	
	 /**
	  * Built during field initialization, before any constructor body runs.
	  */
	 SessionTabs.ConnectDialog connectDialog = new SessionTabs.ConnectDialog(); 
	 
	 MonitorPanel.Updater monitorUpdater;
	 
	 JComponent contentPanel;
	 
	 FileManager.View fileView;
	 
	 SplitLayout.Handle splitHandle;
	 
	 JSplitPane leftSplitPane;
	 
	 
	 JPanel toolPanel;
	 

}
