/*
 * Shows a small toolbar beside a session tree row, with a settings button and a delete button that
 * act on one tree node. selectNode records that node, its user object and whether it holds a
 * RemoteFile or a RemoteDirectory, and the action listeners later read that stored state. A press
 * on a button made by createButton works out the tree row at the pointer's height and passes its
 * node to selectNode. A background loop re-checks every 300 ms whether the settings button should
 * be shown.
 */
package seldanex.ui.filetree;

import com.alee.laf.button.WebButton;

import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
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

import seldanex.App;
import seldanex.AppTheme;
import seldanex.ConnectConfig;
import seldanex.FileUtil;
import seldanex.IconCache;
import seldanex.MainWindow;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.SessionListPanel;
import seldanex.ui.SessionManagerDialog;
import seldanex.ui.connect.ConnectDialog;
import seldanex.ui.connect.RdpConnectDialog;

/**
 * 文件树的工具条
 */
public class FileTreeToolbar extends JComponent{
    private static final long serialVersionUID = 1L;
    /**
     * Mouse moves and presses on buttons made by createButton are converted into this tree's
     * coordinates.
     */
    SessionTree tree;
    /**
     * Set on every selectNode call, even when the early return skips the rest.
     */
    DefaultMutableTreeNode selectedNode;
    Object userObject;
    JButton menuButton;
    JButton settingsButton;
    JButton deleteButton;
    /**
     * Node last fully processed by selectNode; a later call with an equal node stops early.
     */
    DefaultMutableTreeNode previousNode;
    /**
     * Compared with selectionType, which starts at 0 and so matches neither until a node is
     * selected; until then delete only refreshes the tree and the polling loop keeps settings
     * hidden.
     */
    int fileType = 1;
    int directoryType = 2;
    int selectionType;
    /**
     * Set only by selectNode; selecting the other kind leaves the previous value in place.
     */
    RemoteFile remoteFile;
    RemoteDirectory remoteDirectory;
    ImageIcon directoryIcon;
    ImageIcon fileIcon;
    ImageIcon removeIcon;
    IconCache panelRegistry =App.getInstance().getIconCache();

    public FileTreeToolbar(SessionListPanel listPanel, SessionTree tree){
        removeIcon=panelRegistry.loadIcon("images/remove.png");
        this.tree=tree;
        // No insets except 10 on the right, and four columns with zero gaps.
        setLayout(new MigLayout("insets 0 0 0 10","[]0[]0[]0[]",""));
        menuButton=createButton("");
        settingsButton=FileUtil.iconButton("\uf013");
        settingsButton.setFont(AppTheme.fontSize18);
        settingsButton.setForeground(new Color(130,130,130));
        add(settingsButton);
        settingsButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Reselects the stored node in the tree before the dialogs open.
                tree.setSelectedNode(selectedNode);
                SessionManagerDialog dialog=listPanel.getFloatDialog();
                dialog.setVisible(true);
                // The config loaded from the stored file's absolute path goes to the editor its
                // type picks; any other type only shows the manager dialog.
                ConnectConfig configFile=App.getInstance().getConfigManager().loadConfig(remoteFile.getFile().getAbsolutePath());
                if(remoteFile.getType()== ConnectConfig.TYPE_CONNECTION){
                    new ConnectDialog(remoteFile.getFile().getParent(),dialog,dialog.getOwner(),configFile);
                }
                else if(remoteFile.getType()== ConnectConfig.TYPE_RDP){
                    new RdpConnectDialog(remoteFile.getFile().getParent(),dialog,configFile);
                }
                // Hides the toolbar itself, not the dialog.
                setVisible(false);}
        });
        deleteButton=createButton("");
        deleteButton.setIcon(removeIcon);
        add(deleteButton);
        deleteButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                MainWindow mainWindow=App.getInstance().getMainWindow();
                // Only YES continues; NO or closing the dialog leaves everything as it was.
                int result=JOptionPane.showConfirmDialog(mainWindow,"删除不可恢复,确定删除吗?","警告",JOptionPane.YES_NO_OPTION);
                if(result==JOptionPane.YES_OPTION){
                    // A file row removes its loaded config, and a directory row removes the
                    // directory by its absolute path.
                    if(selectionType==fileType){
                        ConnectConfig configFile=App.getInstance().getConfigManager().loadConfig(remoteFile.getFile().getAbsolutePath());
                        App.getInstance().getConfigManager().removeConfig(configFile);
                    }
                    else if(selectionType==directoryType){
                        String filePath=remoteDirectory.getDirectory().getAbsolutePath();
                        App.getInstance().getConfigManager().removeDirectory(filePath);
                    }
                    // the tree is read again, without what was deleted
                    tree.refresh();
                }
            }
        });
        // poll the mouse position so the settings button only shows while the pointer is over the window
        App.executor.execute(new Runnable(){
            public void run(){
                while(true){
                    try{ 
                        // Waits 300 ms between checks; an interrupt is printed and the loop goes
                        // on, so it never ends.
                        Thread.sleep(300);
                    } 
                    catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    refreshVisibility();
                }
            }
        });
    }

    /**
     * Does nothing until the toolbar has been added to a window.
     */
    void refreshVisibility(){
        Window window=SwingUtilities.getWindowAncestor(this);
        if(window!=null){
            // Null means the pointer is outside the window or covered by another window, and the
            // button is hidden. Over the window it shows for a connection row only.
            Point location=window.getMousePosition();
            if(location==null){
                settingsButton.setVisible(false);
            }
            else{
                settingsButton.setVisible(selectionType==fileType);
            }
        }
    }

    JButton createButton(String text){
        // Undecorated and not focusable, so a press leaves keyboard focus where it was.
        WebButton button=new WebButton(text);
        button.setFocusable(false);
        button.setUndecorated(true);
        button.addMouseMotionListener(new MouseMotionListener(){
            @Override
            public void mouseMoved(MouseEvent e){
                // forward the movement to the tree so it keeps tracking the hovered row
                Point componentPoint=SwingUtilities.convertPoint(button,e.getPoint(),tree);
                // Rebuilds the event with the tree as its source and the converted point, keeping
                // its id, time, modifiers, click count and popup flag.
                tree.dispatchEvent(new MouseEvent(tree,e.getID(),e.getWhen(),e.getModifiers(),componentPoint.x,componentPoint.y,e.getClickCount(),e.isPopupTrigger()));
            }

            public void mouseDragged(MouseEvent e){
            }
        });
        button.addMouseListener(new MouseListener(){
            public void mouseClicked(MouseEvent e){
            }
            public void mouseEntered(MouseEvent e){
            }
            public void mouseExited(MouseEvent e){
            }
            public void mouseReleased(MouseEvent e){
            }
            public void mousePressed(MouseEvent e){
                // Ends any edit in progress before the selection changes.
                tree.stopEditing();
                Point componentPoint=SwingUtilities.convertPoint(button,e.getPoint(),tree);
                // Clearing this makes selectNode re-read the node even when the same row is
                // pressed again.
                previousNode=null;
                // The toolbar lies right of the row's label, so the row is the one at the pointer's height.
                int row=tree.getClosestRowForLocation(componentPoint.x,componentPoint.y);
                DefaultMutableTreeNode node=tree.getNodeForRow(row);
                selectNode(node);
            }
        });
        return button;
    }

    public DefaultMutableTreeNode getSelectedNode(){
        return selectedNode;
    }
    /**
     * Its effect is kept in selectionType, remoteFile or remoteDirectory, and in the visibility of
     * the settings and menu buttons.
     */
    public void selectNode(DefaultMutableTreeNode node){
        selectedNode=node;
        if(node.equals(previousNode)){
            return;
        }
        previousNode=node;
        userObject=node.getUserObject();
        // The check needs an exact class match, so for a subclass of either type neither branch
        // runs and the earlier selection state stays.
        if(userObject.getClass().equals(RemoteFile.class)){
            selectionType=fileType;
            remoteFile=(RemoteFile)userObject;
            // File rows show the settings and menu buttons, and directory rows hide them.
            settingsButton.setVisible(true);
            menuButton.setVisible(true);
        }
        else if(userObject.getClass().equals(RemoteDirectory.class)){
            selectionType=directoryType;
            remoteDirectory=(RemoteDirectory)userObject;
            settingsButton.setVisible(false);
            menuButton.setVisible(false);
        }
    }

    @Override protected void paintComponent(Graphics g){
        super.paintComponent(g);
    }
}
