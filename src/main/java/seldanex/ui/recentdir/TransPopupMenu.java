/*
 * Builds a two-item context menu whose handlers forward to the panel given to the constructor, so
 * the menu holds no task or selection state and each action applies to whatever the panel
 * currently has selected.
 */
package seldanex.ui.recentdir;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TransPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 7200264836547057361L;

    TransTable table;
    TransTableModel model;
    TransPanel transPanel;

    TransPopupMenu(TransPanel transePanel, TransTable table,
            TransTableModel model) {
        this.transPanel = transePanel;
        this.table = table;
        this.model = model;
        // Items are added last so the menu is complete as soon as it is constructed.
        addItems();
    }

    private void addItems() {
        JMenuItem retryItem = new JMenuItem("重试");
        // Listeners read transPanel when clicked, not when created.
        retryItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                transPanel.cancelSelectedTasks();
            }
        });
        add(retryItem);

        JMenuItem removeItem = new JMenuItem("删除");
        removeItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                transPanel.removeSelectedTasks();
            }
        });
        add(removeItem);
    }



}
