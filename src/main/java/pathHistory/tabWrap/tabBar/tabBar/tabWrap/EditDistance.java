package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * An edit-cost measure between two sequences.
 */
public abstract class EditDistance {

    public abstract double minCost(Sequence<? extends SequenceElement> source,
            Sequence<? extends SequenceElement> target);
}
