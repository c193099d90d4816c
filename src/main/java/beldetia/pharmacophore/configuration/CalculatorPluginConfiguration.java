/*
 * Holds one configured calculator plugin: its id, its plugin class and its named string
 * parameters.
 */
package beldetia.pharmacophore.configuration;

import beldetia.marvin.plugin.CalculatorPlugin;

import java.util.Map;

public class CalculatorPluginConfiguration {

    public String id;
    public Class<CalculatorPlugin> calculatorPlugin;
    public Map<String, String> parameters;

}
