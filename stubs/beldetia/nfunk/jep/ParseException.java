/*
 * Stand-in for the parse exception of the original expression toolkit: JEP's own
 * ParseException that also keeps a cause.
 */
package beldetia.nfunk.jep;

public class ParseException extends org.nfunk.jep.ParseException {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        this(String.valueOf(cause), cause);
    }

    public ParseException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
