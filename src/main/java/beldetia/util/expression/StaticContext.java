/*
 * Holds the set-up that every expression sharing this context reads: ChemExpression.compile copies
 * its functions and constants into JEP, and ChemFunction subclasses read the plugins, context
 * molecules and search settings through it.
 */
package beldetia.util.expression;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.struc.Molecule;
import beldetia.util.SearchAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the evaluator sets up once: search settings, functions, plugins, constants and the context
 * molecules.
 */
public class StaticContext {

    private boolean verbose = false;
    private SearchAttributes searchAttributes = null;
    /**
     * Insertion order is the order in which compile registers functions with JEP; adding an id
     * twice replaces the earlier function.
     */
    private final Map<String, PostfixMathCommandI> functions = new LinkedHashMap<>();
    private final Map<String, CalculatorPlugin> plugins = new LinkedHashMap<>();
    /** A Molecule, or an array of them, by id. */
    private final Map<String, Object> constants = new LinkedHashMap<>();
    private Molecule[] mols = null;

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public SearchAttributes getSearchAttributes() {
        return searchAttributes;
    }

    public void setSearchAttributes(SearchAttributes searchAttributes) {
        this.searchAttributes = searchAttributes;
    }

    /**
     * Returns the live map, which compile and initEvaluation iterate, so a function added after an
     * expression is compiled is unknown to that expression's parser.
     */
    public Map<String, PostfixMathCommandI> getFunctions() {
        return functions;
    }

    public void addFunction(String id, PostfixMathCommandI function) {
        functions.put(id, function);
    }

    public CalculatorPlugin getPlugin(String id) {
        return plugins.get(id);
    }

    public void addPlugin(String id, CalculatorPlugin plugin) {
        plugins.put(id, plugin);
    }

    public Map<String, Object> getConstants() {
        return constants;
    }

    /**
     * Constants are likewise copied at compile time; one added later does not reach an already
     * compiled expression.
     */
    public void addConstant(String id, Object value) {
        constants.put(id, value);
    }

    public Molecule[] getMols() {
        return mols;
    }

    public void setMols(Molecule[] mols) {
        this.mols = mols;
    }
}
