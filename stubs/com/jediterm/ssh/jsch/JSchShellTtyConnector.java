// Stand-in for JediTerm (not served): an interactive shell over JSch.
package com.jediterm.ssh.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import seldanex.ConnectConfig;

public class JSchShellTtyConnector extends JSchTtyConnector {

    public JSchShellTtyConnector(String host, int port, String user, String password, ConnectConfig connectConfig) {
        super(host, port, user, password, connectConfig);
    }

    @Override
    protected Channel openChannel(Session session) throws JSchException {
        ChannelShell shell = (ChannelShell) session.openChannel("shell");
        shell.setPtyType("xterm");
        return shell;
    }

    @Override
    public void resize(int columns, int rows, int width, int height) {
        if (channel != null && channel.isConnected()) {
            ((ChannelShell) channel).setPtySize(columns, rows, width, height);
        }
    }
}
