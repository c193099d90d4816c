package beldetia.util.expression;

import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on one atom: the value is the list of the atom indices (from 0) of the input
 * molecule where it holds.
 */
public class AtomSetExpression extends ChemExpression {

    public AtomSetExpression(StaticContext staticContext) {
        super(staticContext);
    }

    @Override
    public String getResultType() {
        return "List";
    }

    @Override
    public Object evaluate() throws ParseException {
        List<Integer> atoms = new ArrayList<>();
        initEvaluation();
        Molecule mol = dynamicContext == null ? null : dynamicContext.getInputMolecule();
        for (int i = 0; mol != null && i < mol.getAtomCount(); i++) {
            dynamicContext.setAtomIndex(i);
            if (toBoolean(evaluateExpression())) {
                atoms.add(i);
            }
        }
        if (dynamicContext != null) {
            dynamicContext.setAtomIndex(-1);
        }
        return atoms;
    }

    /** @return the atom set is not empty */
    @Override
    public boolean evaluate_boolean() throws ParseException {
        return !((List<?>) evaluate()).isEmpty();
    }
}
