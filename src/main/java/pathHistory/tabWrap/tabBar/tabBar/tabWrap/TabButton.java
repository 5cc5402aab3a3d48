package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * An edit-cost measure between two sequences.
 */
public abstract class TabButton {

    public abstract double minCost(TabContent<? extends RemoteFilePanel> source,
            TabContent<? extends RemoteFilePanel> target);
}
