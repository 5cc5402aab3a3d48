// Stand-in for JediTerm (not served): a terminal link over a JSch session.
package com.jediterm.ssh.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.TtyConnector;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import seldanex.ConnectConfig;
import seldanex.SshConstants;
import seldanex.config.TunnelConfig;

public abstract class JSchTtyConnector implements TtyConnector {

    /** Connect and login timeout in milliseconds, so a dead host is reported instead of waited on. */
    public static final int TIMEOUT = 15000;

    protected final String host;
    protected final int port;
    protected final String user;
    protected final ConnectConfig connectConfig;

    protected volatile Session session;
    protected volatile Channel channel;
    private Session reusedSession;
    private InputStreamReader reader;
    private OutputStream out;
    private volatile boolean connecting;

    /** The password is the connection's: login takes it from connectConfig. */
    public JSchTtyConnector(String host, int port, String user, String password, ConnectConfig connectConfig) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.connectConfig = connectConfig;
    }

    /** The link opens its channel on this already logged-in session and leaves it open on close. */
    public void setSessionForReuse(Session session) {
        this.reusedSession = session;
    }

    protected abstract Channel openChannel(Session session) throws JSchException;

    @Override
    public void init() throws Exception {
        connecting = true;
        try {
            if (reusedSession != null) {
                session = reusedSession;
            } else {
                JSch jsch = new JSch();
                session = jsch.getSession(user, host, port);
                session.setConfig(SshConstants.SESSION_CONFIG);
                seldanex.sftp.JschUserInfo.login(jsch, session, connectConfig);
                session.connect(TIMEOUT);
                if (connectConfig != null) {
                    TunnelConfig.startTunnels(session, connectConfig);
                }
            }
            channel = openChannel(session);
            reader = new InputStreamReader(channel.getInputStream(), StandardCharsets.UTF_8);
            out = channel.getOutputStream();
            channel.connect(TIMEOUT);
        } finally {
            connecting = false;
        }
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        return reader.read(buf, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        if (out != null) {
            out.write(bytes);
            out.flush();
        }
    }

    @Override
    public boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public int waitFor() throws InterruptedException {
        while (connecting || isConnected()) {
            Thread.sleep(100);
        }
        return channel == null ? -1 : channel.getExitStatus();
    }

    @Override
    public void close() {
        if (channel != null) {
            channel.disconnect();
        }
        if (reusedSession == null && session != null) {
            session.disconnect();
        }
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public ConnectConfig getConnectConfig() {
        return connectConfig;
    }
}
