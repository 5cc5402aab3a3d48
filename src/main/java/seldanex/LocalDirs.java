package seldanex;

import java.io.File;

/**
 * Local folders the program keeps in its data folder.
 */
public class LocalDirs {
	/** Local copies of remote files opened for editing. */
	public static String localBaseDir = new File(App.getDataDir(), "edit").getPath();
}
