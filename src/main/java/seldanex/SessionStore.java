package seldanex;

import com.jediterm.terminal.ui.JediTermWidget;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The saved connections: one properties file per connection ("id.properties"), in a tree of folders
 * under rootPath. A folder of that tree is a folder of the session list.
 */
public class SessionStore {

    public static final String EXT = ".properties";

    public static String rootPath = rootDir();

    static String rootDir() {
        File dir = new File(App.getDataDir(), "conn");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Reads the connection saved in the given file; null when it cannot be read. */
    public ConnectConfig loadConfig(String path) {
        File file = new File(path);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            AppLog.error("读取连接失败 " + path + " " + e);
            return null;
        }
        return ConnectConfig.fromProperties(p, file);
    }

    /**
     * The connection named by an id or a file path. When neither is found, the widget's own
     * connection stands.
     */
    public ConnectConfig loadConfig(JediTermWidget widget, String idOrPath) {
        ConnectConfig config = null;
        if (idOrPath != null) {
            config = new File(idOrPath).isFile() ? loadConfig(idOrPath) : getConnectConfig(idOrPath);
        }
        if (config == null && widget != null) {
            config = widget.getConnectConfig_cache();
        }
        return config;
    }

    /** The saved state of the connection a terminal was opened on. */
    public ConnectConfig findByWidget(JediTermWidget widget) {
        ConnectConfig cached = widget.getConnectConfig_cache();
        return cached == null ? null : loadConfig(widget, cached.getId());
    }

    /** Finds the connection by id wherever its file was moved in the folder tree. */
    public ConnectConfig getConnectConfig(String id) {
        File file = find(new File(rootPath), id + EXT);
        return file == null ? null : loadConfig(file.getAbsolutePath());
    }

    File find(File dir, String fileName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            File found = f.isDirectory() ? find(f, fileName) : (f.getName().equals(fileName) ? f : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes the connection into its folder; a connection saved before keeps its file. */
    public void saveConnectConfig(ConnectConfig config) throws IOException {
        File file = config.getPath() != null ? new File(config.getPath()) : null;
        if (file == null || !file.exists()) {
            File old = find(new File(rootPath), config.getId() + EXT);
            file = old != null ? old : new File(config.getDirPath(), config.getId() + EXT);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            config.toProperties().store(out, null);
        }
        config.setPath(file.getAbsolutePath());
        config.setDirPath(file.getParent());
    }

    public void removeConfig(ConnectConfig config) {
        if (config != null && config.getPath() != null) {
            new File(config.getPath()).delete();
        }
    }

    /** Deletes a folder with the folders and connections in it. */
    public void removeDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    removeDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /** The folders, then the connection files, of one folder, each sorted by name. */
    public List<File> list(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                result.add(f);
            }
        }
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(EXT)) {
                result.add(f);
            }
        }
        return result;
    }
}
