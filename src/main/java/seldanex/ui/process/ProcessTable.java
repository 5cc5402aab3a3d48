package seldanex.ui.process;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import seldanex.App;
import seldanex.AppTheme;
import seldanex.Platform;

import seldanex.ui.monitor.ProcessRow;
import seldanex.ui.monitor.activeTab.ProcessListPanel;
import seldanex.ui.monitor.activeTab.ProcessListRow;
import seldanex.ui.monitor.process.ProcessSort;
import seldanex.ui.util.comparator.RateComparator;
import seldanex.ui.util.comparator.NumberComparator;

public class ProcessTable extends JTable {

	private static final long serialVersionUID = 7391521528810741913L;
	SortableProcessTableModel tabWrap;
	/**
	 * tabBar holds the current sort column and leftPanel the one before it; -1 means no sort has
	 * happened yet.
	 */
	int tabBar = -1;
	int leftPanel = -1;

    public ProcessTable() {
        super();
        
        setSelectionBackground( AppTheme.translucentTeal);
        setSelectionForeground( AppTheme.gray85 );
        setBorder(null);
        setDragEnabled(false);
        
        setShowGrid(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        setIntercellSpacing( new Dimension(0,0));
        setAutoscrolls(false);
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        addMouseListener( new MouseListener() {
        	
        	
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		

        	}
        	@Override
        	public void mousePressed(MouseEvent e) {
        		
        	}
        	@Override
        	public void mouseReleased(MouseEvent e) {
        		
        	}
        	@Override
        	public void mouseEntered(MouseEvent e) {
        		
        	}
        	@Override
        	public void mouseExited(MouseEvent e) {
        		
        	}
        });
        
}

	/**
	 * Stores the model before installing it, so createRowSorter and the listeners added here see
	 * the same model.
	 */
	public void setModel(final SortableProcessTableModel model) {

		this.tabWrap = model;
		super.setModel( model );


		TableColumnModel columnModel = getColumnModel();
		
		setPreferredScrollableViewportSize( new Dimension(20000, 10000 ));
		// Widths below are fixed only when more than two columns exist; the code then reads
		// columns 0 through 5, so the model must supply at least six in that case.
		if (columnModel.getColumnCount() > 2 ) {
			// Example: column 0 is pinned at 60, column 1 may range from 50 to 100, columns 2 and
			// 3 are pinned at 50.
			int rl = 50;
			columnModel.getColumn(0).setPreferredWidth( rl + 10);
			columnModel.getColumn(0).setMinWidth( rl + 10);
			columnModel.getColumn(0).setMaxWidth( rl + 10);
			
			columnModel.getColumn(1).setPreferredWidth( rl + 5);
			columnModel.getColumn(1).setMinWidth( rl);
			columnModel.getColumn(1).setMaxWidth( 2*rl );
			
			columnModel.getColumn(2).setPreferredWidth( rl);
			columnModel.getColumn(2).setMinWidth( rl);
			columnModel.getColumn(2).setMaxWidth( rl);
			
			columnModel.getColumn(3).setPreferredWidth( rl );
			columnModel.getColumn(3).setMinWidth( rl);
			columnModel.getColumn(3).setMaxWidth( rl );
			
			
			columnModel.getColumn(4).setPreferredWidth( 260 );
			columnModel.getColumn(4).setMinWidth( 130 );
			
			columnModel.getColumn(5).setPreferredWidth( 260 );
			columnModel.getColumn(5).setMinWidth( 130 );
			
			// One renderer instance is shared by every column.
			ProcessCellRenderer renderer = new ProcessCellRenderer();
			for (int i = 0; i < columnModel.getColumnCount(); i++) 
				columnModel.getColumn(i).setCellRenderer(renderer);
		}	

		setRowSorter(createRowSorter() );
		// Applies the initial sort on column 3, which per the toggle rule starts descending and
		// sets tabBar to 3.
		getRowSorter().toggleSortOrder(3);
		
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int c = columnAtPoint(e.getPoint());
				String clm = getColumnName( c );
				
				System.out.println("Column index selected " + c + " " + clm + "$$" + leftPanel );
				
				ProcessListPanel activeHeader = App.getInstance().getMainWindow().getMonitorPanel().getHeaderPanel();
				ProcessListRow  header = activeHeader.getHeadRow();

				
				if ( c == 2  ) {
					if (leftPanel != 2) {
						header.setSortHeader( ProcessSort.MEMORY );
					}
				}
				else if (c == 3 ) {
					if (leftPanel != 3) {
						header.setSortHeader( ProcessSort.CPU );
					}
				}
			}
		});
		
		final JTableHeader tableHeader = getTableHeader();
		if (Platform.isHeaderClickable()) {
			
			tableHeader.addMouseListener( new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e)
				{
					int column = tableHeader.columnAtPoint(e.getPoint());
					// The sorter works in model indices, so the view column under the pointer is
					// converted before toggling.
					column = convertColumnIndexToModel(column);
					getRowSorter().toggleSortOrder(column);
				}
				@Override
				public void mouseClicked(MouseEvent e) {}
				@Override
				public void mouseEntered(MouseEvent arg0) {}
				@Override
				public void mouseExited(MouseEvent arg0) {}
				@Override
				public void mousePressed(MouseEvent arg0) {}
			});
		}		
	}

	@SuppressWarnings("serial")
	protected TableRowSorter<SortableProcessTableModel> createRowSorter() {
		SortableProcessTableModel tableModel = (SortableProcessTableModel) getModel();
		
		TableRowSorter<SortableProcessTableModel> rowSorter = new TableRowSorter<SortableProcessTableModel>(tableModel) {

			private RowSorter.SortKey flipSortKey(SortKey key) {
				if (key.getSortOrder()==SortOrder.ASCENDING) {
					return new SortKey(key.getColumn(),  SortOrder.DESCENDING);
				}
				return new SortKey(key.getColumn(),  SortOrder.ASCENDING);				
			}   
			// Replaces the default toggle. A new or non-primary column is moved to the front with
			// its own start order, and only the current primary key flips direction.
			@Override
			public void toggleSortOrder(int column) {

				// Keeps the previous and current sort columns; the header listener compares
				// against leftPanel to skip resetting the sort header when the same column is
				// clicked again.
				leftPanel = tabBar;
				tabBar = column;

				SortOrder order = SortOrder.ASCENDING;
				// Columns 2 and 3 start descending on first sort; every other column starts
				// ascending.
				if (column == 2 || column == 3 ) {
					order = SortOrder.DESCENDING;
				}
				
				if (column >= 0 && column < getModelWrapper().getColumnCount()) {
					if (isSortable(column)) {
						List<SortKey> keys = new ArrayList<RowSorter.SortKey>(getSortKeys());
						int i, n = keys.size();
						for (i = n - 1; i >= 0; i--) {
							if (keys.get(i).getColumn() == column) {
								break;
							}
						}

						// i is -1 when the column has no key yet, 0 when it is already the primary
						// key, otherwise its position among secondary keys.
						if (i == -1) {
							RowSorter.SortKey sortKey = new SortKey(column,  order );
							keys.add(0, sortKey);
						} else if (i == 0) {
							keys.set(0, flipSortKey(keys.get(0)));
						} else {
							keys.remove(i);
							keys.add(0, new SortKey(column, order ));
						}
						// Trims the list so it never holds more keys than the sorter allows,
						// dropping the oldest ones at the tail.
						if (keys.size() > getMaxSortKeys()) {
							keys = keys.subList(0, getMaxSortKeys());
						}
						setSortKeys(keys);
					}
				} else {
					throw new IndexOutOfBoundsException(
							"column beyond range of TableModel");
				}
			}
		};

		// Each column gets its own comparator keyed by the column id from the model, so
		// comparisons dispatch on the id rather than on the view position; reordering model
		// columns keeps the sorting rules tied to their ids.
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			String columnId = tableModel.getColumnId(i);
			Comparator<ProcessRow> comp = new Comparator() {

				final Comparator collator = Collator.getInstance( Locale.CHINA );
				final NumberComparator intComparator = new NumberComparator();
				final RateComparator rateComparator = new RateComparator();

				String columnName = columnId;

				public int compareEntries( ProcessRow a, ProcessRow b ) {

					// Command and name columns both compare labels with a collator, so ordering
					// follows locale rules rather than raw character codes.
					if (columnName.equals(SortableProcessTableModel.COMMAND_COLUMN) || columnName.equals(SortableProcessTableModel.NAME_COLUMN)) {
						return collator.compare( a.getLabel(), b.getLabel() );
					}
					if (columnName.equals(SortableProcessTableModel.USER_COLUMN)) {
						return collator.compare( a.getName(), b.getName() );
					}

					if (columnName.equals(SortableProcessTableModel.PID_COLUMN)) {
						return rateComparator.compare( a.getPid(), b.getPid() );
					}

					if (columnName.equals(SortableProcessTableModel.MEMORY_COLUMN)) {
						return rateComparator.compare( a.getSize(), b.getSize() );
					}
					if (columnName.equals(SortableProcessTableModel.CPU_COLUMN)) {
						return rateComparator.compare( a.getRate(), b.getRate() );
					}
					// A missing row or a null path compares as an empty string, so such rows
					// group together instead of throwing.
					if (columnName.equals(SortableProcessTableModel.LOCATION_COLUMN)) {
						String patha = "";
						if (a != null && a.getPath() != null)
							patha = a.getPath();

						String pathb = "";
						if (b != null && b.getPath() != null)
							pathb = b.getPath();

						return collator.compare( patha, pathb );
					}						
					else {
						// Any column id not listed returns 1 for every pair, which gives no
						// consistent order for that column.
						return 1;
					}
				}
				@SuppressWarnings("unchecked")
				@Override
				public int compare(Object o, Object o1) {
					return compareEntries((ProcessRow) o, (ProcessRow) o1);					
				}

			}; 

			// comp is always assigned a new object just above, so this branch never runs and every
			// column stays sortable.
			if( comp == null ) {
				rowSorter.setSortable( i, false );
			} 
			else {
				rowSorter.setComparator( i, comp );
			}
		}

		return rowSorter;
	}
	public int getTabBar() {
		return tabBar;
	}
	public void setTabBar(int currentSortColumn) {
		this.tabBar = currentSortColumn;
	}




}
