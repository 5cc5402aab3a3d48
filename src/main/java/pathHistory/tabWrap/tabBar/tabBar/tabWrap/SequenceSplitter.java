package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * Gives the two sequences that an edit-cost measure compares, source first.
 */
public class SequenceSplitter {

    public static Object[] split(Sequence<? extends SequenceElement> source,
            Sequence<? extends SequenceElement> target) {
        return new Object[] { source, target };
    }
}
