/*
 * Checks that each section of an XML config reaches the static context, and that bad configs fail
 * with ParseException, or with IOException for a Mol lacking a structure.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.nfunk.jep.ParseException;
import beldetia.util.SearchAttributes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configurator and MolEvaluator, as the program joins them. */
class MolEvaluatorXmlConfiguratorTest {

    /**
     * Calls init then setFunctions, the order the program uses, before the static context is read.
     */
    private static MolEvaluator evaluator(String xml) throws Exception {
        MolEvaluator me = new MolEvaluator();
        me.init(MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(new ByteArrayInputStream(xml.getBytes())));
        me.setFunctions();
        return me;
    }

    @Test
    void allSectionsReachTheStaticContext(@TempDir Path dir) throws Exception {
        File cfg = Files.writeString(dir.resolve("cfg.xml"), UserClasses.CONFIG).toFile();
        // Written next to cfg.xml, where the config's relative Structure path is looked up.
        Files.writeString(dir.resolve("ring.smi"), "c1ccccc1\n");
        MolEvaluator me = new MolEvaluator();
        me.init(MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(cfg));
        me.setFunctions();
        SearchAttributes search = me.getStaticContext().getSearchAttributes();
        assertTrue(search.isStereoSearch());
        // The value marked arrives as code 1.
        assertEquals(1, search.getDoubleBondStereoMatchingMode());
        // limit() reads its Param, then the plugin's; ring is read beside the config, ethanol is inline SMILES.
        GeneralExpression expression = new GeneralExpression(me.getStaticContext());
        expression.compile("limit() + atoms(ring) + atoms(ethanol)");
        // 3 from the plugin, 6 benzene atoms and 3 ethanol atoms give 12.
        assertEquals(12.0, expression.evaluate());
    }

    @Test
    void doubleBondModesMapToTheirCodes() throws Exception {
        // Position in this array equals the expected code, and the mixed letter case shows the
        // mode name is matched without regard to case.
        String[] modes = {"all", "MARKED", "none"};
        for (int code = 0; code < modes.length; code++) {
            MolEvaluator me = evaluator("<E><Search DoubleBondStereoMatchingMode='" + modes[code] + "'/></E>");
            assertEquals(code, me.getStaticContext().getSearchAttributes().getDoubleBondStereoMatchingMode());
        }
    }

    @Test
    void errors() {
        String atoms = "beldetia.util.expression.UserClasses$Atoms";
        String plugin = "beldetia.util.expression.UserClasses$LimitPlugin";
        // Each config lacks something required or names something unusable: a Function without
        // Class or ID, a class that is not a function, a Param without Value, a Plugin without ID,
        // a Plugin naming a JAR, a class that is not a plugin, unfinished XML, and a DOCTYPE.
        for (String xml : new String[] {
                "<E><Functions><Function ID='a'/></Functions></E>",
                "<E><Functions><Function Class='" + atoms + "'/></Functions></E>",
                "<E><Functions><Function ID='a' Class='java.lang.String'/></Functions></E>",
                "<E><Functions><Function ID='a' Class='" + atoms + "'><Param Name='p'/></Function></Functions></E>",
                "<E><Plugins><Plugin Class='" + plugin + "'/></Plugins></E>",
                "<E><Plugins><Plugin ID='p' JAR='p.jar' Class='" + plugin + "'/></Plugins></E>",
                "<E><Plugins><Plugin ID='p' Class='java.lang.String'/></Plugins></E>",
                "<E><Mols>",
                "<!DOCTYPE E [<!ENTITY x SYSTEM 'file:///etc/hostname'>]><E>&x;</E>"}) {
            assertThrows(ParseException.class, () -> evaluator(xml), xml);
        }
        // A Mol with no Structure fails while reading molecules, with IOException instead.
        assertThrows(IOException.class, () -> evaluator("<E><Mols><Mol ID='m'/></Mols></E>"));
    }
}
