package beldetia.util.expression;

import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.util.expression.function.ChemFunction;

import java.util.Map;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.Variable;

/**
 * An expression compiled with JEP against the functions and constants of a static context. Names
 * that are neither are bound at evaluation to the variables of the dynamic context.
 */
public abstract class ChemExpression {

    protected StaticContext staticContext;
    protected DynamicContext dynamicContext = null;
    private String id = null;
    private boolean top = true;
    private String expression;
    private JEP jep;
    private Node node;

    public ChemExpression() {
        this(new StaticContext());
    }

    public ChemExpression(StaticContext staticContext) {
        this.staticContext = staticContext;
    }

    /** @return the name of the type that evaluate returns */
    public abstract String getResultType();

    /** @throws ParseException if a syntax error is found. */
    public void compile(String expression) throws ParseException {
        this.expression = expression;
        jep = new JEP();
        jep.addStandardFunctions();
        jep.addStandardConstants();
        jep.setAllowUndeclared(true);
        staticContext.getFunctions().forEach(jep::addFunction);
        staticContext.getConstants().forEach(jep::addConstant);
        try {
            node = jep.parse(expression);
        } catch (org.nfunk.jep.ParseException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    public Object evaluate() throws ParseException {
        initEvaluation();
        return evaluateExpression();
    }

    /** Evaluates the compiled expression once, with the dynamic context's variables as they are. */
    protected Object evaluateExpression() throws ParseException {
        Map<String, Object> variables = dynamicContext == null ? Map.of() : dynamicContext.getVariables();
        for (Object variable : jep.getSymbolTable().values()) {
            ((Variable) variable).setValue(variables.get(((Variable) variable).getName()));
        }
        Object value;
        try {
            value = jep.evaluate(node);
        } catch (org.nfunk.jep.ParseException e) {
            throw new ParseException(e.getMessage(), e);
        }
        if (staticContext.isVerbose()) {
            System.err.println((id == null ? "" : id + ": ") + expression + " = " + value);
        }
        return value;
    }

    /** @return the value as a condition: a Boolean, or a number that is not 0 */
    public boolean evaluate_boolean() throws ParseException {
        return toBoolean(evaluate());
    }

    protected boolean toBoolean(Object value) throws ParseException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        throw new ParseException("Not a condition: " + expression + " = " + value);
    }

    /**
     * A top-level expression clears the variables that the previous evaluation left. Then every
     * ChemFunction gets the contexts.
     */
    protected void initEvaluation() {
        if (top && dynamicContext != null) {
            dynamicContext.getVariables().clear();
        }
        for (PostfixMathCommandI function : staticContext.getFunctions().values()) {
            if (function instanceof ChemFunction) {
                ((ChemFunction) function).setContexts(staticContext, dynamicContext);
            }
        }
    }

    public void setDynamicContext(DynamicContext dynamicContext) {
        this.dynamicContext = dynamicContext;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
