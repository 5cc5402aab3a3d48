/*
 * Holds one saved connection as plain fields with defaults. toProperties writes those fields out
 * as text properties, and fromProperties rebuilds an instance from such properties using the same
 * keys and defaults. When loading, the file's location, not the properties, decides path and
 * dirPath. Identity rests only on id: equals and hashCode ignore every other field, so two
 * instances with one id count as the same connection in sets and maps.
 */
package seldanex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

/**
 * One saved connection: where it goes, how it logs in, and the file it is saved in
 * (see SessionStore). Passwords and key passphrases are kept as entered by the connection page,
 * encoded.
 */
public class ConnectConfig {

    /** Kinds: an SSH connection, and an RDP connection. */
    public static final int TYPE_CONNECTION = 1;
    public static final int TYPE_RDP = 2;

    /**
     * Values of authType; a new instance and a connection saved without authType both use
     * AUTH_PASSWORD.
     */
    public static final int AUTH_PASSWORD = 1;
    public static final int AUTH_KEY = 2;

    /**
     * Each new instance draws a fresh random UUID; fromProperties replaces it with the saved id
     * when one is present, so a loaded connection keeps its identity across saves.
     */
    String id = UUID.randomUUID().toString();
    int type = TYPE_CONNECTION;
    String name = "";
    String host = "";
    int port = 22;
    String user = "";
    String password = "";
    int authType = AUTH_PASSWORD;
    String keyPath = "";
    String keyPassword = "";
    String remark = "";
    String prefix = "";
    boolean accelerate;
    int width;
    int height;
    boolean custom;
    boolean localDriver;
    /** 0: no proxy; else the id of a proxy of the proxy list. */
    int proxyId;
    /** Ids of the tunnel rules that forward while this connection is up. */
    List<Integer> tunnelIds = new ArrayList<>();
    /** Folder the connection's file lives in. */
    String dirPath = SessionStore.rootPath;
    /** The connection's file; null until saved or loaded. */
    String path;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * Returns the same value as getId.
     */
    public String getConfigId() { return id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    /**
     * Maps TYPE_RDP to "rdp" and any other type value, including unknown ones, to "ssh".
     */
    public String getProtocol() { return type == TYPE_RDP ? "rdp" : "ssh"; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * An empty name falls back to the host: name "" with host "db1" shows "db1".
     */
    public String getDisplayName() { return name.isEmpty() ? host : name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getAuthType() { return authType; }
    public void setAuthType(int authType) { this.authType = authType; }
    public String getKeyPath() { return keyPath; }
    public void setKeyPath(String keyPath) { this.keyPath = keyPath; }
    public String getKeyPassword() { return keyPassword; }
    public void setKeyPassword(String keyPassword) { this.keyPassword = keyPassword; }
    /** Handed to the monitor's snapshot; no page sets it. */
    public String getPrefix() { return prefix; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public boolean isAccelerate() { return accelerate; }
    public void setAccelerate(boolean accelerate) { this.accelerate = accelerate; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public boolean isCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
    public boolean getLocalDriver() { return localDriver; }
    public void setLocalDriver(boolean localDriver) { this.localDriver = localDriver; }
    public int getProxyId() { return proxyId; }
    public void setProxyId(int proxyId) { this.proxyId = proxyId; }
    public List<Integer> getTunnelIds() { return tunnelIds; }
    /**
     * Keeps the given list itself, so later changes to that list show up in toProperties.
     */
    public void setTunnelIds(List<Integer> tunnelIds) { this.tunnelIds = tunnelIds; }
    public String getDirPath() { return dirPath; }
    public void setDirPath(String dirPath) { this.dirPath = dirPath; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    /**
     * Short accessors returning the same fields as the matching getters.
     */
    public String name() { return name; }
    public String host() { return host; }
    public int port() { return port; }
    public String user() { return user; }
    public String password() { return password; }

    /**
     * Every field except dirPath and path is written as text; fromProperties rebuilds those two
     * from the file's place.
     */
    Properties toProperties() {
        Properties p = new Properties();
        p.setProperty("id", id);
        p.setProperty("type", "" + type);
        p.setProperty("name", name);
        p.setProperty("host", host);
        p.setProperty("port", "" + port);
        p.setProperty("user", user);
        p.setProperty("password", password);
        p.setProperty("authType", "" + authType);
        p.setProperty("keyPath", keyPath);
        p.setProperty("keyPassword", keyPassword);
        p.setProperty("remark", remark);
        p.setProperty("accelerate", "" + accelerate);
        p.setProperty("width", "" + width);
        p.setProperty("height", "" + height);
        p.setProperty("custom", "" + custom);
        p.setProperty("localDriver", "" + localDriver);
        p.setProperty("proxyId", "" + proxyId);
        // Joins the ids with commas and no leading separator: ids 3 and 7 give "3,7", and an empty
        // list gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (Integer t : tunnelIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(t);
        }
        p.setProperty("tunnelIds", ids.toString());
        return p;
    }

    /** Reads a connection from its saved properties; the file's place gives its path and folder. */
    static ConnectConfig fromProperties(Properties p, File file) {
        ConnectConfig c = new ConnectConfig();
        // A missing id keeps the random UUID the constructor just drew.
        c.id = p.getProperty("id", c.id);
        // Numeric keys are parsed strictly, so text that is not an integer throws
        // NumberFormatException; a missing key takes the same default as the field.
        c.type = Integer.parseInt(p.getProperty("type", "" + TYPE_CONNECTION));
        c.name = p.getProperty("name", "");
        c.host = p.getProperty("host", "");
        c.port = Integer.parseInt(p.getProperty("port", "22"));
        c.user = p.getProperty("user", "");
        c.password = p.getProperty("password", "");
        c.authType = Integer.parseInt(p.getProperty("authType", "" + AUTH_PASSWORD));
        c.keyPath = p.getProperty("keyPath", "");
        c.keyPassword = p.getProperty("keyPassword", "");
        c.remark = p.getProperty("remark", "");
        // A missing flag gives parseBoolean null, which reads as false.
        c.accelerate = Boolean.parseBoolean(p.getProperty("accelerate"));
        c.width = Integer.parseInt(p.getProperty("width", "0"));
        c.height = Integer.parseInt(p.getProperty("height", "0"));
        c.custom = Boolean.parseBoolean(p.getProperty("custom"));
        c.localDriver = Boolean.parseBoolean(p.getProperty("localDriver"));
        c.proxyId = Integer.parseInt(p.getProperty("proxyId", "0"));
        // An empty value splits into one empty string, which the isEmpty check skips, giving no
        // tunnels; "3,7" gives ids 3 and 7.
        for (String t : p.getProperty("tunnelIds", "").split(",")) {
            if (!t.isEmpty()) {
                c.tunnelIds.add(Integer.valueOf(t));
            }
        }
        // Overrides the SessionStore.rootPath default of dirPath with the file's own folder.
        c.path = file.getAbsolutePath();
        c.dirPath = file.getParentFile().getAbsolutePath();
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConnectConfig && id.equals(((ConnectConfig) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals.
        return Objects.hash(id);
    }
}
