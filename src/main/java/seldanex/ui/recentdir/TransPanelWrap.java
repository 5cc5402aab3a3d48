package seldanex.ui.recentdir;

/**
 * Where the transfer list sits: activate() brings it into view when a transfer starts.
 */
public interface TransPanelWrap {
	void activate();
}
