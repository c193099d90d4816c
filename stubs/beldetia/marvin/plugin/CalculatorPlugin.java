/*
 * Stand-in for the calculator plugin base of the original chemistry toolkit: the user's plugin
 * classes extend it and read the config's Param values that it keeps.
 */
package beldetia.marvin.plugin;

import java.util.Properties;

public abstract class CalculatorPlugin {

    protected Properties parameters = new Properties();

    public CalculatorPlugin() {
    }

    public void setParameters(Properties parameters) throws PluginException {
        this.parameters = parameters;
    }
}
