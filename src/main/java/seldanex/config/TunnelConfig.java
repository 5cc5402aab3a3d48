/*
 * Holds tunnel rules, keeps them as position-indexed properties the way ProxyConfig does, and
 * starts them on an SSH session. startTunnels walks App's tunnel list, keeps the rules whose ids
 * the connection names, and has JSch forward local or remote ports. A SOCKS5 rule instead opens a
 * ServerSocket, which a background task accepts on while the session stays connected. Each client
 * goes to socksConnect, which reads the SOCKS5 handshake and pipes the socket through a
 * direct-tcpip channel.
 */
package seldanex.config;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Properties;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.Session;

import seldanex.App;
import seldanex.AppLog;
import seldanex.FileUtil;
import seldanex.ConnectConfig;

/**
 * One tunnel rule: a local (-L), remote (-R) or SOCKS5 (-D) forward. A connection forwards the
 * rules whose ids it names while it is up.
 */
public class TunnelConfig {

	/**
	 * These are the type codes stored in the file. A rule with any other code is passed over
	 * without an error.
	 */
	public static final int LOCAL = 1;
	public static final int REMOTE = 2;
	public static final int SOCKS5 = 3;

	int id;
	String name = "";
	int type = LOCAL;
	String bindIp = "";
	int listenPort;
	String targetHost = "";
	int targetPort;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getBindIp() { return bindIp; }
	public void setBindIp(String bindIp) { this.bindIp = bindIp; }
	public int getListenPort() { return listenPort; }
	public void setListenPort(int listenPort) { this.listenPort = listenPort; }
	public String getTargetHost() { return targetHost; }
	public void setTargetHost(String targetHost) { this.targetHost = targetHost; }
	public int getTargetPort() { return targetPort; }
	public void setTargetPortValue(int targetPort) { this.targetPort = targetPort; }

	/** Starts the connection's tunnels on its logged-in session; a rule that fails is logged. */
	public static void startTunnels(Session session, ConnectConfig config) {
		for (TunnelConfig t : App.getTunnelList()) {
			if (!config.getTunnelIds().contains(t.getId())) {
				continue;
			}
			String bind = t.getBindIp().isEmpty() ? "127.0.0.1" : t.getBindIp();
			// Each rule has its own try, so a port already in use is logged and the remaining
			// rules still start.
			try {
				if (t.getType() == LOCAL) {
					session.setPortForwardingL(bind, t.getListenPort(), t.getTargetHost(), t.getTargetPort());
				} else if (t.getType() == REMOTE) {
					session.setPortForwardingR(t.getListenPort(), t.getTargetHost(), t.getTargetPort());
				} else if (t.getType() == SOCKS5) {
					startSocks(session, new ServerSocket(t.getListenPort(), 50, InetAddress.getByName(bind)));
				}
			} catch (Exception e) {
				AppLog.error("隧道 " + t.getName() + " 启动失败: " + e);
			}
		}
	}

	/** A SOCKS5 listener (no authentication, CONNECT only) whose connections go out over the session. */
	static void startSocks(Session session, ServerSocket server) throws Exception {
		// The one-second accept timeout wakes the loop so it can recheck session.isConnected().
		// The listener therefore closes within about a second after the session drops.
		server.setSoTimeout(1000);
		App.executor.execute(() -> {
			try (ServerSocket s = server) {
				while (session.isConnected()) {
					try {
						Socket client = s.accept();
						App.executor.execute(() -> socksConnect(session, client));
					} catch (SocketTimeoutException e) {
						// look at the session again
					}
				}
			} catch (Exception e) {
				AppLog.error("SOCKS5 隧道结束: " + e);
			}
		});
	}

	static void socksConnect(Session session, Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			// The greeting is a version byte, then a count of offered methods, which are read and
			// discarded. The reply 5,0 chooses no authentication.
			in.readFully(new byte[in.readUnsignedByte() == 5 ? in.readUnsignedByte() : 0]);
			out.write(new byte[] { 5, 0 });
			// The request header is version, command, reserved and address type. The command byte
			// is not examined. Address type 3 is a length-prefixed domain name, 4 is a 16-byte
			// IPv6 address, and any other type is read as a 4-byte IPv4 address.
			byte[] head = new byte[4];
			in.readFully(head);
			String host;
			if (head[3] == 3) {
				byte[] name = new byte[in.readUnsignedByte()];
				in.readFully(name);
				host = new String(name, "US-ASCII");
			} else {
				byte[] addr = new byte[head[3] == 4 ? 16 : 4];
				in.readFully(addr);
				host = InetAddress.getByAddress(addr).getHostAddress();
			}
			// The port arrives as two big-endian bytes; for example, 0x01 0xBB gives 443.
			int port = in.readUnsignedShort();
			ChannelDirectTCPIP channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
			channel.setHost(host);
			channel.setPort(port);
			// The client's streams become the channel's, so JSch copies data both ways once it
			// connects. The success reply, carrying a zeroed IPv4 address and port, is written
			// only after connect returns.
			channel.setInputStream(in);
			channel.setOutputStream(out);
			channel.connect(15000);
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
		} catch (Exception e) {
			try {
				client.close();
			} catch (Exception e2) {
				// already closed
			}
		}
	}

	public static ArrayList<TunnelConfig> load(File file) {
		ArrayList<TunnelConfig> list = new ArrayList<TunnelConfig>();
		Properties props = FileUtil.loadProperties(file);
		// As in ProxyConfig.load, reading stops at the first missing index, and a missing type
		// defaults to LOCAL.
		for (int i = 0; props.containsKey(i + ".id"); i++) {
			TunnelConfig t = new TunnelConfig();
			t.id = Integer.parseInt(props.getProperty(i + ".id"));
			t.name = props.getProperty(i + ".name", "");
			t.type = Integer.parseInt(props.getProperty(i + ".type", "" + LOCAL));
			t.bindIp = props.getProperty(i + ".bindIp", "");
			t.listenPort = Integer.parseInt(props.getProperty(i + ".listenPort", "0"));
			t.targetHost = props.getProperty(i + ".targetHost", "");
			t.targetPort = Integer.parseInt(props.getProperty(i + ".targetPort", "0"));
			list.add(t);
		}
		return list;
	}

	public static void save(ArrayList<TunnelConfig> list, File file) {
		Properties props = new Properties();
		for (int i = 0; i < list.size(); i++) {
			TunnelConfig t = list.get(i);
			props.setProperty(i + ".id", "" + t.id);
			props.setProperty(i + ".name", t.name);
			props.setProperty(i + ".type", "" + t.type);
			props.setProperty(i + ".bindIp", t.bindIp);
			props.setProperty(i + ".listenPort", "" + t.listenPort);
			props.setProperty(i + ".targetHost", t.targetHost);
			props.setProperty(i + ".targetPort", "" + t.targetPort);
		}
		FileUtil.saveProperties(props, file);
	}
}
