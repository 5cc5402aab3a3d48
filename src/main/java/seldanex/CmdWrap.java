package seldanex;

/** The shell's command line as the terminal shows it: the typed command, the cursor row and the line up to the cursor. */
public class CmdWrap {
	final String commandText;
	final int cursorRow;
	final String cursorLineText;

	public CmdWrap(String commandText, int cursorRow, String cursorLineText) {
		this.commandText = commandText;
		this.cursorRow = cursorRow;
		this.cursorLineText = cursorLineText;
	}

	public String getCommandText() {
		return commandText;
	}

	/** The cursor's row counted from the top of the visible screen. */
	public int getCursorRow() {
		return cursorRow;
	}

	public String getCursorLineText() {
		return cursorLineText;
	}
}
