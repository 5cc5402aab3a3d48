/*
 * An in-place rename editor for table cells holding file or directory entries.
 * getTableCellEditorComponent loads the edited value's name and icon into a text field.
 * getCellEditorValue applies the typed name, renaming locally through java.io.File or remotely
 * through the panel's SFTP client, and then asks the file tree for a replacement entry. The edited
 * value lives in one field between those two calls, so setFileTree and setFtpUI must be called
 * before an edit is committed.
 */
package seldanex.ui.filetree2.tabWrap;

import com.alee.extended.image.WebImage;
import com.alee.laf.text.WebTextField;
import com.jcraft.jsch.SftpException;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import seldanex.FileUtil;
import seldanex.ui.RemoteDirectory;
import seldanex.ui.RemoteFile;
import seldanex.ui.filetree2.RemoteFilePanel;
import seldanex.ui.filetree2.tree.FileTree;

public class FileNameCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 6513515551444944106L;

	/**
	 * Holds the value being edited; it is replaced by the tree's new entry after a successful
	 * rename and is returned as the editor value.
	 */
	Object tabBar;
	
	Object visibleTab;
	
	FileTree leftPanel;
	
	RemoteFilePanel activeTab;
	
	public FileNameCellEditor() {
		nameField.setShadeWidth(0);
		nameField.setLeadingComponent(iconLabel);
		nameField.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
	}
	
	WebTextField nameField = new WebTextField();
	
	WebImage iconLabel = new WebImage();
	
	JTable table;
	
	@Override
	public Object getCellEditorValue() {
		String newName = nameField.getText();
		// Trimming keeps surrounding spaces out of the new path.
		newName = newName.trim();
		// The class must match exactly, so any other type is returned unchanged without a rename.
		if(tabBar.getClass().equals(RemoteFile.class)) {
			RemoteFile vFile = (RemoteFile)tabBar;
			final String newFilePath = FileUtil.resolvePath(vFile.getPath(), newName);
			final String oldPath = vFile.getPath();
			// An unchanged path skips the rename entirely.
			if(!oldPath.equals(newFilePath)) {
				boolean success = true;
				// File.renameTo reports failure by returning false, while a remote failure
				// surfaces as a caught SftpException; both clear success.
				if(vFile.isLocal()) {
					File oldFile = new File(vFile.getPath());
					success = oldFile.renameTo(new File(newFilePath));
				}else {
					try {
						activeTab.getFtpClient().rename(oldPath, newFilePath);
					} catch (SftpException e) {
						success = false;
						e.printStackTrace();
					}
				}
				// The tree is updated only after the rename succeeded; otherwise the old entry is
				// returned so the cell keeps its old name.
				if(success) {
					final RemoteFile newVFile = leftPanel.create(oldPath, newFilePath, newName);
					tabBar = newVFile;
				}
			}
		}else if(tabBar.getClass().equals(RemoteDirectory.class)) {
			RemoteDirectory vFile = (RemoteDirectory)tabBar;
			final String newFilePath = FileUtil.resolvePath(vFile.getPath(), newName);
			final String oldPath = vFile.getPath();
			if(!oldPath.equals(newFilePath)) {
				boolean success = true;
				if(vFile.isLocal()) {
					File oldFile = new File(vFile.getPath());
					success = oldFile.renameTo(new File(newFilePath));
				}else {
					try {
						activeTab.getFtpClient().rename(oldPath, newFilePath);
					} catch (SftpException e) {
						success = false;
						e.printStackTrace();
					}
				}
				if(success) {
					// Directories go through the longer create overload, which also receives the
					// old directory entry.
					final RemoteDirectory newVFile = leftPanel.create(oldPath, newFilePath, newName, true, vFile, null);
					tabBar = newVFile;
					
				}
			}
		}
		return tabBar;	
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object  value, boolean isSelected, int row,
			int column) {
		this.tabBar = value;
		String text = "???";
		Icon icon = null;
		if(tabBar.getClass().equals(RemoteFile.class)) {
			RemoteFile vFile = (RemoteFile)tabBar;
			text = vFile.getName();
			icon = FileUtil.getIcon(vFile);
			System.out.println("ffffffwww " + text + " " + icon);
		}
		if(tabBar.getClass().equals(RemoteDirectory.class)) {
			RemoteDirectory vDir = (RemoteDirectory)tabBar;
			text = vDir.getName();
			icon = FileUtil.getIcon(vDir);			
			System.out.println("ddddddddd " + text);
		}else {
			System.out.println("mmmmmm " + tabBar.getClass()+ " *** " + tabBar);
		}
		Component c = nameField;
		nameField.setText(text);
		// WebImage takes an image rather than an Icon, so the icon is painted into an ARGB buffer
		// of the same size.
		BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		iconLabel.setImage(bi);
		
		nameField.setMargin(0, 3, 0, 0);
		nameField.setFieldMargin(1, 4, 0, 0);
		// Deferring focus and selection until the table has installed the editor lets typing
		// replace the whole name at once.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				nameField.requestFocus();
				nameField.selectAll();
			}
		});
		return c;
	}
	
	public FileTree getFileTree() {
		return leftPanel;
	}

	/**
	 * This tree builds the replacement entries after renames.
	 */
	public void setFileTree(FileTree fileTree) {
		this.leftPanel = fileTree;
	}
	
	public RemoteFilePanel getFtpUI() {
		return activeTab;
	}

	/**
	 * This panel supplies the SFTP client used for remote renames.
	 */
	public void setFtpUI(RemoteFilePanel ftpUI) {
		this.activeTab = ftpUI;
	}

}
