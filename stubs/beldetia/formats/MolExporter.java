/*
 * Stand-in for the molecule exporter of the original chemistry toolkit, written through CDK.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StringWriter;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.io.SDFWriter;

public class MolExporter {

    /** @param format sdf: the molfile, then each property as an SDF tag, then $$$$ */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (!"sdf".equalsIgnoreCase(format)) {
            throw new IOException("Unsupported export format: " + format);
        }
        StringWriter out = new StringWriter();
        try (SDFWriter writer = new SDFWriter(out)) {
            writer.write(mol.getContainer());
        } catch (CDKException e) {
            throw new IOException(e);
        }
        return out.toString();
    }
}
