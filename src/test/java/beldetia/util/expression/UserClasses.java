/*
 * Supplies test functions and a plugin that configs load by class name; each function reads the
 * contexts ChemFunction received before evaluation and pushes a double onto JEP's stack.
 */
package beldetia.util.expression;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.struc.Molecule;
import beldetia.util.expression.function.ChemFunction;

import java.util.Stack;

/** A user's functions and plugin, as a config names them. */
public class UserClasses {

    /** atoms(): the input molecule's atom count; atoms(m): a Molecule constant's. */
    public static class Atoms extends ChemFunction {
        public Atoms() {
            // -1 lets JEP accept any number of arguments; run checks curNumberOfParameters to tell
            // atoms() from atoms(m).
            numberOfParameters = -1;
        }

        @Override
        public void run(Stack stack) {
            Molecule mol = curNumberOfParameters == 1 ? (Molecule) stack.pop() : dynamicContext.getInputMolecule();
            stack.push((double) mol.getAtomCount());
        }
    }

    /** elem("O"): 1 when the current atom is that element. */
    public static class Elem extends ChemFunction {
        public Elem() {
            numberOfParameters = 1;
        }

        @Override
        public void run(Stack stack) {
            // The current atom index comes from the dynamic context, which AtomSetExpression sets
            // for each atom in turn.
            String symbol = dynamicContext.getInputMolecule().getContainer().getAtom(dynamicContext.getAtomIndex()).getSymbol();
            // Pushes 1.0 or 0.0, which AtomSetExpression reads as true or false.
            stack.push(symbol.equals(stack.pop()) ? 1.0 : 0.0);
        }
    }

    /** ctx(): the number of context molecules plus the Param offset. */
    public static class Ctx extends ChemFunction {
        @Override
        public void run(Stack stack) {
            // With CONFIG's offset 100 and three context molecules this pushes 103.0.
            stack.push(staticContext.getMols().length + Double.parseDouble(parameters.getProperty("offset")));
        }
    }

    public static class LimitPlugin extends CalculatorPlugin {
        double limit() {
            // Parses the plugin's limit parameter, 3 in CONFIG.
            return Double.parseDouble(parameters.getProperty("limit"));
        }
    }

    /** limit(): the limit of the plugin that the Param plugin names. */
    public static class Limit extends ChemFunction {
        @Override
        public void run(Stack stack) {
            // The Param plugin gives the plugin id, lim in CONFIG, which is looked up in the
            // static context.
            stack.push(((LimitPlugin) staticContext.getPlugin(parameters.getProperty("plugin"))).limit());
        }
    }

    /**
     * Shared by the tests: marked double-bond matching with stereo search, four functions, plugin
     * lim with limit 3, and two Mol constants, one read from ring.smi and one inline SMILES.
     */
    public static final String CONFIG = "<Evaluator>"
            + "<Search StereoSearch='true' DoubleBondStereoMatchingMode='marked'/>"
            + "<Functions>"
            + "<Function ID='atoms' Class='beldetia.util.expression.UserClasses$Atoms'/>"
            + "<Function ID='elem' Class='beldetia.util.expression.UserClasses$Elem'/>"
            + "<Function ID='ctx' Class='beldetia.util.expression.UserClasses$Ctx'><Param Name='offset' Value='100'/></Function>"
            + "<Function ID='limit' Class='beldetia.util.expression.UserClasses$Limit'><Param Name='plugin' Value='lim'/></Function>"
            + "</Functions>"
            + "<Plugins><Plugin ID='lim' Class='beldetia.util.expression.UserClasses$LimitPlugin'><Param Name='limit' Value='3'/></Plugin></Plugins>"
            + "<Mols><Mol ID='ring' Structure='ring.smi'/><Mol ID='ethanol' Structure='CCO'/></Mols>"
            + "</Evaluator>";
}
