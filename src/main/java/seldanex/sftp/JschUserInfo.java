package seldanex.sftp;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import seldanex.ConnectConfig;
import seldanex.PassphraseCodec;
import seldanex.config.ProxyConfig;
import seldanex.ui.KeyAuthDialog;

/**
 * JSch's questions during login: the host key is accepted; the password or key comes from the
 * connection (see {@link #login}).
 */
public class JschUserInfo implements UserInfo {

	/**
	 * Gives the session the connection's saved (encoded) password, or its key, asking for the key's
	 * passphrase when needed, and its proxy.
	 */
	public static void login(JSch jsch, Session session, ConnectConfig config) throws Exception {
		if (config.getAuthType() == ConnectConfig.AUTH_KEY && !config.getKeyPath().isEmpty()) {
			KeyAuthDialog.addIdentity(jsch, config);
		} else if (!config.getPassword().isEmpty()) {
			session.setPassword(PassphraseCodec.decode(config.getPassword()));
		}
		session.setProxy(ProxyConfig.toProxy(config.getProxyId()));
	}

	public String getPassphrase() {
		return null;
	}

	public String getPassword() {
		return null;
	}

	public boolean promptPassword(String message) {
		return false;
	}

	public boolean promptPassphrase(String message) {
		return false;
	}

	public boolean promptYesNo(String message) {
		return true;
	}

	public void showMessage(String message) {
	}
}
