package beldetia.util.expression;

import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * What changes from one evaluation to the next: the input molecule, the results of earlier
 * expressions by ID, and the current atom.
 */
public class DynamicContext {

    private Molecule inputMolecule = null;
    private final Map<String, Object> variables = new HashMap<>();
    /** -1 when none */
    private int atomIndex = -1;

    public Molecule getInputMolecule() {
        return inputMolecule;
    }

    public void setInputMolecule(Molecule inputMolecule) {
        this.inputMolecule = inputMolecule;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void addVariable(String id, Object value) {
        variables.put(id, value);
    }

    public int getAtomIndex() {
        return atomIndex;
    }

    public void setAtomIndex(int atomIndex) {
        this.atomIndex = atomIndex;
    }
}
