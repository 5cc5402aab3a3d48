package seldanex.ui.filetree2;

import com.jediterm.terminal.ui.JediTermWidget;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JPanel;

import seldanex.App;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.PathCommand;
import seldanex.KeyPathConfig;
import seldanex.LocalDirs;
import seldanex.TransferCallbacks;

/**
 * Swing panel for a remote directory tree; it also receives transfer callbacks for files opened
 * for editing, because it registers itself as the upload task's listener.
 */
public class RemoteFilePanel extends JPanel implements TransferCallbacks.Listener {
    //tab bar
    JPanel tabBar;

    JPanel leftPanel;
    String currentPath;
    JediTermWidget selectedBorder;
    /**
     * Records the file in path history, downloads it under a per-session, numbered local name and
     * opens it, then watches that local copy so later changes are uploaded back to the same remote
     * path.
     */
    public void openFile(String path, boolean textEdit) {
        addPathHistory(path, false);
        KeyPathConfig conf = App.getInstance().getConfig();
        String ename = FileUtil.getExtension(path);
        //黑名单文件，不准备用本地编辑器编辑
        ArrayList<String> notTextNames = conf.getNotTextNames();
        if (notTextNames.contains(ename)) {
            textEdit = false;
        }
        // Both editor checks run only for text edits; localEnable is set but not read afterwards
        // in this method.
        if (textEdit) {
            boolean localEnable = false;
            String localPath = conf.getEditorPath();
            if (localPath!=null && new File(localPath).exists()) {
                localEnable = true;
            }
            //如果类型是本地编辑，直接提示
            if (conf.getEditorType() == 1 && !localEnable) {
                FileUtil.askEditorPath(this);
            }
            // Re-read the editor path because askEditorPath may have changed it in the config.
            localPath = conf.getEditorPath();
            if (localPath!=null && new File(localPath).exists()) {
                localEnable = true;
            }
        }
        //自动上传
        AppLog.info("打开文件(自动上传) " + path);
        String srcRoot = FileUtil.getParent(path);
        String dstRoot = LocalDirs.localBaseDir;
        // path relative to its remote parent directory
        String dstPath = path.substring(srcRoot.length());
        if (File.separator.equals("\\")) {
            dstPath = dstPath.replaceAll("/", "\\\\");
        }
        dstPath = dstRoot + File.separator + dstPath;
        String dstBase = FileUtil.getName(dstPath);
        //计算重命名的问题，不要覆盖正在下载的文件
        int num = App.getInstance().getTaskManager().getFileNumber(dstBase, path, getSession());
        App.getInstance().getTaskManager().addFileNumber(dstBase, path, getSession(), num);
        String numStr = "";
        if (num > 0) {
            numStr = "("+num+")";
        }
        String cname = FileUtil.getName(dstPath);
        String cname1 = FileUtil.getBaseName(cname);
        String cname2 = FileUtil.getExtension(cname);
        String cname3 = cname1;
        if (!cname2.equals("")) {
            cname3 = cname3 + "." + cname2;
        }
        dstPath = FileUtil.getParent(dstPath) + File.separator + getSession().getId() + "_" + cname1 + numStr + "." + cname2;
        DownloadTask down = new DownloadTask(getConnection(), getSession(), srcRoot, dstRoot, path, dstPath, true);
        down.setAutoOpen(true);
        App.getInstance().getTaskManager().addTask(down);
        // Source and destination are swapped to make the upload task.
        DownloadTask up = new DownloadTask(getConnection(), getSession(), dstRoot, srcRoot, dstPath, path, false);
        up.setListener(this);
        App.getInstance().getUploadWatcher().watch(dstPath, up);
    }


    /**
     * Runs on the shared executor, so the path change and its history entry happen off the calling
     * thread.
     */
    public synchronized void setRemotePathAsync(final String path, final boolean scrollTo, final boolean expand) {
        AppLog.info("setRemotePathAsync "+path);
        App.executor.execute(new Runnable() {
            @Override
            public void run() {
                setRemotePath(path, scrollTo, expand);
                addPathHistory(path, true);
            }
        });
    }
    public synchronized void addPathHistory(final String path, boolean isDir) {
        PathCommand command = new PathCommand("", path);
        String fileType = "file";
        if (isDir) {
            fileType  = "dir";
        }
        command.setType(fileType);
        command.setIndex(0);
        App.getInstance().getConfig().getPathCommands().addCommand(command);
        // Every history entry saves the whole config immediately.
        App.getInstance().saveConfig();
        if (terminalPanel != null) {
            terminalPanel.refresh();
        }
    }

}
