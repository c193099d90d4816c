package beldetia.util.expression;

import beldetia.nfunk.jep.ParseException;
import beldetia.util.SafeXmlReading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Class for evaluating multiple expressions.
 */
public class MultipleExpression extends ChemExpression {
    /**
     * Child expressions run in document order and share one dynamic context, so a later expression
     * can use the results of earlier ones by ID.
     */
    private ChemExpression[] expressions = null;
    /**
     * Set false when a MolCondition fails. evaluate_boolean reports this flag.
     */
    private boolean success = true;

    /**
     * Constructs a MultipleExpression.
     */
    public MultipleExpression() {}

    /**
     * Constructs a MultipleExpression with a static context object.
     */
    public MultipleExpression(StaticContext staticContext) {
        super(staticContext);
    }

    @Override
    public String getResultType() {
        return "HashMap";
    }

    /**
     * Compiles the expressions from an xml element.
     * (<code>Multiple</code>, <code>MolCondition</code>, <code>AtomSet</code>, <code>Expression</code> and
     * <code>General</code> nodes).
     * @throws ParseException if a syntax error is found.
     */
    public void compile(Element root) throws ParseException {
        expressions = createExpressions(root);
    }

    /**
     * Compiles the expressions from an xml string.
     * (<code>Multiple</code>, <code>MolCondition</code>, <code>AtomSet</code>, <code>Expression</code> and
     * <code>General</code> nodes).
     * @throws ParseException if a syntax error is found.
     */
    @Override
    public void compile(String expression) throws ParseException {
        expressions = createExpressions(expression);
    }

    /**
     * @return a HashMap of the evaluation results, keyed by expression ID.
     */
    @Override
    public Object evaluate() throws ParseException {
        initEvaluation();

        // Reset on every run so that a failure in an earlier evaluation does not carry over.
        success = true;

        // One context is shared with every child. Each ID'd result is added to it as a variable
        // for the expressions that follow.
        if (dynamicContext == null) {
            dynamicContext = new DynamicContext();
        }

        HashMap result = new HashMap();
        for (int i = 0; i < expressions.length; ++i) {
            ChemExpression expression = expressions[i];
            expression.setDynamicContext(dynamicContext);
            String id = expression.getID();
            // A false MolCondition stops evaluation at once. The returned map holds only the
            // entries up to and including that condition.
            if (expression instanceof MolConditionExpression) {
                if (expression.evaluate_boolean()) { // continue if the condition is satisfied
                    // Expressions without an ID are still evaluated, but their results are neither
                    // returned nor exposed as variables.
                    if (id != null) {
                        result.put(id, Boolean.TRUE);
                        dynamicContext.addVariable(id, Boolean.TRUE);
                    }
                } else {
                    if (id != null) {
                        result.put(id, Boolean.FALSE);
                        dynamicContext.addVariable(id, Boolean.FALSE);
                    }
                    success = false;
                    return result;
                }
            } else {
                Object obj = expression.evaluate();
                if (id != null) {
                    // If two expressions share an ID, the later result replaces the earlier one in
                    // the map.
                    result.put(id, obj);
                    dynamicContext.addVariable(id, obj);
                }
            }
        }

        return result;
    }

    /**
     * @return
     * <BLOCKQUOTE><PRE>
     * true, if all of the MolCondition expressions are satisfied
     * false, otherwise
     * </PRE></BLOCKQUOTE>
     */
    @Override
    public boolean evaluate_boolean() throws ParseException {
        // The result map is discarded; only the condition outcome is returned.
        evaluate();
        return success;
    }

    /**
     * Creates expressions from an xml string. (Not recursive.)
     */
    private ChemExpression[] createExpressions(String expr) throws ParseException {
        Element root;
		try {
			root = SafeXmlReading.INSTANCE.readRootElementFromXmlContent(expr);
		} catch (DocumentException e) {
			throw new ParseException("DocumentException thrown while parsing "+expr+" : "+e.getMessage());
		}
		
        return createExpressions(root);
    }
    
    /**
     * Creates expressions from the child elements of an xml element. (Not recursive.)
     */
    private ChemExpression[] createExpressions(Element root) throws ParseException {
               
        ArrayList v = new ArrayList();    	
        // "*" selects direct child elements only. Unlisted element names are skipped without
        // error.
        List nodes = root.selectNodes("*");
        int n = nodes.size();
        for (int i = 0; i < n; ++i) {
            Element element = (Element)nodes.get(i);
            String name = element.getName();
            if (name.equals("Multiple") ||
                    name.equals("MolCondition") ||
                    name.equals("AtomSet") ||
                    name.equals("General") ||
                    name.equals("Expression")
                    ) {
            	v.add(createExpression(element));                  
            }
        }
        ChemExpression[] result = new ChemExpression[v.size()];
        v.toArray(result);
        return result;
    }


    /**
     * Creates an expression from an xml node.
     * @param element the xml node
     * @return a ChemExpression or a MultipleExpression object.
     */
    private ChemExpression createExpression(Element element) throws ParseException {

        ChemExpression expression = null;

        // A missing ID reads as "", which is treated below as no ID.
        String id = element.attributeValue("ID", "");
        String name = element.getName();
        if (name.equals("Multiple")) {
            // A nested Multiple shares this static context and compiles its own children.
            expression = new MultipleExpression(this.staticContext);
            ((MultipleExpression) expression).compile(element);
        } else { 
        	  
            // getText joins the element's direct text and CDATA content.
            String text = element.getText();
            
            if(text == null){
                throw new ParseException("Expression node: "+element+" does not have a single text node or CDATA child.");
            }
            
            if (name.equals("MolCondition")) {
                expression = new MolConditionExpression(this.staticContext);
            } else if (name.equals("AtomSet")) {
                expression = new AtomSetExpression(this.staticContext);
            } else if (name.equals("General") || name.equals("Expression")) {
                expression = new GeneralExpression(this.staticContext);
                // The type attribute is read only for General and Expression. An empty or missing
                // value keeps the default result type.
                String type = element.attributeValue("type");
                if (type != null && type.length() > 0) {((GeneralExpression) expression).setResultType(type);}
            } else {
                throw new ParseException("Unknown expression type: " + name);
            }
            expression.compile(text);
        }
        if (id.length() > 0) {
            expression.setID(id);
        }
        expression.setTop(false);
        
        return expression;
    }

}
