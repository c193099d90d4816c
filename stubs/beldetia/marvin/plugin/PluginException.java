/*
 * Stand-in for the calculator plugin exception of the original chemistry toolkit.
 */
package beldetia.marvin.plugin;

public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }
}
