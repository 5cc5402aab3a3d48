package seldanex.ui.fontsetting;

import java.awt.Font;
import java.io.File;
import java.util.Properties;

import seldanex.FileUtil;

/**
 * The terminal fonts: an English (monospaced) font, a Chinese font and the size, kept in a
 * properties file.
 */
public class FontConfig {

	File file;

	FontEntry fontEn = new FontEntry("Monospaced");

	FontEntry fontCn = new FontEntry("Dialog");

	int defaultFontSize = 14;

	public FontConfig(File file) {
		this.file = file;
		Properties prop = FileUtil.loadProperties(file);
		defaultFontSize = Integer.parseInt(prop.getProperty("size", "" + defaultFontSize));
		fontEn = new FontEntry(prop.getProperty("en", fontEn.getName()));
		fontCn = new FontEntry(prop.getProperty("cn", fontCn.getName()));
	}

	public void setFonts(String en, String cn, int size) {
		fontEn = new FontEntry(en);
		fontCn = new FontEntry(cn);
		defaultFontSize = size;
	}

	public void save() {
		Properties prop = new Properties();
		prop.setProperty("en", fontEn.getName());
		prop.setProperty("cn", fontCn.getName());
		prop.setProperty("size", "" + defaultFontSize);
		FileUtil.saveProperties(prop, file);
	}

	public FontEntry getFontEn() {
		return fontEn;
	}

	public FontEntry getFontCn() {
		return fontCn;
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public class FontEntry {

		String name;

		FontEntry(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** With the system's fallback fonts for the characters this font lacks, such as Chinese. */
		public Font getFont() {
			return javax.swing.text.StyleContext.getDefaultStyleContext().getFont(name, Font.PLAIN, defaultFontSize);
		}
	}
}
