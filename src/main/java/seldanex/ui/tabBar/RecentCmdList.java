/*
 * Loads the saved history from one settings key when built; each add then moves the path to the
 * front, drops its older copy, caps the list at MAX and writes the whole list back to the same
 * key.
 */
package seldanex.ui.tabBar;

import java.util.ArrayList;
import java.util.Properties;

import seldanex.PathCommand;

/**
 * The visited paths (newest first, no duplicates), kept in the settings under one key, one
 * "type path" line per entry.
 */
public class RecentCmdList {
	static final int MAX = 200;
	final Properties props;
	final String key;
	final ArrayList<PathCommand> commands = new ArrayList<PathCommand>();

	public RecentCmdList(Properties props, String key) {
		this.props = props;
		this.key = key;
		for (String line : props.getProperty(key, "").split("\n")) {
			int i = line.indexOf(' ');
			// i > 0 skips empty lines and lines with nothing before the space; for example "dir
			// /home" gives type "dir" and path "/home".
			if (i > 0) {
				PathCommand cmd = new PathCommand("", line.substring(i + 1));
				cmd.setType(line.substring(0, i));
				cmd.setIndex(commands.size());
				commands.add(cmd);
			}
		}
	}

	public ArrayList<PathCommand> getCommands() {
		return commands;
	}

	public synchronized void addCommand(PathCommand command) {
		// Duplicates are matched on the path alone, whatever their type.
		commands.removeIf(c -> c.getCommand().equals(command.getCommand()));
		commands.add(0, command);
		while (commands.size() > MAX) {
			commands.remove(MAX);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < commands.size(); i++) {
			commands.get(i).setIndex(i);
			sb.append(commands.get(i).getCmdType()).append(' ').append(commands.get(i).getCommand()).append('\n');
		}
		props.setProperty(key, sb.toString());
	}
}
