/*
 * Checks BlockEditDistance's minimum cost between two sequences built from strings, and what its
 * main method prints.
 */
package pathHistory.tabWrap.tabBar.tabBar.tabWrap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BlockEditDistanceTest {

    private static double cost(String a, String b) {
        return new BlockEditDistance().minCost(Sequence.of(a), Sequence.of(b));
    }

    @Test
    void mainPrintsTheEditCostOfItsStrings() {
        java.io.PrintStream old = System.out;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(out, true));
        try {
            BlockEditDistance.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // The output is trimmed before comparing, so the trailing line break doesn't matter.
        assertEquals("4.0", out.toString().trim());
    }

    @Test
    void editCosts() {
        assertEquals(0, cost("abc", "abc"));
        assertEquals(0, cost("", ""));
        assertEquals(3, cost("", "abc"));
        assertEquals(3, cost("abc", ""));
        // Removing a and d costs 2, one per removed character, as the empty-string cases also
        // show.
        assertEquals(2, cost("abcd", "bc"));
        assertEquals(1, cost("abc", "axc"));
    }
}
