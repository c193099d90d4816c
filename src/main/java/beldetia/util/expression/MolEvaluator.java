/*
 * Builds up the StaticContext that compiled expressions evaluate against. init applies a whole
 * configuration by calling initSearch, addFunction, addPlugin and addMoleculeConstant in turn.
 * Plugins and constants go into the context at once, but addFunction only records the class and
 * its parameters. setFunctions must run afterwards to create the function objects and register
 * them. Callers then take the filled context from getStaticContext, as MolEvaluatorCli does after
 * init, setFunctions and setMols.
 */
package beldetia.util.expression;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.pharmacophore.configuration.CalculatorPluginConfiguration;
import beldetia.pharmacophore.configuration.FunctionConfiguration;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.pharmacophore.configuration.SearchAttributesConfiguration;
import beldetia.struc.Molecule;
import beldetia.util.SearchAttributes;
import beldetia.util.expression.function.ChemFunction;

import com.google.common.base.Preconditions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Molecule Evaluator
 *
 *
 */
public class MolEvaluator {

   /**
    * The default tag name for the result.
    */
   public final static String DEFAULT_TAG_NAME = "RESULT";

   private String dir = null;

   /** Static context used for evaluation */
   private StaticContext staticContext = new StaticContext();

   /** Registered functions */
   private Hashtable functionClasses = new Hashtable();
   /**
    * Maps a function id to the Properties built for it, filled only for ids whose class is a
    * ChemFunction.
    */
   private Hashtable functionParams = new Hashtable();


   /**
    * Creates a new <code>MolEvaluator</code> instance.
    */
   public MolEvaluator() {
   }

   /**
    * Enables the printing of the verbose output.
    * @param verbose use <code>true</code> for verbose output.
    */
   public void setVerbose(boolean verbose) {
      // Stored on the shared context, so it affects every expression later built on
      // getStaticContext().
      staticContext.setVerbose(verbose);
   }

   /**
    * Initializes the evaluator from the given configuration: search attributes,
    * functions, calculator plugins and molecule constants.
    * @param config the initialization options.
    */
   public void init(MolEvaluatorConfiguration config) {
       // Search attributes are optional and are touched only when the configuration supplies them;
       // the other three collections are applied unconditionally.
       config.searchAttributesConfiguration.ifPresent(this::initSearch);       
       config.functionConfigurations.forEach(this::addFunction);
       config.calculatorPluginConfigurations.forEach(this::addPlugin);
       config.moleculeConstants.forEach((id, molecules) -> addMoleculeConstant(id, molecules));
   }
   
   /**
    * Fills the context's SearchAttributes from the configuration, creating and attaching a new
    * instance only if the context has none yet, so repeated calls overwrite the same object.
    */
   public void initSearch(SearchAttributesConfiguration cfg) {
       Preconditions.checkNotNull(cfg);
       SearchAttributes attributes = staticContext.getSearchAttributes();
       if (attributes == null) {
           attributes = new SearchAttributes();
           staticContext.setSearchAttributes(attributes);
       }
       attributes.setStereoSearch(cfg.stereoSearch);
       // Maps the mode enum to the integer codes passed to the attributes: ALL to 0, MARKED to 1,
       // NONE to 2; a null mode makes the enum switch throw NullPointerException before any case
       // is reached.
       switch (cfg.doubleBondStereoMatchingMode) {
       case ALL:
           attributes.setDoubleBondStereoMatchingMode(0);
           break;
       case MARKED:
           attributes.setDoubleBondStereoMatchingMode(1);
           break;
       case NONE:
           attributes.setDoubleBondStereoMatchingMode(2);
           break;
       default:
           throw new IllegalArgumentException("Unknown double bond stereo matching mode: "+cfg.doubleBondStereoMatchingMode);
       }
       attributes.setSubgraphSearch(cfg.subgraphSearch);
       attributes.setExactAtomMatching(cfg.exactAtomMatching);
       attributes.setExactStereoMatching(cfg.exactStereoMatching);
       attributes.setOrderSensitiveSearch(cfg.orderSensitiveSearch);               
   }
   
   /**
    * Only records the registration; no instance exists until setFunctions runs. A later call with
    * the same id replaces the stored class, since Hashtable.put overwrites.
    */
   public void addFunction(FunctionConfiguration functionConfiguration) {
       Preconditions.checkNotNull(functionConfiguration.function);
       Preconditions.checkNotNull(functionConfiguration.id);
       // isAssignableFrom also accepts subclasses of ChemFunction, so they get parameters too.
       if (ChemFunction.class.isAssignableFrom(functionConfiguration.function)) {
           Properties params_properties = new Properties();
           // A null parameter map yields an empty Properties object rather than no entry, so
           // ChemFunction ids always have parameters stored.
           if (functionConfiguration.chemFunctionParameters != null) {
               params_properties.putAll(functionConfiguration.chemFunctionParameters);
           }
           functionParams.put(functionConfiguration.id, params_properties);
       }
       functionClasses.put(functionConfiguration.id, functionConfiguration.function);
   }

   /**
    * Creates one new instance per recorded id through its no-argument constructor and registers it
    * in the context. The first failure ends the loop with a ParseException, so ids not reached yet
    * stay unregistered.
    */
   public void setFunctions() throws ParseException {
      for(Enumeration ids = functionClasses.keys(); ids.hasMoreElements();) {
         String id = (String)ids.nextElement();
         Class cl = (Class)functionClasses.get(id);

         try {
            PostfixMathCommandI func = (PostfixMathCommandI) cl.newInstance();

            // Parameters are applied only to ChemFunction instances; other functions are
            // registered as created.
            if (func instanceof ChemFunction) {
               Properties params = (Properties)functionParams.get(id);

               if(params != null) {
                  ((ChemFunction) func).setParameters(params);
               }
            }
            staticContext.addFunction(id, func);
         }
         catch(InstantiationException e) {
            throw new ParseException(e);
         }
         catch(IllegalAccessException e) {
            throw new ParseException(e);
         }
         catch(ClassCastException e) {
            throw new ParseException(e);
         }
      }
   }

   /**
    * Registers a ready-made instance directly in the context, bypassing functionClasses, so
    * setFunctions never recreates or reconfigures it.
    */
   public void setFunction(String id, PostfixMathCommandI function) {
      staticContext.addFunction(id, function);
   }

   /**
    * Creates the plugin, passes it its parameters as Properties and registers it under the
    * configured id. The parameter map must be non-null because it is copied without a check. Any
    * creation or parameter error is rethrown as IllegalArgumentException, and then nothing is
    * registered.
    */
   public void addPlugin(CalculatorPluginConfiguration pluginConfig) throws IllegalArgumentException {
      CalculatorPlugin plugin;

      try {
         plugin = pluginConfig.calculatorPlugin.newInstance();
         Properties params_properties = new Properties();
         params_properties.putAll(pluginConfig.parameters);
         plugin.setParameters(params_properties);
      }
      catch(PluginException  | IllegalAccessException | InstantiationException e) {
         throw new IllegalArgumentException("Plugin instantiation error " + e.getMessage(), e);
      }

      staticContext.addPlugin(pluginConfig.id, plugin);
   }

   /**
    * A list of one molecule becomes a plain Molecule constant. Any other size, including zero,
    * becomes an Object array: three molecules give an Object[3], an empty list an empty array.
    */
   public void addMoleculeConstant(String id, List<Molecule> molecules) {
       if (molecules.size() == 1) {
           staticContext.addConstant(id, molecules.get(0));
       } else {
          // molecule array
           staticContext.addConstant(id, molecules.toArray());
       }
   }
   
   /**
    * Supplies the context molecules, which MolEvaluatorCli reads from the -m files.
    */
   public void setMols(Molecule[] mols) {
      staticContext.setMols(mols);
   }

   public StaticContext getStaticContext() {
      return staticContext;
   }

   /**
    * Marked deprecated; forwards the arguments unchanged to MolEvaluatorCli.main.
    */
   @Deprecated
   public static void main(String[] args) throws Exception {
       MolEvaluatorCli.main(args);
   }
}
