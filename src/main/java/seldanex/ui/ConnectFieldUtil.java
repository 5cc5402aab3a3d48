package seldanex.ui;

import javax.swing.JTextField;

/** Field helpers of the connection pages. */
public class ConnectFieldUtil {

	public static void trimText(JTextField field) {
		field.setText(field.getText().trim());
	}

	/** A port from 1 to 65535; anything else throws. */
	public static int parsePort(String text) throws Exception {
		int port = Integer.parseInt(text.trim());
		if (port < 1 || port > 65535) {
			throw new Exception("端口超出范围: " + port);
		}
		return port;
	}
}
