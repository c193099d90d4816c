/*
 * Runs the command-line evaluator end to end on files in a temporary folder; each test pins the
 * exact printed text, showing how results are separated, how the expression type is chosen and
 * where diagnostics go.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the evaluate command, through MolEvaluatorCli.main. */
class MolEvaluatorCliTest {

    /**
     * One SD record, a carbon bonded to an oxygen, carrying a NAME data field, so atoms() gives 2.
     */
    private static final String SDF = "m1\n  test\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    0.0000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\nM  END\n> <NAME>\nmethanol\n\n$$$$\n";

    @TempDir
    Path dir;
    private String cfg, mols, more, sdf;
    private String err;

    @BeforeEach
    void files() throws IOException {
        // ring.smi sits beside cfg.xml because the config's ring constant names it relative to the
        // config.
        cfg = write("cfg.xml", UserClasses.CONFIG);
        write("ring.smi", "c1ccccc1\n");
        mols = write("mols.smi", "CCO ethanol\nCC(=O)O acetic\n");
        more = write("more.smi", "C\n");
        sdf = write("in.sdf", SDF);
    }

    private String write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name), content).toString();
    }

    /**
     * The streams are restored in finally so a failing run does not leave later tests writing into
     * these buffers.
     */
    private String run(String stdin, String... args) throws Exception {
        PrintStream out = System.out, error = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            System.setIn(new ByteArrayInputStream(stdin.getBytes()));
            MolEvaluatorCli.main(args);
        } finally {
            System.setOut(out);
            System.setErr(error);
            System.setIn(in);
        }
        err = errBytes.toString();
        return outBytes.toString();
    }

    @Test
    void help() throws Exception {
        assertTrue(run("").contains("Usage:"));
        assertTrue(run("", "--help").contains("-S, --sdf-output"));
    }

    @Test
    void generalOverInputFilesInOrder() throws Exception {
        // Files are read in the order given: CCO 3, CC(=O)O 4, then C 1, each result followed by
        // an empty line.
        assertEquals("3.0\n\n4.0\n\n1.0\n\n", run("", "-c", cfg, "-e", "atoms()", "-y", "general", mols, more));
        assertEquals("6.0\n\n8.0\n\n", run("", "-c", cfg, "-e", "2*atoms()", "-y", "general", "--input", mols));
    }

    @Test
    void conditionIsTheDefault() throws Exception {
        // Without -y the expression is a condition; limit() is 3, so 3 > 3 is false and 4 > 3
        // true.
        assertEquals("false\n\ntrue\n\n", run("", "-c", cfg, "-e", "atoms() > limit()", mols));
    }

    @Test
    void atomSet() throws Exception {
        // Atoms index from 0: ethanol's oxygen is atom 2, acetic acid's two oxygens are 2 and 3.
        assertEquals("[2]\n\n[2, 3]\n\n", run("", "-c", cfg, "-e", "elem(\"O\")", "-y", "atomset", mols));
    }

    @Test
    void multipleStopsAtAFalseCondition() throws Exception {
        String xml = "<Multiple><General ID='n' type='Double'>atoms()</General><MolCondition ID='big'>n &gt; 3</MolCondition>"
                + "<AtomSet ID='o'>elem(\"O\")</AtomSet><Multiple><General ID='twice'>2*n</General></Multiple>"
                + "<Expression ID='sum'>twice + n</Expression></Multiple>";
        // Ethanol stops at big, so o and sum are absent; for acetic acid sum is twice (8) plus n
        // (4) = 12, and twice itself is not printed.
        assertEquals("{big=false, n=3.0}\n\n{big=true, sum=12.0, n=4.0, o=[2, 3]}\n\n",
                run("", "-c", cfg, "-e", xml, "-y", "multiple", mols));
    }

    @Test
    void sdfOutputWithTagToStdoutAndFile() throws Exception {
        String out = run("", "-c", cfg, "-e", "atoms()", "-y", "general", "-S", sdf);
        assertTrue(out.contains("M  END\n> <NAME>\nmethanol\n\n> <RESULT>\n2.0\n\n$$$$"), out);
        String file = dir.resolve("out.sdf").toString();
        // -t renames the data field and -o sends the records to the file, leaving standard output
        // empty.
        assertEquals("", run("", "-c", cfg, "-e", "atoms()", "-y", "general", "-S", "-t", "COUNT", "-o", file, sdf));
        assertTrue(Files.readString(Path.of(file)).contains("> <COUNT>\n2.0\n"));
    }

    @Test
    void expressionFromFileOrStandardInput() throws Exception {
        String file = write("expr.txt", "atoms()\n+1\n");
        assertEquals("2.0\n\n", run("", "-c", cfg, "-f", file, "-y", "general", more));
        assertEquals("2.0\n\n", run("atoms()\n+1\n", "-c", cfg, "-y", "general", more));
    }

    @Test
    void contextMolecules() throws Exception {
        // Three context molecules, two from mols.smi and one from more.smi, plus the offset 100
        // give 103; with no input file the result prints once, without the empty line.
        assertEquals("103.0\n", run("", "-c", cfg, "-e", "ctx()", "-y", "general", "-m", mols, more));
    }

    @Test
    void noInputEvaluatesOnceWithoutConfig() throws Exception {
        assertEquals("14.0\n", run("", "-e", "2*(3+4)", "-y", "general"));
    }

    @Test
    void verboseGoesToStandardError() throws Exception {
        // Verbose tracing prints expression = value to standard error, with no prefix since the
        // expression has no ID.
        assertEquals("1.0\n\n", run("", "-c", cfg, "-e", "atoms()", "-y", "general", "-v", more));
        assertEquals("atoms() = 1.0\n", err);
    }

    @Test
    void missingFiles() throws Exception {
        assertEquals("1.0\n\n", run("", "-c", cfg, "-e", "atoms()", "-y", "general", "nope.smi", more));
        assertEquals("nope.smi: not found\n", err);
        // A missing context file is reported on standard output and nothing is evaluated, unlike a
        // missing input file, which is reported on standard error and skipped.
        assertEquals("nope.smi: not found\n", run("", "-c", cfg, "-e", "atoms()", "-y", "general", "-m", "nope.smi", more));
    }
}
