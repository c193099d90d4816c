/*
 * Stand-in for the molecule importer of the original chemistry toolkit, read through CDK: an MDL
 * molfile or SDF, or SMILES one molecule a line (a name may follow after white space).
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.IChemObjectReader.Mode;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter {

    private static final Pattern MOL_END = Pattern.compile("(?m)^M  END");

    private final boolean molfile;
    private final Iterator<String> records;

    public MolImporter(InputStream in) throws IOException {
        this(in, null);
    }

    /** @param format smiles, mol or sdf; null: recognised from the content */
    public MolImporter(InputStream in, String format) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (format == null) {
            molfile = MOL_END.matcher(text).find();
        } else if (format.equalsIgnoreCase("smiles")) {
            molfile = false;
        } else if (format.equalsIgnoreCase("mol") || format.equalsIgnoreCase("sdf")) {
            molfile = true;
        } else {
            throw new IOException("Unknown molecule format: " + format);
        }
        records = Arrays.stream(text.split(molfile ? "(?m)^\\$\\$\\$\\$.*\\R?" : "\\R"))
                .filter(record -> !record.isBlank()).iterator();
    }

    /** @return the next molecule, null at the end */
    public Molecule read() throws IOException {
        Molecule mol = new Molecule();
        return read(mol) ? mol : null;
    }

    /** Puts the next molecule into the target. @return false at the end */
    public boolean read(Molecule target) throws IOException {
        if (!records.hasNext()) {
            return false;
        }
        String record = records.next();
        IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();
        try {
            if (molfile) {
                new MDLV2000Reader(new StringReader(record), Mode.STRICT).read(container);
            } else {
                String[] smilesAndName = record.strip().split("\\s+", 2);
                container = new SmilesParser(container.getBuilder()).parseSmiles(smilesAndName[0]);
                if (smilesAndName.length > 1) {
                    container.setTitle(smilesAndName[1]);
                }
            }
        } catch (CDKException e) {
            throw new IOException("Cannot read molecule: " + record.strip().split("\\R", 2)[0], e);
        }
        target.setContainer(container);
        return true;
    }
}
