package seldanex.ui.filetree2;

import com.jediterm.terminal.ui.JediTermWidget;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import seldanex.App;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.Listeners.PanelListener;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;

public class RemoteFilePanel extends JPanel implements PanelListener{
    JPanel leftPanel;
    JPanel rightPanel;
    String currentPath;
    JSplitPane splitPane;
    String lastPath = null;
    JediTermWidget terminal;

    // Adds an entry under dstBase for each directory and starts a transfer for each file.
    void copyEntries(String srcBase, String dstBase, Object target) {
        ArrayList<java.io.File> dirFiles = new ArrayList<>();
        ArrayList<java.io.File> files = new ArrayList<>();
        // Only an exact RemoteDirectory or RemoteFile class is handled; a subclass or any other
        // object adds nothing and starts no transfer.
        if(target.getClass().equals(RemoteDirectory.class)){
            RemoteDirectory dir=(RemoteDirectory) target;
            // The directory itself is included, so it gets its own entry alongside its
            // subdirectories.
            dirFiles.add(new File(dir.getRemotePath()));
            AppLog.log("dddddd "+dir.getRemotePath());
            ArrayList<java.io.File> fs = FileUtil.listChildren(dir.getRemotePath());
            fs.forEach(fl->{
                if (fl.isDirectory()) {
                    dirFiles.add(fl);
                } else {
                    files.add(fl);
                }
            });
        }
        else if(target.getClass().equals(RemoteFile.class)){
            RemoteFile file=(RemoteFile) target;
            files.add(new File(file.getRemotePath()));
            AppLog.log("ffffff "+file.getRemotePath());
        }
        dirFiles.forEach(fl -> {
            String parent = fl.getPath();
            // Every path must start with srcBase, or substring cuts the wrong part or throws when
            // the path is shorter.
            String relative = parent.substring(srcBase.length());
            // Windows separators become "/" so the destination path is uniform.
            if (relative.contains("\\")) {//win
                relative = relative.replaceAll("\\\\", "/");
            }
            // For example, srcBase "/a" and path "/a/b" give relative "/b" and "dst//b", which
            // normalizePath then tidies.
            String dpath = dstBase + "/" + relative;
            dpath=FileUtil.normalizePath(dpath);
            AppLog.log("dsdsdsds "+dpath);

            addEntry(this,FileUtil.encodePath(dpath), fl.getName(),
                    false,false);
        });
        files.forEach(fl -> {
            copyFile(fl,srcBase,dstBase);
        });
    }
    public void copyFile(java.io.File file,String srcBase, String dstBase){
        File localFile = new File((file).getPath());
        String parent = file.getPath();
        String relative = parent.substring(srcBase.length());
        if (relative.contains("\\")) {//win
            relative = relative.replaceAll("\\\\", "/");
        }
        String dpath = dstBase + "/" + relative;
        dpath=FileUtil.normalizePath(dpath);
        TransferTask task=new TransferTask(getCurrentPath(),getCurrentHost(),srcBase,dstBase,
                parent,dpath,false);
        // The size comes from the local file, so a missing file reports 0.
        task.setSize(localFile.length());
        App.getInstance().getTransferPanel().addTask(task);
        // The listener captures this copy of dpath.
        String pp=dpath;
        task.setListener(new TaskListener() {
            @Override
            public void onEvent(TaskEvent taskEvent) {
                // Only DONE events enqueue the task; other event types are ignored.
                if (taskEvent.getType()==TaskEvent.DONE){
                    sendTask(task,pp);
                }
            }
        });
    }
    public void sendTask(TransferTask task,String path){
        SshTerminalPanel.enqueue(task,path);
    }
    public void copyFromParent(File file) {
        // Using the parent as srcBase leaves only the file name as the relative part.
        String srcBase = file.getParent();
        String dstBase = SshTerminalPanel.getInstance().getCurrentHost();
        copyFile(file,srcBase,dstBase);
    }

}
