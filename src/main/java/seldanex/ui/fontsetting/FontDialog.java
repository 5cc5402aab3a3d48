/*
 * Builds a font-settings dialog with a size box, two preview fields and two tables of installed
 * fonts. One table lists fonts that can show Latin text and the other lists fonts that can show
 * CJK characters. The tables show localized font names, and fontNameMap turns them back into the
 * English names kept in enFontName and cnFontName. Any change of size or selection rebuilds both
 * preview fonts and pushes them to the App at once, with no separate confirm step. loadFontLists
 * must run before the initial selection lookups, because it creates enModel and cnModel and fills
 * fontNameMap.
 */
package seldanex.ui.fontsetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import net.miginfocom.swing.MigLayout;
import seldanex.App;

import seldanex.ui.theme.NameTableModel;
import seldanex.AppTheme;
import seldanex.FileUtil;
import seldanex.MainWindow;
import seldanex.ShellTheme;

public class FontDialog extends JDialog {
	private static final long serialVersionUID = -3002262454818477619L;

	PreviewField enPreview;
	PreviewField cnPreview;
	JTable enTable;
	JTable cnTable;
	MainWindow mainWindow;
	/**
	 * Starts as the name from the stored font config; after a table selection it holds the English
	 * name looked up in fontNameMap.
	 */
	String enFontName;
	String cnFontName;
	int fontSize;
	static FileSystemView fileSystemView = FileSystemView.getFileSystemView();
	/**
	 * Used to get each font's English name, which becomes the value side of fontNameMap and the
	 * text of the exclusion check.
	 */
	Locale enLocale = new Locale("en","US");  
	Locale defaultLocale = Locale.getDefault();
	/**
	 * Maps a localized font name to its English name; if two families share a localized name, the
	 * later one overwrites the earlier.
	 */
	HashMap<String,String> fontNameMap = new HashMap<String,String>();
	JComboBox<String> fontSizeBox;
	/**
	 * Passes a null owner; initUi still needs App.getInstance() to supply a theme and font config.
	 */
	public static void main(String[] args) {
		new FontDialog(null);
	}

	/**
	 * setVisible(true) runs last, so creating the dialog also shows it, after initUi has filled in
	 * every component.
	 */
	public FontDialog(MainWindow mainWindow) {
		super(mainWindow);
		setTitle("字体设置");
		initUi();
		setSize(700,500);
		setLocationRelativeTo(mainWindow);
		setVisible(true);
	}
	
	void initUi() {
		ShellTheme shellTheme = App.getInstance().getThemeManager().getShellTheme();
		FontConfig fontConfig = App.getInstance().getFontConfig();
		JPanel contentPanel = (JPanel)this.getContentPane();
		MigLayout layout = new MigLayout("insets 20 10 20 10","","[]10[]");
		contentPanel.setLayout(layout);
		
		JPanel sizePanel = new JPanel();
		MigLayout sizeLayout = new MigLayout("insets 0 0 0 0","0[]10[]10[]0[]10[]","[]0[]");
		sizePanel.setLayout(sizeLayout);
		contentPanel.add(sizePanel, "wrap");
		JLabel sizeLabel = new JLabel("字体大小");
		sizePanel.add(sizeLabel);
		
		fontSizeBox = new JComboBox<String>();
		// Adds sizes 8 to 36 inclusive as strings, so a stored size outside this range matches no
		// item when it is selected at 147.
		for(int i=8;i<=36;i++) {
			fontSizeBox.addItem(i+"");
		}
		sizePanel.add(fontSizeBox, "width 60::,height 30::");
		previewLabel = new JLabel("预览");
		enFontName = fontConfig.getFontEn().getName();
		cnFontName = fontConfig.getFontCn().getName();
		enPreview = new PreviewField("");
		enPreview.setFont(AppTheme.uiFont);
		enPreview.setText(" 0123456789 abcdefghABCDEFGH");
		enPreview.setOpaque(true);
		enPreview.setBackground(shellTheme.getBackground());
		enPreview.setForeground(shellTheme.getForeground());
		enPreview.setFont(fontConfig.getFontEn().getFont());
		sizePanel.add(enPreview, "width :2000:,height 50::");
		
		cnPreview = new PreviewField("");
		cnPreview.setFont(AppTheme.uiFont);
		cnPreview.setText(" 终端中文字体预览");
		cnPreview.setOpaque(true);
		cnPreview.setBackground(shellTheme.getBackground());
		cnPreview.setForeground(shellTheme.getForeground());
		cnPreview.setFont(fontConfig.getFontCn().getFont());
		sizePanel.add(cnPreview, "width :2000:,height 50::");
		
		JPanel listsPanel = new JPanel();
		listsPanel.setLayout(new MigLayout("insets 0 0 0 0", "0[]5[]", "[]0[]"));
		contentPanel.add(listsPanel, "wrap");
		
		JPanel enPanel = new JPanel();
		MigLayout enLayout = new MigLayout("insets 0 0 0 0","","[]5[]");
		enPanel.setLayout(enLayout);
		
		JLabel enLabel = new JLabel("等宽英文字体 (建议DejaVu Sans Mono,Consolas)");
		enLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		enPanel.add(enLabel, "wrap");
		listsPanel.add(enPanel);
		enTable = new JTable();
		enTable.setGridColor(new java.awt.Color(0xcccccc));
		enTable.getTableHeader().setVisible(false);
		enTable.setTableHeader(null);
		enTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(enTable);
		enPanel.add(scrollPane, "width :600:,height 200:1000:");

		cnTable = new JTable();
		cnTable.setGridColor(new java.awt.Color(0xcccccc));
		cnTable.getTableHeader().setVisible(false);
		cnTable.setTableHeader(null);
		cnTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel cnPanel = new JPanel();
		MigLayout cnLayout = new MigLayout("insets 0 0 0 0","","[]5[]");
		cnPanel.setLayout(cnLayout);
		JLabel cnLabel = new JLabel("中文字体 (建议微软雅黑,新宋体)");
		cnLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		cnPanel.add(cnLabel, "wrap");
		listsPanel.add(cnPanel);
		JScrollPane cnScrollPane = new JScrollPane(cnTable);
		cnPanel.add(cnScrollPane, "width :600:,height 200:1000:");

		loadFontLists();
		// Looks the row up by localized name, because the rows hold localized names rather than
		// the English names kept in enFontName.
		int index = enModel.findRow(new Font(enFontName, Font.PLAIN, 12).getFontName(defaultLocale));
		enTable.getSelectionModel().setSelectionInterval(index, index);
		// Only the localized name of this font is used, to match the entries stored in cnModel; the
		// size 12 has no effect on that name.
		Font font = new Font(cnFontName, Font.PLAIN, 12);
		int index_cn =cnModel.findRow(font.getFontName(defaultLocale));
		cnTable.getSelectionModel().setSelectionInterval(index_cn, index_cn);
		// The item listener is added only after this initial selection, so setting the stored size
		// does not trigger applyPreviewFonts; the same order holds for both table listeners.
		fontSize = App.getInstance().getFontConfig().getDefaultFontSize();
		fontSizeBox.setSelectedItem(fontSize+"");
		fontSizeBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				fontSize = Integer.parseInt((String)fontSizeBox.getSelectedItem());
				applyPreviewFonts();
			}
		});
		enTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow returns -1 when the selection is cleared, and the guard skips
				// that case.
				int n = enTable.getSelectedRow();
				if(n>-1) {
					n = enTable.convertRowIndexToModel(n);
					// The cell holds the localized name, and fontNameMap turns it into the English
					// name that is stored and passed to the App.
					String name = (String)enModel.getValueAt(n, 0);
					String fontName = fontNameMap.get(name);
					enFontName = fontName;
					applyPreviewFonts();
				}
			}
		});
		cnTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int n = cnTable.getSelectedRow();
				if(n>-1) {
					n = cnTable.convertRowIndexToModel(n);
					String name = (String)cnTable.getValueAt(n, 0);
					String fontName = fontNameMap.get(name);
					cnFontName = fontName;
					applyPreviewFonts();
				}
			}
		});
	}

	/**
	 * Builds new plain fonts at fontSize for both previews, then hands the same names and size to
	 * both App methods. For example, choosing 14 gives both previews 14-point fonts and applies 14
	 * app-wide at once.
	 */
	void applyPreviewFonts() {
		Font font_en = new Font(enFontName, Font.PLAIN, fontSize);
		enPreview.setFont(font_en);
		
		Font font_cn = new Font(cnFontName, Font.PLAIN, fontSize);
		cnPreview.setFont(font_cn);
		App.getInstance().applyFonts(enFontName,cnFontName, fontSize);
		App.getInstance().updateFonts(enFontName,cnFontName, fontSize);
	}

	NameTableModel enModel,cnModel;
	JLabel previewLabel;
	/**
	 * Scans all fonts once for each list. The English list keeps fonts that pass
	 * FileUtil.isUsableFont and can display 'a'. The Chinese list checks only the two CJK
	 * characters, so one font can appear in both lists.
	 */
	void loadFontLists() {
		enModel = new NameTableModel();
		ArrayList<Font> fontList_all = getAvailableFonts();
		ArrayList<String> fontList_en = new ArrayList<String>();
		for(Font font:fontList_all) {
			if(FileUtil.isUsableFont(font) && font.canDisplay('a')) {
				fontList_en.add(font.getFontName(defaultLocale));
			}
		}
		enModel.setNames(fontList_en);
		enTable.setModel(enModel);
		
		cnModel = new NameTableModel();
		ArrayList<String> fontList_cn = new ArrayList<String>();
		// only fonts that render both a common and a rare CJK character
		for(Font font:fontList_all) {
			if(font.canDisplay('国') && font.canDisplay('齉')) {
				fontList_cn.add(font.getFontName(defaultLocale));
			}
		}
		cnModel.setNames(fontList_cn);
		cnTable.setModel(cnModel);
	}
	
	/**
	 * Creates one plain 12-point Font per family name and records its localized-to-English name
	 * pair in fontNameMap. A family is skipped when its English name, in lower case, contains the
	 * string checked at 226.
	 */
	ArrayList<Font> getAvailableFonts(){
		ArrayList<Font> fontList = new ArrayList<Font>();
		// These are family names, so each family adds one entry rather than one entry per face.
		String[] fontnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i=0;i<fontnames.length;i++) {
			String fontName = fontnames[i];
			Font font = new Font(fontName, Font.PLAIN, 12);
			String enName = font.getFontName(enLocale);
			if(!enName.toLowerCase().contains("teamviewer")) {
				String localName = font.getFontName(defaultLocale);
				fontList.add(font);
				// maps the localized font name to its English name
				fontNameMap.put(localName, enName);
			}
		}
		return fontList;
	}

	/**
	 * Makes the same two App calls as the end of applyPreviewFonts, but leaves the preview fields
	 * unchanged.
	 */
	void applyFonts(String enFontName,String cnFontName,int fontSize) {
		App.getInstance().applyFonts(enFontName, cnFontName, fontSize);
		App.getInstance().updateFonts(enFontName, cnFontName, fontSize);
	}
	
}
