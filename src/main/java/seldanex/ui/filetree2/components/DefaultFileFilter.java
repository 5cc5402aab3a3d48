/*
 * Accepts every file, so a chooser given it hides nothing.
 */
package seldanex.ui.filetree2.components;

import java.io.File;

/** Lists every file. */
public class DefaultFileFilter implements FileNameFilter {
	@Override
	public boolean accept(File file) {
		return true;
	}
}
