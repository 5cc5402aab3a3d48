/*
 * Sets up the application's Swing look and feel and holds shared styling: static colors, icon
 * fonts in sizes 10 to 19, and system fonts in the chosen UI family. The static block loads the
 * icon fonts when the class is first used. initLookAndFeel installs WebLookAndFeel, picks a font
 * family from the fonts installed for the current OS, derives the sized system fonts from it and
 * pushes the UI font into the Swing defaults. On the instance side, initPanels builds the main
 * window manager and session list panel, and logMessage forwards to that manager.
 */
package seldanex;

import com.alee.global.StyleConstants;
import com.alee.laf.WebLookAndFeel;
import com.alee.managers.proxy.ProxyManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import seldanex.ui.SessionListPanel;

public class AppTheme {
	public static int styleVersion = 324534;
	MainWindowManager mainWindowManager;
	SessionListPanel sessionListPanel;
	public static Font uiFont;
	public static Font boldSystemFont18;
	public static Font systemFont16;
	public static Font systemFont15;
	public static Font systemFont11;
	public static Font fontSize10,fontSize11,fontSize12,fontSize13,fontSize14,fontSize15,fontSize16,fontSize17,fontSize18,fontSize19;
	public static Color darkGray=new Color(70,70,70),mediumGray=new Color(130,130,130),
			tintedBlue=new Color(174,205,210,255),
			paleBlue=new Color(15068922),
			translucentTeal=new Color(154,185,190,100),
			gray85=new Color(0x555555);
	/** The file table's selected text. */
	public static Color selectedTextColor=new Color(40,40,40);
	public static String fontFamily;
	// Icon fonts in several sizes, derived from the bundled FontAwesome font.
	static{
		// If creating the font throws, the exception is only printed and every fontSizeNN field
		// stays null.
		InputStream is = AppTheme.class.getResourceAsStream("/fontawesome-webfont.ttf");
		try {
		    Font font = Font.createFont(Font.TRUETYPE_FONT, is);
		    fontSize10=font.deriveFont(Font.PLAIN, 10f);
		    fontSize11=font.deriveFont(Font.PLAIN, 11f);
		    fontSize12=font.deriveFont(Font.PLAIN, 12f);
		    fontSize13=font.deriveFont(Font.PLAIN, 13f);
		    fontSize14=font.deriveFont(Font.PLAIN, 14f);
		    fontSize15=font.deriveFont(Font.PLAIN, 15f);
		    fontSize16=font.deriveFont(Font.PLAIN, 16f);
		    fontSize17=font.deriveFont(Font.PLAIN, 17f);
		    fontSize18=font.deriveFont(Font.PLAIN, 18f);
		    fontSize19=font.deriveFont(Font.PLAIN, 19f);

		} catch (FontFormatException e1) {
		    e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	AppTheme(){
	}
	/**
	 * mainWindowManager is null until initPanels or setMainWindowManager has run, so calling this
	 * earlier throws a NullPointerException.
	 */
	public void logMessage(String name){
		mainWindowManager.logMessage(name);
	}
	void initPanels(){
			// The manager is created and its panels initialised before the session list panel is
			// built.
			mainWindowManager=new MainWindowManager();
			mainWindowManager.initPanels();
			sessionListPanel=new SessionListPanel();
	}
	public static void initLookAndFeel(){
		ProxyManager.setAutoDetectionEnabled(false);

		WebLookAndFeel.install();
	    WebLookAndFeel.setDecorateAllWindows ( false );
	    // SimSun is the fallback family: it is kept on Windows when none of the preferred fonts is
	    // installed, and on any platform none of the branches below matches.
	    fontFamily = "SimSun";
		// Collects every installed face name in its US English form, so the membership tests below
		// compare against fixed English names.
		Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		HashSet<String> fntable = new HashSet<String>();
		Locale enLocale = new Locale ( "en", "US" );
		for(Font font:fonts)
		{
			String name = font.getFontName(enLocale);
			fntable.add(name);
		}
		// uiFont is assigned only inside these platform branches, so its value depends on which
		// branch runs.
		if (Platform.isMac()) {
			// Mac uses the family of a default text area, with LCD horizontal RGB text
			// antialiasing.
			fontFamily = new JTextArea ().getFont ().getName ();
			AppLog.logMessage("Mac font: "+fontFamily);
			uiFont = new Font(fontFamily,Font.PLAIN,12);
			StyleConstants.defaultTextRenderingHints = new RenderingHints(
					RenderingHints.KEY_TEXT_ANTIALIASING,
	                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB );
		}
		if(Platform.isLinux()){
			// Linux starts from the text area's family, then prefers Noto Sans CJK SC Regular,
			// then Dialog.plain, with plain text antialiasing.
			fontFamily = new JTextArea ().getFont ().getName ();
			if(fntable.contains("Noto Sans CJK SC Regular")){
				fontFamily="Noto Sans CJK SC Regular";
			}
			else if(fntable.contains("Dialog.plain")){
				fontFamily="Dialog.plain";
			}

			AppLog.logMessage("Linux font: "+fontFamily);
			uiFont = new Font(fontFamily,Font.PLAIN,12);
			StyleConstants.defaultTextRenderingHints = new RenderingHints(
					RenderingHints.KEY_TEXT_ANTIALIASING,
	                RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		}
		if (Platform.isWindows()) {
			// Windows prefers Microsoft YaHei, then NSimSun, then SimSun.
			String font_yahei = "Microsoft YaHei";
			String font_nsongti = "NSimSun";
			String font_songti = "SimSun";
			if(fntable.contains(font_yahei)){
				fontFamily=font_yahei;
			}else if(fntable.contains(font_nsongti)){
				fontFamily=font_nsongti;
			}
			else if(fntable.contains(font_songti)){
				fontFamily=font_songti;
			}

			uiFont = new Font(fontFamily,Font.PLAIN,12);
			StyleConstants.defaultTextRenderingHints = new RenderingHints(
					RenderingHints.KEY_TEXT_ANTIALIASING,
	                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB );
		}
		// These sized fonts always use the final fontFamily, whichever branch set it.
		boldSystemFont18=new Font(fontFamily,Font.BOLD,18);
		systemFont16=new Font(fontFamily,Font.PLAIN,16);
		systemFont15=new Font(fontFamily,Font.PLAIN,15);
		systemFont11=new Font(fontFamily,Font.PLAIN,11);

		 applyFontToUI(uiFont);
	}
	// Replaces every font entry in the UI defaults with the given font.
	private static void applyFontToUI(Font font) {
	    FontUIResource fontUIResource = new FontUIResource(font);
	    Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements()) {

	        Object key = keys.nextElement();
	        Object value = UIManager.get(key);

	        // Only entries whose current value is a FontUIResource are replaced, all with one
	        // shared instance; other values are left unchanged.
	        if (value instanceof FontUIResource)
	        {
	            UIManager.put(key, fontUIResource);
	        }
	    }
	}

	public static Font getUiFont() {
		return uiFont;
	}
	public static void setUiFont(Font uiFont) {
		// Only the field changes; the Swing defaults and the sized fonts derived in
		// initLookAndFeel are not updated.
		AppTheme.uiFont = uiFont;
	}
	public SessionListPanel getSessionListPanel() {
		return sessionListPanel;
	}
	public void setSessionListPanel(SessionListPanel sessionListPanel) {
		this.sessionListPanel = sessionListPanel;
	}
	public MainWindowManager getMainWindowManager() {
		return mainWindowManager;
	}
	public void setMainWindowManager(MainWindowManager mainWindowManager) {
		this.mainWindowManager = mainWindowManager;
	}



}
