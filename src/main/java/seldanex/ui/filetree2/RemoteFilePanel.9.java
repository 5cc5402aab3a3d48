package seldanex.ui.filetree2;

import com.jediterm.terminal.ui.JediTermWidget;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import seldanex.ConnectConfig;
import seldanex.RemoteFs;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.ShellView;

public class RemoteFilePanel extends JPanel implements RemoteFs.DirectoryListener {

    JPanel remotePathPanelInputPanel;
    JPanel remoteBar;
    ArrayList<String> pathHistory = new ArrayList<>();
    String currentPath;
    JSplitPane splitPane;
    String lastPath = null;
    JediTermWidget terminalWidget;
    boolean autoSyncEnabled = true;

    void resolveRealPath(String path) {
        String realPath = "";
        path.startsWith("/");
    }

    /**
     * 在远程目录树中定位到指定路径。
     */
    void locateRemotePath(String path, boolean scrollTo, boolean expand) {
        remoteTree.locatePath(path, scrollTo, expand);
    }

    public FileTree.RemoteFileTree2 getRemoteTree() {
        return remoteTree;
    }

    public void setRemoteTree(FileTree.RemoteFileTree2 remoteTree) {
        this.remoteTree = remoteTree;
    }

    /**
     * 事件目录与当前目录按钮所指目录一致时, 将按钮同步到该目录。
     */
    @Override
    public synchronized void onDirectoryEvent(RemoteFs.DirectoryEvent event) {
        // Only DIRECTORY_CHANGED and DIRECTORY_LOADED are handled; other event types are ignored.
        // The method is synchronized, so events for this panel are handled one at a time.
        int type = event.getType();
        if (type == RemoteFs.DirectoryEvent.DIRECTORY_CHANGED) {
            RemoteDirectory entry = event.getDirectory();
            // Paths are compared with String.equals, so two spellings of the same directory, such
            // as one with a trailing slash, do not match. A button without a directory is never
            // updated.
            if (remoteFolderButton.getDirectory() != null && entry.getPath().equals(
                    remoteFolderButton.getDirectory().getPath()
            )) {
                // The button is given the event's directory object in place of the one it held, so
                // later reads see the updated entry.
                remoteFolderButton.setDirectory(entry);
                // The hint panel is hidden only on a directory change, not when a load completes.
                setHintPanelVisible(false);
            }
        } else if (type == RemoteFs.DirectoryEvent.DIRECTORY_LOADED) {
            // A DIRECTORY_LOADED event is consumed whether or not its path matches the button's
            // directory.
            event.consume();
            RemoteDirectory entry = event.getDirectory();
            if (remoteFolderButton.getDirectory() != null && entry.getPath().equals(
                    remoteFolderButton.getDirectory().getPath()
            )) {
                remoteFolderButton.setDirectory(entry);
            }
        }
    }

    public ShellView.ShellDetailPanel getShellDetailPanel() {
        return shellDetailPanel;
    }

    public void setShellDetailPanel(ShellView.ShellDetailPanel shellDetailPanel) {
        this.shellDetailPanel = shellDetailPanel;
    }

    public void setHintPanelVisible(boolean b) {
        // Repainting the panel after the visibility change redraws the area the hint panel used to
        // cover.
        hintPanel.setVisible(b);
        this.repaint();
    }

    public RemoteFs.FTPClient getFtpClient() {
        return ftpClient;
    }

    public void setFtpClient(RemoteFs.FTPClient ftpClient) {
        this.ftpClient = ftpClient;
    }

    public ConnectConfig getConnectConfig() {
        return connectConfig;
    }

    public void setConnectConfig(ConnectConfig connectConfig) {
        this.connectConfig = connectConfig;
    }

    public JediTermWidget getTerminalWidget() {
        return terminalWidget;
    }

    public void setTerminalWidget(JediTermWidget terminalWidget) {
        this.terminalWidget = terminalWidget;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled) {
        this.autoSyncEnabled = autoSyncEnabled;
    }

    public JPanel getRemoteBar() {
        return remoteBar;
    }

    public void setRemoteBar(JPanel remoteBar) {
        this.remoteBar = remoteBar;
    }
}
