package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

/**
 * Computes a minimum edit cost between two sequences by splitting both into aligned ranges and
 * memoising every range pair in a four-dimensional table.
 */
public class BlockEditDistance extends EditDistance {
    private double unitCost = 1;
    private Sequence<? extends SequenceElement> seq1;
    private Sequence<? extends SequenceElement> seq2;
    /** memo[x1][x2][y1][y2] */
    private double[][][][] memo;

    @Override
    public double minCost(Sequence<? extends SequenceElement> source,
            Sequence<? extends SequenceElement> target) {
        Object[] array =
                SequenceSplitter.split(source, target);
        seq1 = (Sequence<SequenceElement>) array[0];
        seq2 = (Sequence<SequenceElement>) array[1];
        // Each dimension has size()+1 slots, so an empty range such as (i1, i1-1) can still be
        // indexed when i1 equals size().
        memo = new double[seq1.size() + 1][seq1.size() + 1][seq2.size() + 1][seq2.size() + 1];
        for (int i = 0; i <= seq1.size(); ++i) {
            for (int r = 0; r <= seq1.size(); ++r) {
                for (int j = 0; j <= seq2.size(); ++j) {
                    for (int c = 0; c <= seq2.size(); ++c) {
                        // Double.MAX_VALUE marks an entry that has not been computed yet; a real
                        // cost of exactly that value would be recomputed each time.
                        memo[i][r][j][c] = Double.MAX_VALUE;
                    }
                }
            }
        }
        // An empty sequence gives the range (0, -1), which the memo table skips.
        return minCostRange(0, seq1.size() - 1, 0, seq2.size() - 1);
    }

    private double minCostRange(int i1, int im, int j1, int jn) {
        // Memo lookup: any stored value below the sentinel is final for this range pair.
        if (im >= 0 && jn >= 0 && memo[i1][im][j1][jn] < Double.MAX_VALUE) {
            return memo[i1][im][j1][jn];
        }
        double cost = 0;
        // An empty first range means every element of the second range is paid for with leftCost.
        if (im < i1) {
            // just seq2
            for (int j = j1; j <= jn; ++j) {
                cost += seq2.get(j).leftCost();
            }
        } else if (jn < j1) {
            // just seq1
            for (int i = i1; i <= im; ++i) {
                cost += seq1.get(i).rightCost();
            }
        } else if (im != i1 || jn != j1) {

            // With a single element on one side, that element pairs with its cheapest partner and
            // every other element pays its one-sided cost.
            if (i1 == im) {
                double minSubValue = seq1.get(i1).costTo(seq2.get(j1));
                int minPosJ = j1;
                for (int j = j1 + 1; j <= jn; ++j) {
                    double subValue = seq1.get(i1).costTo(seq2.get(j));
                    if (minSubValue > subValue) {
                        minSubValue = subValue;
                        minPosJ = j;
                    }
                }
                for (int j = j1; j <= jn; ++j) {
                    if (j == minPosJ) {
                        cost += minSubValue;
                    } else {
                        cost += seq2.get(j).leftCost();
                    }
                }
            } else if (j1 == jn) {
                int minPosI = i1;
                double minSubValue = seq1.get(i1).costTo(seq2.get(j1));
                for (int i = i1 + 1; i <= im; ++i) {
                    double subValue = seq1.get(i).costTo(seq2.get(j1));
                    if (minSubValue > subValue) {
                        minSubValue = subValue;
                        minPosI = i;
                    }
                }
                for (int i = i1; i <= im; ++i) {
                    if (i == minPosI) {
                        cost += minSubValue;
                    } else {
                        cost += seq1.get(i).rightCost();
                    }
                }
            } else {
                // Starts from the sentinel so the first candidate always replaces it.
                cost = memo[i1][im][j1][jn];
                // split both ranges into three parts; match them in order, or with the outer parts swapped at unitCost
                cost:
                for (int i = i1; i < im; ++i) {
                    for (int LX = 0; LX <= im -i; ++LX) {
                        for (int j = j1; j < jn; ++j) {
                            for (int LY = 0; LY <= jn -j; ++LY) {
                                double cost1 = minCostRange(i1, i, j1, j)
                                    + minCostRange(i + 1, i + LX, j + 1, j + LY)
                                    + minCostRange(i + LX + 1, im, j + LY + 1, jn);
                                double cost2 = minCostRange(i1, i, j + LY + 1, jn)
                                    + minCostRange(i + 1, i + LX, j + 1, j + LY)
                                    + minCostRange(i + LX + 1, im, j1, j)
                                    + unitCost;
                                cost = Math.min(Math.min(cost1, cost2), cost);
                                // Costs are treated as non-negative, so zero cannot be improved
                                // and the search stops early.
                                if (cost == 0) break cost;
                            }
                        }
                    }
                }
            }
        } else {
            cost = seq1.get(i1).costTo(seq2.get(j1));
        }
        if (im >= 0 && jn >= 0) memo[i1][im][j1][jn] = cost;
        return cost;
    }

    public static void main(String[] argv) {
        EditDistance ed = new BlockEditDistance();
        String s1 = "abcxdef";
        String s2 = "def";
        System.out.println(ed.minCost(Sequence.of(s1), Sequence.of(s2)));
    }
}
