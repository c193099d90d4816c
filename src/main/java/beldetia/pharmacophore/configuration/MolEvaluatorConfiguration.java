/*
 * Gathers what an evaluator is configured with: optional search settings, the functions, the
 * calculator plugins, and lists of constant molecules keyed by name.
 */
package beldetia.pharmacophore.configuration;

import beldetia.struc.Molecule;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MolEvaluatorConfiguration {

    public Optional<SearchAttributesConfiguration> searchAttributesConfiguration;
    public List<FunctionConfiguration> functionConfigurations;
    public List<CalculatorPluginConfiguration> calculatorPluginConfigurations;
    public Map<String, List<Molecule>> moleculeConstants;

}
