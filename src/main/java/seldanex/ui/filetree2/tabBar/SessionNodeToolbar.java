/*
 * Shows a strip of icon buttons over a row of the session tree and acts on that row's node. Mouse
 * moves over a button are passed on to the tree, and a press selects the tree node under the
 * button. setSelectedNode records whether that node is a file or a directory and shows or hides
 * buttons to match. The remove button reads that record and deletes either a saved connection
 * config or a directory through the config manager. Swing fires the press before the action event,
 * so the node is chosen before remove runs.
 */
package seldanex.ui.filetree2.tabBar;

import com.alee.laf.button.WebButton;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.IconCache;
import seldanex.MainWindow;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.SessionListPanel;
import seldanex.ui.filetree.SessionTree;

/**
 * 远程文件树节点panel
 */
public class SessionNodeToolbar extends JComponent {
	private static final long serialVersionUID = 1L;
	/**
	 * Tree that receives the forwarded mouse moves and whose rows are looked up on a press.
	 */
	SessionTree tree;
	DefaultMutableTreeNode selectedNode;
	Object userObject;
	JButton ftpButton;
	JButton configButton;
	JButton removeButton;
	/**
	 * Last node whose user object was read; a press resets it to null so the next setSelectedNode
	 * reads the node again.
	 */
	DefaultMutableTreeNode lastNode;
	/**
	 * Type codes: 1 means file, 2 means directory; nodeType starts at 0, so remove does nothing
	 * before a node is selected.
	 */
	int fileNodeType = 1;
	int dirNodeType = 2;
	int nodeType ;
	RemoteFile remoteFile;
	RemoteDirectory remoteDirectory;
	ImageIcon ftpIcon;
	ImageIcon configIcon;
	ImageIcon removeIcon;
	IconCache panelRegistry = App.getInstance().getIconCache();
	SessionNodeToolbar(SessionListPanel openPanel, SessionTree tree){
		ftpIcon = panelRegistry.loadIcon("images/ftp.png");
		configIcon = panelRegistry.loadIcon("images/config.png");
		removeIcon = panelRegistry.loadIcon("images/remove.png");
		this.tree = tree;
		// Zero insets and zero column gaps place the buttons edge to edge.
		this.setLayout(new MigLayout("insets 0 0 0 0","[]0[]0[]0[]",""));
		ftpButton = createButton("");
		ftpButton.setIcon(ftpIcon);
		configButton = createButton("");
		configButton.setIcon(configIcon);
		this.add(configButton);
		configButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				throw new Error("Unresolved compilation problem: \n\tThe constructor SshConfigDialog(String, FloatDialog, ConnectConfig) is undefined\n");
			}});
		removeButton = createButton("");
		removeButton.setIcon(removeIcon);
		this.add(removeButton);
		removeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
	            MainWindow mainWindow = 
	            		App.getInstance().getMainWindow();
	            int result = JOptionPane.showConfirmDialog(mainWindow, "删除不可恢复,确定删除吗?", "警告", JOptionPane.YES_NO_OPTION); 
	            // OK_OPTION and YES_OPTION share the same value, so choosing Yes passes this
	            // check.
	            if(result == JOptionPane.OK_OPTION) {
	            	if(nodeType==fileNodeType) {
	            		// Loads the config stored at the file's absolute path so the manager can
	            		// remove that config object.
	            		ConnectConfig configFile =App.getInstance().getConfigManager()
	            				.loadConfig(remoteFile.getFile().getAbsolutePath());
	            		App.getInstance().getConfigManager().removeConfig(configFile);
	            	}else if(nodeType==dirNodeType) {
	            		String filePath = remoteDirectory.getFile().getAbsolutePath();
	          			App.getInstance().getConfigManager().removeDirectory(filePath);
	            	}
	            }
			}});
	}
	
	JButton createButton(String name){
		WebButton button = new WebButton(name);
		// A non-focusable, undecorated button does not take focus from the tree.
		button.setFocusable(false);
		button.setUndecorated(true);
		button.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent e) {
				//把鼠标移动事件转发给树
 				Point l_point = SwingUtilities.convertPoint(button, e.getPoint(), tree);
 				// Rebuilds the event with the tree as its source and tree coordinates, so the tree
 				// handles it as a move over its own row.
 				tree.dispatchEvent(new MouseEvent(tree, e.getID(), 
 		                e.getWhen(), e.getModifiers(), l_point.x, l_point.y, 
 		                e.getClickCount(), e.isPopupTrigger()));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				
			}});
		
		button.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Ends any edit in progress before the selection changes.
				tree.stopEditing();
				lastNode = null; 
				//选中按钮所在行的节点
				Point l_point = SwingUtilities.convertPoint(button, e.getPoint(), tree);
 				// Finds the row under the press point after converting it from button to tree
 				// coordinates.
 				int row = tree.getRowForLocation(l_point);
 				DefaultMutableTreeNode selectedNode = tree.getNodeForRow(row);
				setSelectedNode(selectedNode);

			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				
			}

			@Override
			public void mouseExited(MouseEvent e) {
				
			}
			
		});

		return button;
	}
	
	public DefaultMutableTreeNode getSelectedNode(){
		return selectedNode;
	}
	
	public void setSelectedNode(DefaultMutableTreeNode node){
		// selectedNode is updated even when the node is the same as lastNode; only the type
		// detection is skipped.
		selectedNode = node;
		if(node.equals(lastNode))
			return;
		
		lastNode = node;
		userObject = node.getUserObject();
		
		// Matching on the exact class means a subclass of either type matches neither branch,
		// which leaves the earlier type and button visibility as they were.
		if(userObject.getClass().equals(RemoteFile.class)){
			nodeType = fileNodeType;
			remoteFile = (RemoteFile)userObject;
			configButton.setVisible(true);
			ftpButton.setVisible(true);
		}
			
		else if(userObject.getClass().equals(RemoteDirectory.class)){
			nodeType = dirNodeType;
			remoteDirectory = (RemoteDirectory)userObject;
			configButton.setVisible(false);
			ftpButton.setVisible(false);
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// Only calls the default painting.
		super.paintComponent(g);
	}

}
