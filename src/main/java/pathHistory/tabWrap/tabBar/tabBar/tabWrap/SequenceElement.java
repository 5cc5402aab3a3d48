package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * One element of a sequence, with the costs of inserting, deleting and substituting it.
 */
public interface SequenceElement {

    /** Cost of inserting this element of the target. */
    double leftCost();

    /** Cost of deleting this element of the source. */
    double rightCost();

    /** Cost of replacing this element by the other. */
    double costTo(SequenceElement other);
}
