/*
 * Checks option look-ups in the order the command-line front end makes them, ending with the
 * input-file look-up that gathers the leftover words.
 */
package beldetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CLQTest {

    @Test
    void readsOptionsAsMolEvaluatorCliLooksThemUp() {
        CLQ clq = new CLQ(new String[] {"a.smi", "-e", "-1", "-m", "x.mol", "y.mol", "-v", "b.smi"}, null);
        assertNull(clq.lookup("-h", "--help", "", 1, false, false));
        // With a count of 2 the word after -e is taken whatever it starts with, so -1 becomes the
        // value.
        assertEquals("-1", clq.lookup("-e", "--expression", "", 2, false, false).getString());
        assertNotNull(clq.lookup("-v", "--verbose", "", 1, false, false));
        // The open-ended look-up stops at -v, giving x.mol and y.mol.
        CLQ.Parameter mols = clq.lookup("-m", "--mol", "", false, false);
        assertEquals(2, mols.size());
        assertEquals("y.mol", mols.getString(1));
        CLQ.Parameter input = clq.lookup("", "--input", "", false, false);
        assertEquals(2, input.size());
        assertEquals("a.smi", input.getString(0));
        assertEquals("b.smi", input.getString(1));
        CLQ noInput = new CLQ(new String[] {"-e", "1"}, null);
        noInput.lookup("-e", "--expression", "", 2, false, false);
        // Nothing is left after -e 1, so the input look-up yields null.
        assertNull(noInput.lookup("", "--input", "", false, false));
    }
}
