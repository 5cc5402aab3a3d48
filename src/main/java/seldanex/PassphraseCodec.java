package seldanex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * How a password or key passphrase is kept in a saved connection: encoded when the page stores
 * it, decoded before login.
 */
public class PassphraseCodec {

	public static String encode(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) throws Exception {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
