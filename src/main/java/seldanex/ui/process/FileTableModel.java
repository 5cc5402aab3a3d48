package seldanex.ui.process;

/**
 * The process table's model as the table sorts it: each column by its id.
 */
public class FileTableModel extends ProcessTableModel {

	private static final long serialVersionUID = 1L;

	public static String CHECK_COLUMN = COLUMN_PID;
	public static String SIZE_COLUMN = COLUMN_USER;
	public static String TYPE_COLUMN = COLUMN_MEMORY;
	public static String DATE_COLUMN = COLUMN_CPU;
	public static String NAME_COLUMN = NAME_COMMAND;
	public static String PATH_COLUMN = COLUMN_NAME;
	public static String PATH_TEXT_COLUMN = COLUMN_LOCATION;

	public String getColumnId(int column) {
		return columnHeader(column);
	}
}
