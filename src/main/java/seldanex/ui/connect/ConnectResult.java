package seldanex.ui.connect;

/** The same result under the names the SSH page uses. */
public class ConnectResult extends ValidationResult {

	public void setWindow(ConnectPage window) {
		setPanel(window);
	}

	public void setSuccess(boolean success) {
		setValid(success);
	}
}
