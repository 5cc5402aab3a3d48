/*
 * Describes one proxy entry and turns it into a JSch proxy. load and save keep the list in a
 * properties file whose keys are prefixed with the entry's position, such as 0.host and 1.host.
 * toProxy looks the entry up by id in App's proxy list and builds an HTTP or SOCKS5 proxy, adding
 * credentials only when a user name is set.
 */
package seldanex.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

import seldanex.App;
import seldanex.FileUtil;

/** One proxy of the proxy list; a connection that names its id connects through it. */
public class ProxyConfig {

	/**
	 * These are the type codes stored in the file. toProxy builds an HTTP proxy only for HTTP, and
	 * a SOCKS5 proxy for any other code of a matching entry.
	 */
	public static final int NO_PROXY = 0;
	public static final int HTTP = 1;
	public static final int SOCKS5 = 2;

	int id;
	String name = "";
	int type = NO_PROXY;
	String host = "";
	int port;
	String user = "";
	String password = "";

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	/** The JSch proxy for the proxy of this id; null for none or an unknown id. */
	public static Proxy toProxy(int id) {
		for (ProxyConfig p : App.getInstance().getProxyList()) {
			// Id 0 never matches, so 0 means no proxy even if a saved entry carries it. When ids
			// repeat, the first entry in the list wins.
			if (id != 0 && p.getId() == id) {
				boolean auth = !p.getUser().isEmpty();
				if (p.getType() == HTTP) {
					ProxyHTTP proxy = new ProxyHTTP(p.getHost(), p.getPort());
					if (auth) {
						proxy.setUserPasswd(p.getUser(), p.getPassword());
					}
					return proxy;
				}
				ProxySOCKS5 proxy = new ProxySOCKS5(p.getHost(), p.getPort());
				if (auth) {
					proxy.setUserPasswd(p.getUser(), p.getPassword());
				}
				return proxy;
			}
		}
		return null;
	}

	public static ArrayList<ProxyConfig> load(File file) {
		ArrayList<ProxyConfig> list = new ArrayList<ProxyConfig>();
		Properties props = FileUtil.loadProperties(file);
		// Entries are read from index 0 upward until the first missing index, so a gap drops every
		// entry after it. A missing type defaults to SOCKS5, and a non-numeric id, type or port
		// throws NumberFormatException.
		for (int i = 0; props.containsKey(i + ".id"); i++) {
			ProxyConfig p = new ProxyConfig();
			p.id = Integer.parseInt(props.getProperty(i + ".id"));
			p.name = props.getProperty(i + ".name", "");
			p.type = Integer.parseInt(props.getProperty(i + ".type", "" + SOCKS5));
			p.host = props.getProperty(i + ".host", "");
			p.port = Integer.parseInt(props.getProperty(i + ".port", "0"));
			p.user = props.getProperty(i + ".user", "");
			p.password = props.getProperty(i + ".password", "");
			list.add(p);
		}
		return list;
	}

	public static void save(ArrayList<ProxyConfig> list, File file) {
		Properties props = new Properties();
		// Entries are written under their list positions, so ids are kept while positions are
		// renumbered from 0 in the order load reads them back.
		for (int i = 0; i < list.size(); i++) {
			ProxyConfig p = list.get(i);
			props.setProperty(i + ".id", "" + p.id);
			props.setProperty(i + ".name", p.name);
			props.setProperty(i + ".type", "" + p.type);
			props.setProperty(i + ".host", p.host);
			props.setProperty(i + ".port", "" + p.port);
			props.setProperty(i + ".user", p.user);
			props.setProperty(i + ".password", p.password);
		}
		FileUtil.saveProperties(props, file);
	}
}
