/*
 * Drives the expression classes against a static context holding one function, atoms(), and input
 * molecules read from SMILES.
 */
package beldetia.util.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.nfunk.jep.ParseException;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ChemExpressionTest {

    /**
     * Builds the context through MolEvaluator the way the program does, so atoms() is registered
     * and compiled expressions can call it.
     */
    private static StaticContext context() throws Exception {
        MolEvaluator me = new MolEvaluator();
        me.init(MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(new ByteArrayInputStream(
                "<E><Functions><Function ID='atoms' Class='beldetia.util.expression.UserClasses$Atoms'/></Functions></E>".getBytes())));
        me.setFunctions();
        return me.getStaticContext();
    }

    private static DynamicContext input(String smiles) throws Exception {
        DynamicContext dynamicContext = new DynamicContext();
        dynamicContext.setInputMolecule(new MolImporter(new ByteArrayInputStream(smiles.getBytes())).read());
        return dynamicContext;
    }

    @Test
    void conditionsOfMultipleAndAtomSet() throws Exception {
        MultipleExpression multiple = new MultipleExpression(context());
        // CCO has three atoms, so atoms() > 2 holds; C has one, so the Multiple evaluates false.
        multiple.compile("<Multiple><MolCondition>atoms() &gt; 2</MolCondition><General ID='n'>atoms()</General></Multiple>");
        multiple.setDynamicContext(input("CCO"));
        assertTrue(multiple.evaluate_boolean());
        multiple.setDynamicContext(input("C"));
        assertFalse(multiple.evaluate_boolean());
        AtomSetExpression atomSet = new AtomSetExpression(context());
        // The constant 0 fails for every atom, so the atom list is empty and evaluate_boolean
        // returns false.
        atomSet.compile("0");
        atomSet.setDynamicContext(input("CCO"));
        assertFalse(atomSet.evaluate_boolean());
    }

    @Test
    void onlyATopLevelExpressionClearsEarlierResults() throws Exception {
        GeneralExpression expression = new GeneralExpression(context());
        expression.compile("n + 1");
        DynamicContext dynamicContext = input("C");
        dynamicContext.addVariable("n", 1.0);
        expression.setDynamicContext(dynamicContext);
        // Not top-level, the evaluation keeps n = 1.0 and returns 2.0; once top-level it clears n
        // first and JEP fails on the unset variable.
        expression.setTop(false);
        assertEquals(2.0, expression.evaluate());
        expression.setTop(true);
        assertThrows(ParseException.class, expression::evaluate);
    }

    @Test
    void errors() throws Exception {
        // A dangling operator fails at compile, not at evaluation.
        assertThrows(ParseException.class, () -> new GeneralExpression(context()).compile("1 +"));
        GeneralExpression unset = new GeneralExpression(context());
        // With no dynamic context x is given no value, and JEP's message names the unset variable.
        unset.compile("x * 2");
        ParseException e = assertThrows(ParseException.class, unset::evaluate);
        assertTrue(e.getMessage().contains("variable not set"), e.getMessage());
        MolConditionExpression condition = new MolConditionExpression(context());
        // A string is neither Boolean nor number, so the condition throws.
        condition.compile("\"text\"");
        assertThrows(ParseException.class, condition::evaluate);
    }
}
