package seldanex.ui.filetree2;

import com.jediterm.terminal.ui.JediTermWidget;
import java.awt.Component;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import seldanex.App;
import seldanex.FtpSupport.FileActionListener;
import seldanex.FtpSupport.FtpClient;
import seldanex.FtpSupport.FtpEntry;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.dialog.ProgressDialog;

public class RemoteFilePanel extends JPanel implements FileActionListener {

    JTextField activeTab;
    JPanel tabBar;
    JPanel leftPanel;

    ArrayList<String> pathHistory = new ArrayList<>();

    JediTermWidget selectedBorder;

    // Deletes every selected remote directory or file in a background task
    public void tabWrap(ArrayList<Object> selectedDirList, Component parentComponent) {
        for (Object selectItem : selectedDirList) {
            // Only exact RemoteDirectory and RemoteFile instances are handled; subclasses and any
            // other selected objects are skipped without a message.
            if (selectItem.getClass().equals(RemoteDirectory.class)) {
                RemoteDirectory remoteDirectory = (RemoteDirectory) selectItem;
                FtpClient ftpClient = sshTerminalPanel.getFtpClient();

                String deleteFilePath = remoteDirectory.normalForeground();
                ArrayList<FtpEntry> deleteDirAndFile = new ArrayList<>();
                // One progress dialog is created per selected directory, so several directories
                // start independent background tasks with separate dialogs.
                ProgressDialog progressDialog = new ProgressDialog(SwingUtilities.getWindowAncestor(this));
                App.threadPool.execute(new Runnable() {
                    // Set only by the catch below, so a null value means the collect and delete
                    // both finished without throwing.
                    String errorMessage = null;

                    @Override
                    public void run() {
                        try {
                            // Collect the directory's contents first, then add the directory itself
                            // so that it is removed after everything inside it
                            ftpClient.collectFiles(deleteFilePath, deleteDirAndFile, progressDialog, true);
                            deleteDirAndFile.add(new FtpEntry(deleteFilePath, 0L, true));
                            ftpClient.deleteFiles(deleteDirAndFile, progressDialog);
                            // Deletion listeners run only after the whole batch succeeds; if
                            // deleteFiles throws, none of the entries are reported as deleted.
                            for (FtpEntry ftpEntry : deleteDirAndFile) {
                                RemoteFilePanel.this.sshTerminalPanel.onEntryDeleted(ftpEntry.getPath());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = "\u5220\u9664\u6587\u4ef6\u5939\u5931\u8d25!\n" + e;
                        }
                        if (errorMessage != null) {
                            // On failure the progress dialog is left as it is and only the error
                            // is shown.
                            JOptionPane.showMessageDialog(parentComponent, errorMessage);
                        } else {
                            progressDialog.setVisible(false);
                        }
                    }
                });
            }
            else if (selectItem.getClass().equals(RemoteFile.class)) {
                RemoteFile file = (RemoteFile) selectItem;
                App.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        FtpClient ftpClient = RemoteFilePanel.this.sshTerminalPanel.getFtpClient();
                        String message = null;
                        try {
                            // Single files use no progress dialog; on success nothing is shown to
                            // the user.
                            ftpClient.deleteFile(file.normalForeground());
                            RemoteFilePanel.this.sshTerminalPanel.onFileDeleted(file.normalForeground());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            message = "\u5220\u9664\u6587\u4ef6\u5931\u8d25!\n" + ex;
                        }
                        if (message != null) {
                            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(RemoteFilePanel.this),
                                    message);
                        }
                    }
                });
            }
        }

    }

    // Opens the file in the selected row for editing
    public void editSelectedFile(boolean textEdit) {
        // The argument is overwritten here, so every edit opens in text mode whatever the caller
        // passed.
        textEdit = true;
        int index = hoverBackground.getSelectedRow();
        // A negative index means no row is selected, so nothing is opened.
        if (index < 0) return;
        Object selectObject = hoverBackground.getRowObject(index);
        RemoteFile file = null;
        // Rows holding directories or null are ignored; only exact RemoteFile rows are opened.
        if (selectObject != null && selectObject.getClass().equals(RemoteFile.class)) {
            file = (RemoteFile) selectObject;
            editFile(file.normalForeground(), textEdit);
        }
    }

}
