package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * Gives the two sequences that an edit-cost measure compares, source first.
 */
public class TabSplitter {

    public static Object[] split(TabContent<? extends RemoteFilePanel> source,
            TabContent<? extends RemoteFilePanel> target) {
        return new Object[] { source, target };
    }
}
