package seldanex;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/** The program's images, loaded once from the classpath; a missing image is a blank 16x16 icon. */
public class IconCache {

	private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	public synchronized ImageIcon getIcon(String path) {
		ImageIcon icon = icons.get(path);
		if (icon == null) {
			URL url = IconCache.class.getResource("/" + path);
			icon = url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			icons.put(path, icon);
		}
		return icon;
	}

	public ImageIcon loadIcon(String path) {
		return getIcon(path);
	}
}
