package seldanex.ui.process;

/**
 * The process table's model as the table sorts it: each column by its id.
 */
public class SortableProcessTableModel extends ProcessTableModel {

	private static final long serialVersionUID = 1L;

	public static String PID_COLUMN = COLUMN_PID;
	public static String USER_COLUMN = COLUMN_USER;
	public static String MEMORY_COLUMN = COLUMN_MEMORY;
	public static String CPU_COLUMN = COLUMN_CPU;
	public static String COMMAND_COLUMN = NAME_COMMAND;
	public static String NAME_COLUMN = COLUMN_NAME;
	public static String LOCATION_COLUMN = COLUMN_LOCATION;

	public String getColumnId(int column) {
		return columnHeader(column);
	}
}
