package seldanex;

/** One entry of a history list: a visited path (type "dir" or "file") or a command. */
public class PathCommand {
	String host;
	String command;
	String type = "dir";
	int index;
	int matchCount;

	public PathCommand(String host, String command) {
		this.host = host;
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public String getCmdType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** The recency rank: 0 is the newest. */
	public int getCount() {
		return index;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public int getUsage() {
		return matchCount;
	}
}
