/*
 * Stand-in for the function interface of the original expression toolkit: JEP's own, so that the
 * functions that a config names are handed to JEP as they are.
 */
package beldetia.nfunk.jep.function;

public interface PostfixMathCommandI extends org.nfunk.jep.function.PostfixMathCommandI {
}
