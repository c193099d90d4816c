package beldetia.util.expression;

/**
 * An expression whose value is given as JEP gives it.
 */
public class GeneralExpression extends ChemExpression {

    private String resultType = "Object";

    public GeneralExpression(StaticContext staticContext) {
        super(staticContext);
    }

    @Override
    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }
}
