package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

import java.util.ArrayList;

/**
 * A sequence of elements whose edit cost is measured.
 */
public class Sequence<T extends SequenceElement> extends ArrayList<T> {

    /** The characters of a string, each costing 1 to insert, delete or replace by another. */
    public static Sequence<Letter> of(String text) {
        Sequence<Letter> content = new Sequence<>();
        for (char c : text.toCharArray()) {
            content.add(new Letter(c));
        }
        return content;
    }

    static class Letter implements SequenceElement {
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

        public double costTo(SequenceElement other) {
            return ((Letter) other).value == value ? 0 : 1;
        }
    }
}
