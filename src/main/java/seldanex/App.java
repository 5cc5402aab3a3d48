package seldanex;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import seldanex.config.TunnelConfig;

import seldanex.ui.fontsetting.FontConfig;

/**
 * The program's hub: the one instance every part reaches through {@link #getInstance()}, and the
 * program's start.
 */
public class App {

    /** Unbounded: some tasks (refresh loops) never return. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService threadPool = executor;

    private static App instance;

    /** The folder that holds settings, connections and history: system property seldanex.home. */
    public static File getDataDir() {
        File dir = new File(System.getProperty("seldanex.home",
                System.getProperty("user.home") + File.separator + ".seldanex"));
        dir.mkdirs();
        return dir;
    }

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /** Set by the start argument -hidden (start at login): the window stays in the tray. */
    public static boolean startHidden;

    private AppConfig appConfig;
    private final AppTheme theme = new AppTheme();

    /** The window and option settings (config.properties in the data folder). */
    public synchronized AppConfig getAppConfig() {
        if (appConfig == null) {
            appConfig = new AppConfig(new File(getDataDir(), "config.properties"));
            appConfig.load();
        }
        return appConfig;
    }

    public void save() {
        getAppConfig().save();
    }

    /** Made by initPanels, before the window. */
    public MainWindowManager getMainWindowManager() {
        return theme.getMainWindowManager();
    }

    public MainWindow getMainWindow() {
        return getMainWindowManager() == null ? null : getMainWindowManager().getMainWindow();
    }

    public void initPanels() {
        theme.initPanels();
    }

    private String updateUrl;

    /** The update file's address: system property seldanex.update.url, else the one the window names. */
    public String getUpdateUrl(String url) {
        updateUrl = url;
        return getUpdateUrl();
    }

    public String getUpdateUrl() {
        return System.getProperty("seldanex.update.url", updateUrl);
    }

    public static void main(String[] args) {
        startHidden = java.util.Arrays.asList(args).contains("-hidden");
        AppTheme.initLookAndFeel();
        getInstance().initPanels();
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainWindow w = new MainWindow();
                w.initWindow();
            }
        });
    }

    private final SessionStore configManager = new SessionStore();

    /** The saved connections. */
    public SessionStore getConfigManager() {
        return configManager;
    }

    private final seldanex.keymap.KeyMap keyMap = new seldanex.keymap.KeyMap();

    /** The shortcuts. */
    public seldanex.keymap.KeyMap getKeyMap() {
        return keyMap;
    }

    /** Saves the shortcuts. */
    public void saveKeyMap() {
        keyMap.save();
    }

    private static final seldanex.update.UpdateManager updateManager = new seldanex.update.UpdateManager();
    private final ThemeManager themeManager = new ThemeManager();
    private final FontConfig fontConfig =
            new FontConfig(new File(getDataDir(), "font.properties"));

    public static seldanex.update.UpdateManager getUpdateManager() {
        return updateManager;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    /** The terminal fonts (font.properties in the data folder). */
    public FontConfig getFontConfig() {
        return fontConfig;
    }

    /** Sets the fonts at this size on every open terminal. */
    public void applyFonts(String enFontName, String cnFontName, int fontSize) {
        fontConfig.setFonts(enFontName, cnFontName, fontSize);
        if (getMainWindow() == null) {
            return;
        }
        for (seldanex.ui.tabs.TabContent tab : getMainWindow().getTabBar().getTabs()) {
            if (tab.getWidget() != null) {
                tab.getWidget().updateTheme();
            }
        }
    }

    /** Keeps the fonts for the next start. */
    public void updateFonts(String enFontName, String cnFontName, int fontSize) {
        fontConfig.setFonts(enFontName, cnFontName, fontSize);
        fontConfig.save();
    }

    private final java.util.List<AppEventListener> eventListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final IconCache iconCache = new IconCache();
    private java.util.ArrayList<seldanex.config.ProxyConfig> proxyList;
    private static java.util.ArrayList<TunnelConfig> tunnelList;

    public void addEventListener(AppEventListener listener) {
        eventListeners.add(listener);
    }

    /** Hands an event (such as a saved or moved connection) to every registered listener. */
    public void fireEvent(seldanex.event.AppEvent event) {
        for (AppEventListener listener : eventListeners) {
            listener.handleEvent(event);
        }
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    /** The session list of the session manager window. */
    public seldanex.ui.SessionListPanel getSessionListPanel() {
        return theme.getSessionListPanel();
    }

    /** The proxies (proxies.properties in the data folder). */
    public synchronized java.util.ArrayList<seldanex.config.ProxyConfig> getProxyList() {
        if (proxyList == null) {
            proxyList = seldanex.config.ProxyConfig.load(new File(getDataDir(), "proxies.properties"));
        }
        return proxyList;
    }

    public void saveProxyList() {
        seldanex.config.ProxyConfig.save(getProxyList(), new File(getDataDir(), "proxies.properties"));
    }

    /** The tunnel rules (tunnels.properties in the data folder). */
    public static synchronized java.util.ArrayList<TunnelConfig> getTunnelList() {
        if (tunnelList == null) {
            tunnelList = TunnelConfig.load(new File(getDataDir(), "tunnels.properties"));
        }
        return tunnelList;
    }

    /** Keeps this list as the tunnel rules. */
    public static synchronized void saveConfig(java.util.ArrayList<TunnelConfig> list) {
        tunnelList = list;
        TunnelConfig.save(list, new File(getDataDir(), "tunnels.properties"));
    }

    /** The recent host addresses changed: the settings are saved. */
    public void refreshMainWindow() {
        save();
    }

    // transfers (uploads, downloads, edited files put back)
    private final seldanex.trans.TransManager taskManager = new seldanex.trans.TransManager();
    private final seldanex.trans.UploadWatcher uploadWatcher = new seldanex.trans.UploadWatcher();

    public seldanex.trans.TransManager getTaskManager() {
        return taskManager;
    }

    public seldanex.trans.UploadWatcher getUploadWatcher() {
        return uploadWatcher;
    }
}
