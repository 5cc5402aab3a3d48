package seldanex.ui.filetree2.components;

import java.io.File;

/** Decides which files a chooser lists. */
public interface FileNameFilter {
	boolean accept(File file);
}
