/*
 * Holds one function registration: the function class, its id and optional string parameters for
 * it.
 */
package beldetia.pharmacophore.configuration;

import beldetia.nfunk.jep.function.PostfixMathCommandI;

import java.util.Map;

public class FunctionConfiguration {

    public Class<PostfixMathCommandI> function;
    public String id;
    public Map<String, String> chemFunctionParameters;
    
}
