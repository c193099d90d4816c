/*
 * Builds a MolEvaluatorConfiguration from an XML document by reading its root element, picking the
 * Search, Functions, Plugins and Mols child elements, and giving each section that is present to
 * its own parser. The public overloads feed into one another: File, then InputStream plus
 * directory, then root Element, then the four section elements. A missing section becomes an empty
 * Optional, list or map rather than null. Function and plugin sections load class names with
 * Class.forName and check the type before storing the Class, while Mols entries are read at once
 * from structure sources found relative to the directory.
 */
package beldetia.util.expression;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.pharmacophore.configuration.CalculatorPluginConfiguration;
import beldetia.pharmacophore.configuration.FunctionConfiguration;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.pharmacophore.configuration.SearchAttributesConfiguration;
import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;
import beldetia.util.SafeXmlReading;
import beldetia.util.expression.function.ChemFunction;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;

public class MolEvaluatorXmlConfigurator {

    /**
     * Creates a molevaluator configuration object from an xml file.
     */
    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(File config) throws IOException,ParseException {
        // A null file skips all I/O and goes straight to the five-argument overload with every
        // section null, so the result has every section empty.
        if (config == null) {
            return createMolEvaluatorConfiguration(null, null, null, null, null);
        }
        // The parent directory is passed down so relative Structure paths in Mols resolve next to
        // the config file; it is null for a bare file name with no parent component.
        String dir = config.getParent();
        return createMolEvaluatorConfiguration(new BufferedInputStream(new FileInputStream(config)), dir);
    }

    /**
     * Creates a molevaluator configuration object from an xml input stream.
     */
    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(InputStream config) throws IOException,ParseException {
        // Passes a null directory, so Structure values in Mols reach
        // ConfigTools.getQueryMolImporter with dir set to null.
        return createMolEvaluatorConfiguration(config, null);
    }

    /**
     * Creates a molevaluator configuration object from an xml input stream, reading relative Mol
     * structure files from dir.
     */
    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(InputStream config, String dir) throws IOException,ParseException {
    	Element root;
		try {
			// A DocumentException from reading the XML is rethrown as a ParseException, so callers
			// only deal with IOException and ParseException.
			root = SafeXmlReading.INSTANCE.readRootElementFromXml(config);
		} catch (DocumentException e) {
			throw new ParseException(e);
		}
		
		return createMolEvaluatorConfiguration(root,dir);
    
    }

    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(Element root, String dir) throws IOException,ParseException {
    	
		// Each lookup is by a relative name, so it returns the first direct child with that name,
		// or null when there is none; the next overload turns null into an empty section.
		Element searchRoot = (Element) root.selectSingleNode("Search");
		Element functionRoot = (Element) root.selectSingleNode("Functions");
		Element pluginRoot = (Element) root.selectSingleNode("Plugins");
		Element molRoot = (Element) root.selectSingleNode("Mols");
		
		return createMolEvaluatorConfiguration(searchRoot,functionRoot,pluginRoot,molRoot,dir);
    
		
    }

    /**
     * Fills every field of the result whether or not its section exists, so consumers never see a
     * null list or map, only empty ones.
     */
    public static MolEvaluatorConfiguration createMolEvaluatorConfiguration(Element searchRoot,Element functionRoot, Element pluginRoot, Element molRoot, String dir) throws IOException,ParseException {
    	
		MolEvaluatorConfiguration ret = new MolEvaluatorConfiguration();
		
		if(searchRoot != null){
			ret.searchAttributesConfiguration = Optional.of(parseSearchAttributesConfiguration(searchRoot));
		}
		else{
			ret.searchAttributesConfiguration = Optional.empty();
		}
		
		if(functionRoot != null){
			ret.functionConfigurations = parseFunctionConfigurations(functionRoot);
		}
		else{
			ret.functionConfigurations = ImmutableList.of();
		}
		
		if(pluginRoot != null){
			ret.calculatorPluginConfigurations = parseCalculatorPluginConfigurations(pluginRoot);
		}
		else{
			ret.calculatorPluginConfigurations = ImmutableList.of();
		}
		
		if(molRoot != null){
			ret.moleculeConstants = parseMoleculeConstants(molRoot, dir);
		}
		else{
			ret.moleculeConstants = ImmutableMap.of();
		}
		
		return ret;
    
		
    }

    public static SearchAttributesConfiguration parseSearchAttributesConfiguration(Element searchRoot){
    	Preconditions.checkNotNull(searchRoot);
    	
    	SearchAttributesConfiguration ret = new SearchAttributesConfiguration();
    	
		// The default is "", so a missing attribute matches neither branch. Matching ignores case:
		// "TRUE" sets true, while "yes" leaves stereoSearch at the value
		// SearchAttributesConfiguration starts with. The same rule applies to the other boolean
		// attributes below.
		String value = searchRoot.attributeValue("StereoSearch","");
		if(value.equalsIgnoreCase("true")){
			ret.stereoSearch = true;
		}
		else if(value.equalsIgnoreCase("false")){
			ret.stereoSearch = false;
		}
		
		// Only none, marked and all (any case) are recognised; any other value, including a
		// missing one, leaves the mode at its initial value.
		value = searchRoot.attributeValue("DoubleBondStereoMatchingMode","");
    	if("none".equalsIgnoreCase(value)) {
    		ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.NONE;
    	}
    	else if("marked".equalsIgnoreCase(value)){
    		ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.MARKED;
    	}
    	else if("all".equalsIgnoreCase(value)){
    		ret.doubleBondStereoMatchingMode = SearchAttributesConfiguration.DoubleBondStereoMatchingMode.ALL;
    	}
    	
		value = searchRoot.attributeValue("SubgraphSearch","");
		if(value.equalsIgnoreCase("true")){
			ret.subgraphSearch = true;
		}
		else if(value.equalsIgnoreCase("false")){
			ret.subgraphSearch = false;
		}
		
		value = searchRoot.attributeValue("ExactAtomMatching","");
		if(value.equalsIgnoreCase("true")){
			ret.exactAtomMatching = true;
		}
		else if(value.equalsIgnoreCase("false")){
			ret.exactAtomMatching = false;
		}
		
		value = searchRoot.attributeValue("ExactStereoMatching","");
		if(value.equalsIgnoreCase("true")){
			ret.exactStereoMatching = true;
		}
		else if(value.equalsIgnoreCase("false")){
			ret.exactStereoMatching = false;
		}
		
		value = searchRoot.attributeValue("OrderSensitiveSearch","");
		if(value.equalsIgnoreCase("true")){
			ret.orderSensitiveSearch = true;
		}
		else if(value.equalsIgnoreCase("false")){
			ret.orderSensitiveSearch = false;
		}
		
		return ret;
    }
    
    /**
     * Create a table of molecules from a "Mols" xml subtree.
     * @param molRoot "Mols" xml subtree
     * @return table of molecules for xml Mol elements
     */
    public static Map<String,List<Molecule> > parseMoleculeConstants(Node molRoot,String dir) throws IOException,ParseException {
    	Preconditions.checkNotNull(molRoot);
        // The LinkedHashMap keeps Mol element order. A repeated ID replaces the earlier list but
        // keeps its first position, and a Mol without ID is stored under the null key.
        Map<String,List<Molecule> > ret = new LinkedHashMap<String, List<Molecule>>();

        List molNodes = molRoot.selectNodes("Mol");
        int n = molNodes.size();
        for(int i = 0;i < n; ++i){
            Element molElement = (Element)molNodes.get(i);
            // ID and Type may be absent; only Structure is required.
            String id = molElement.attributeValue("ID");
            String type = molElement.attributeValue("Type");
            String structure = molElement.attributeValue("Structure");
            if(structure==null){
                throw new IOException("Structure attribute is mandatory for Mol elements.");
            }
            // The importer is built from the structure, type and directory, and every molecule it
            // yields goes into this ID's list, so one Mol entry can hold several molecules.
            MolImporter molimp = ConfigTools.getQueryMolImporter(structure,type,dir);
            List<Molecule> mols = molImportIntoList(molimp);
            ret.put(id,mols);
        }

        return ret;
    }

    /**
     * Reads all molecules from molimp into a List.
     * @return List of the molecules read
     */
    public static List<Molecule> molImportIntoList(MolImporter molimp) throws IOException {
        List<Molecule> v = new ArrayList<Molecule>();
        Molecule mol;
        // Reads until read returns null, keeping all molecules in memory; an empty source gives an
        // empty list.
        while((mol = molimp.read())!=null){
            v.add(mol);
        }
        return v;
    }

    /**
     * Creates a Map of parameters (parameter name, parameter value)
     * for a calculator plugin
     */
    static Map<String, String> createParameterTableForPlugin(Element pluginElement) {
        // Unlike createParameterTableForFunction, this version does not check its attributes: a
        // Param missing Name or Value is stored with a null key or value, and a repeated Name
        // keeps the last Value.
        Map<String, String> params = new LinkedHashMap<String, String>();
        List paramNodes = pluginElement.selectNodes("Param");
        int m = paramNodes.size();
        for (int j = 0; j < m; ++j) {
            Element paramElement = (Element)paramNodes.get(j);
            String name = paramElement.attributeValue("Name");
            String value = paramElement.attributeValue("Value");
            params.put(name, value);
        }
        return params;
    }

    /**
     * Parses the Plugins subtree and returns a List of CalculatorPluginConfiguration objects.
     */
    public static List<CalculatorPluginConfiguration> parseCalculatorPluginConfigurations(Node pluginRoot) throws ParseException
    {
    	Preconditions.checkNotNull(pluginRoot);
    	
        List<CalculatorPluginConfiguration> ret = new ArrayList<CalculatorPluginConfiguration>();

        List pluginNodes = pluginRoot.selectNodes("Plugin");
        int n = pluginNodes.size();
        for (int i = 0; i < n; ++i) {
            Element pluginElement = (Element)pluginNodes.get(i);
            String id = pluginElement.attributeValue("ID");
            String cl = pluginElement.attributeValue("Class");
            String jar = pluginElement.attributeValue("JAR");
            // ID is checked before Class and JAR, so when both ID and Class are missing the
            // message reads "No ID is given for plugin: null".
            if (id == null) {
                throw new ParseException("No ID is given for plugin: " + cl);
            }

            // Any JAR attribute is rejected, even when Class is also present.
            if (jar != null) {
                throw new ParseException("JAR attribute for Calculator plugin configuration is not supported any more. Please make sure that the referenced jar file is on the classpath and the Class attribute is filled.");
            }
            else if (cl != null) {
                CalculatorPluginConfiguration pluginCfg = new CalculatorPluginConfiguration();
                // The configuration is added before its class is validated. Any later failure
                // throws and aborts the whole parse, so a half-filled entry is never returned.
                ret.add(pluginCfg);
                pluginCfg.id = id;
                Class<CalculatorPlugin> pluginClass;
				try {
					// This cast is unchecked; the real type check is the isAssignableFrom test
					// below, since Class.forName loads whatever class the name denotes.
					pluginClass = (Class<CalculatorPlugin>) Class.forName(cl);
				} catch (ClassNotFoundException ex) {
					throw new ParseException(ex);
				}
                // isAssignableFrom also accepts subclasses and implementations of
                // CalculatorPlugin, not only the type itself.
                if(!CalculatorPlugin.class.isAssignableFrom(pluginClass)){
                    throw new ParseException("Not a calculator plugin class: " + cl);
                }

                
                pluginCfg.calculatorPlugin = pluginClass;
                pluginCfg.parameters = createParameterTableForPlugin(pluginElement);

            }
            else {
                throw new ParseException("Class attribute is mandatory for Plugin elements");
            }
        }

        return ret;
    }


    /**
     * Parses the Functions xml subtree, returns a List of parameterized FunctionConfiguration objects.
     * @param functionRoot "Functions" xml subtree
     * @return List of FunctionConfiguration objects
     */
    static List<FunctionConfiguration> parseFunctionConfigurations(Element functionRoot) throws ParseException {
    	Preconditions.checkNotNull(functionRoot);
        List<FunctionConfiguration> ret = new ArrayList<FunctionConfiguration>();

        List functionNodes = functionRoot.selectNodes("Function");
        int n = functionNodes.size();

        for(int i = 0;i < n; ++i){
            Element functionNode = (Element)functionNodes.get(i);
            String clname = functionNode.attributeValue("Class");
            String id = functionNode.attributeValue("ID");
            // Class is checked before ID, so the error for a missing ID can name the class.
            if(clname==null){
                throw new ParseException("Function node Class attribute is missing");
            }
            if(id==null){
                throw new ParseException("Function node "+clname+": ID attribute is missing");
            }

            FunctionConfiguration functionConfiguration = new FunctionConfiguration();
            functionConfiguration.id = id;

            try {
                // The class is loaded and initialised by name here; a missing class is rethrown
                // below as a ParseException that keeps the cause.
                Class cl = Class.forName(clname);
                if(!PostfixMathCommandI.class.isAssignableFrom(cl)){
                    throw new ParseException("Function node "+clname+": class does not implement beldetia.nfunk.jep.function.PostfixMathCommandI");
                }
                functionConfiguration.function = cl;

                // Only ChemFunction implementations get a parameter table. For other functions
                // their Param children are ignored and chemFunctionParameters keeps its initial
                // value.
                if(ChemFunction.class.isAssignableFrom(cl)){
                    Map<String,String> params = createParameterTableForFunction(functionNode);
                    functionConfiguration.chemFunctionParameters = params;
                }
            } catch (ClassNotFoundException e) {
                throw new ParseException("Class: "+clname+" is not found.",e);
            }

            ret.add(functionConfiguration);
        }

        return ret;
    }

    /**
     * Looks for Param elements in a xml subtree belonging to a ChemFunction element and returns a parameter table.
     * @param element xml subtree
     * @return Map of parameter names and values.
     * @throws ParseException if a Param element lacks its Name or Value attribute
     */
    static Map<String, String> createParameterTableForFunction(Element element) throws ParseException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The relative "Param" path selects only direct Param children of the given element, the
        // same set that selectNodes("Param") gives for plugins.
        XPath ppath = DocumentHelper.createXPath("Param");

        List plist = ppath.selectNodes(element);
        Iterator pit = plist.iterator();
        while(pit.hasNext()){
            Element pelement = (Element)pit.next();
            String name = pelement.attributeValue("Name");
            String value = pelement.attributeValue("Value");
            // Both attributes are required here, so a single incomplete Param fails the whole
            // Functions section. A repeated Name still replaces the earlier value without error.
            if(name==null || value==null){
                throw new ParseException("Name and Value attributes are mandatory for Param elements");
            }
            params.put(name, value);
        }
        return params;
    }


}
