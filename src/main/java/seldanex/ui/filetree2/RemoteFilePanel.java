package seldanex.ui.filetree2;
import com.jediterm.terminal.ui.JediTermWidget;

import java.awt.Color;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import seldanex.AppLog;
import seldanex.HostInfo;
import seldanex.ConnectConfig;
import seldanex.session.SessionTab;
import seldanex.ui.filetree.FileTreePanel;
import seldanex.ui.filetree2.terminal.SshTerminalPanel;
import seldanex.ui.filetree2.view.FileListView;
import seldanex.ui.filetree2.view.ProgressView;
import seldanex.ui.filetree2.view.TransferView;
import seldanex.ui.widget.TabButton;
import seldanex.ui.widget.TabItem;
import net.miginfocom.swing.MigLayout;

public class RemoteFilePanel extends JPanel  implements SessionTab{

	private static final long serialVersionUID = 4296488730391443682L;
	ArrayList<String> pathHistory =new  ArrayList<String>();
    String currentPath;
    HostInfo hostInfo;
    JSplitPane splitPane;
    ProgressView progressView;
	JPanel tabBar;
	JPanel leftPanel;
	JTextField activeTab;
	
	SshTerminalPanel rightPanel;
	FileListView fileListView;
	TransferView transferView;
	public RemoteFilePanel() {
		
		initLayout();
		
	}

	void initLayout() {
		// Zero insets plus "growx,growy" on the split pane let it fill the panel edge to edge.
		setLayout(new MigLayout("inset 0 0 0 0", "", ""));

		setOpaque(false);
		this.setBackground(Color.yellow);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		splitPane.setOpaque(false);

		this.add(splitPane, "growy,growx,wrap");
		// A weight of 0.5 shares any extra height equally between the top and bottom halves when
		// the panel is resized.
		splitPane.setResizeWeight(0.5);
		activeTab();
	}
	public void disconnect() {
		// busy is set before closing and is never cleared here, so it stays true after disconnect
		// returns.
		busy = true;
		AppLog.info("关闭ftp111 ");
		// connection is null when none was assigned; then only the log lines are written.
		if(connection!=null) {
			AppLog.info("关闭ftp222 ");
			connection.close();
		}
		AppLog.info("关闭ftpaaa ");
	}
	String lastPath = null;
	JediTermWidget selectedBorder;
	boolean autoSyncEnabled=true;
	 boolean busy=false; 
	  TabButton hovered; 
	  FileTreePanel fileTreePanel;
	  TabItem selectedTab;
	  TabHandler tabHandler;
	ConnectConfig connection;
	
	

}
