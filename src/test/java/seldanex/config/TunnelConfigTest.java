package seldanex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jediterm.ssh.jsch.JSchShellTtyConnector;

import seldanex.App;
import seldanex.ConnectConfig;
import seldanex.TestSshServer;

class TunnelConfigTest {

	static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	void savedPasswordLogsInAndTunnelsCarryConnectionsAlsoAsAProxy() throws Exception {
		TestSshServer server = TestSshServer.start();
		ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		App.executor.execute(() -> {
			try (Socket s = echo.accept()) {
				s.getInputStream().transferTo(s.getOutputStream());
			} catch (Exception e) {
				// the test reads what came back
			}
		});
		int listen = freePort();
		int socks = freePort();
		TunnelConfig tunnel = new TunnelConfig();
		tunnel.setId(7);
		tunnel.setType(TunnelConfig.LOCAL);
		tunnel.setListenPort(listen);
		tunnel.setTargetHost("127.0.0.1");
		tunnel.setTargetPortValue(echo.getLocalPort());
		TunnelConfig dynamic = new TunnelConfig();
		dynamic.setId(8);
		dynamic.setType(TunnelConfig.SOCKS5);
		dynamic.setListenPort(socks);
		ArrayList<TunnelConfig> list = new ArrayList<TunnelConfig>(App.getTunnelList());
		list.add(tunnel);
		list.add(dynamic);
		App.saveConfig(list);

		ConnectConfig config = server.connection();
		config.setTunnelIds(List.of(7, 8));
		JSchShellTtyConnector connector = new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(), config.getPassword(), config);
		connector.init();
		assertTrue(connector.isConnected());
		try (Socket s = new Socket("127.0.0.1", listen)) {
			OutputStream out = s.getOutputStream();
			out.write("ping\n".getBytes());
			out.flush();
			InputStream in = s.getInputStream();
			assertEquals("ping\n", new String(in.readNBytes(5)));
		}

		// a second connection set to a SOCKS5 proxy (here the first one's SOCKS5 tunnel) goes through it
		ProxyConfig proxy = new ProxyConfig();
		proxy.setId(5);
		proxy.setType(ProxyConfig.SOCKS5);
		proxy.setHost("127.0.0.1");
		proxy.setPort(socks);
		App.getInstance().getProxyList().add(proxy);
		config.setTunnelIds(List.of());
		config.setProxyId(5);
		JSchShellTtyConnector viaProxy = new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(), config.getPassword(), config);
		viaProxy.init();
		assertTrue(viaProxy.isConnected());
		viaProxy.close();
		connector.close();
		// without the tunnel behind the proxy the same connection fails
		Thread.sleep(1500);
		assertThrows(Exception.class, () -> new JSchShellTtyConnector(config.getHost(), config.getPort(), config.getUser(), config.getPassword(), config).init());
		echo.close();
		server.stop();
	}
}
