package beldetia.util.expression.function;

import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.util.expression.DynamicContext;
import beldetia.util.expression.StaticContext;

import java.util.Properties;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Base of the functions that a config names. Before each evaluation it gets the contexts, from which
 * a subclass reads the input molecule, the current atom, the plugins, the constants, the context
 * molecules and the search attributes.
 */
public abstract class ChemFunction extends PostfixMathCommand implements PostfixMathCommandI {

    /** The config's Param values. */
    protected Properties parameters = new Properties();
    protected StaticContext staticContext = null;
    protected DynamicContext dynamicContext = null;

    public ChemFunction() {
    }

    public void setParameters(Properties parameters) {
        this.parameters = parameters;
    }

    public void setContexts(StaticContext staticContext, DynamicContext dynamicContext) {
        this.staticContext = staticContext;
        this.dynamicContext = dynamicContext;
    }
}
