package seldanex;

/**
 * Fixed limits of the file manager.
 */
public class Settings {
	/** Extra SFTP channels per connection, and transfers that run at once. */
	public static final int CHANNEL_LIMIT = 5;
}
