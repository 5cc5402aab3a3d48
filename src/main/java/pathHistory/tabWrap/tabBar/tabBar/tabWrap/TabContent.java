package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

import java.util.ArrayList;

/**
 * A sequence of elements whose edit cost is measured.
 */
public class TabContent<T extends RemoteFilePanel> extends ArrayList<T> {

    /** The characters of a string, each costing 1 to insert, delete or replace by another. */
    public static TabContent<Letter> of(String text) {
        TabContent<Letter> content = new TabContent<>();
        for (char c : text.toCharArray()) {
            content.add(new Letter(c));
        }
        return content;
    }

    static class Letter implements RemoteFilePanel {
        private final char value;

        Letter(char value) {
            this.value = value;
        }

        public double leftCost() {
            return 1;
        }

        public double rightCost() {
            return 1;
        }

        public double costTo(RemoteFilePanel other) {
            return ((Letter) other).value == value ? 0 : 1;
        }
    }
}
