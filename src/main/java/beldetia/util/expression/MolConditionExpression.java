/*
 * Evaluates an expression as a yes-or-no test and reports Boolean as its result type.
 */
package beldetia.util.expression;

import beldetia.nfunk.jep.ParseException;

/**
 * A condition on the input molecule.
 */
public class MolConditionExpression extends ChemExpression {

    public MolConditionExpression(StaticContext staticContext) {
        super(staticContext);
    }

    @Override
    public String getResultType() {
        return "Boolean";
    }

    @Override
    public Object evaluate() throws ParseException {
        // Numbers count as true unless 0; any other value throws ParseException.
        return toBoolean(super.evaluate());
    }
}
