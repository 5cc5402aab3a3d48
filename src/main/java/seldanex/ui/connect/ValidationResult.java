package seldanex.ui.connect;

import java.util.ArrayList;

/** The outcome of checking one page: valid unless a page says otherwise, with its messages. */
public class ValidationResult {

	ConnectPage panel;
	ArrayList<String> messages = new ArrayList<String>();
	boolean valid = true;

	public ConnectPage getPanel() {
		return panel;
	}

	public void setPanel(ConnectPage panel) {
		this.panel = panel;
	}

	public void setMessage(String message) {
		messages.add(message);
	}

	public ArrayList<String> getMessages() {
		return messages;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
