package seldanex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SSH server for the tests, on a free loopback port: user "test", password "secret" (or a key
 * added with {@link #allowKey}); a shell on a pty and exec commands on this machine; SFTP rooted at a
 * temporary folder; TCP forwarding.
 */
public class TestSshServer {

    public static final String USER = "test";
    public static final String PASSWORD = "secret";

    private final List<PublicKey> keys = Collections.synchronizedList(new ArrayList<>());
    private SshServer server;
    private Path root;

    public static TestSshServer start() throws IOException {
        TestSshServer s = new TestSshServer();
        s.root = Files.createTempDirectory("sftp-root");
        s.server = SshServer.setUpDefaultServer();
        s.server.setHost("127.0.0.1");
        s.server.setPort(0);
        s.server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(s.root.resolveSibling(s.root.getFileName() + ".hostkey")));
        s.server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        s.server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user)
                && s.keys.stream().anyMatch(k -> KeyUtils.compareKeys(k, key)));
        // the shell runs on a pty of its own (script), as a login shell does: the terminal sends CR for Enter
        s.server.setShellFactory(new ProcessShellFactory("script -qfc '/bin/sh -i' /dev/null", "script", "-qfc", "/bin/sh -i", "/dev/null"));
        s.server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        s.server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        s.server.setFileSystemFactory(new VirtualFileSystemFactory(s.root));
        s.server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        s.server.start();
        return s;
    }

    /** A connection to this server, its password kept as the connection dialog keeps it. */
    public ConnectConfig connection() throws Exception {
        ConnectConfig config = new ConnectConfig();
        config.setHost("127.0.0.1");
        config.setPort(port());
        config.setUser(USER);
        config.setPassword(PassphraseCodec.encode(PASSWORD));
        return config;
    }

    public void allowKey(PublicKey key) {
        keys.add(key);
    }

    public int port() {
        return server.getPort();
    }

    /** The folder SFTP serves as "/". */
    public Path root() {
        return root;
    }

    public void stop() throws IOException {
        server.stop(true);
    }
}
