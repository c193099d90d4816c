/*
 * Runs the evaluator from the command line. main reads the options with CLQ and takes the
 * expression from -e, from an -f file or from standard input. It then loads the configuration and
 * sets up a MolEvaluator in a fixed order: init, setFunctions, then the -m context molecules. Only
 * after that does it build an expression of the type chosen with -y on the shared StaticContext.
 * Without --input the expression is evaluated once. Otherwise it is evaluated for each molecule
 * read from the input files, printing the bare result or an SDF record carrying the result as a
 * property.
 */
package beldetia.util.expression;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.pharmacophore.configuration.MolEvaluatorConfiguration;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.util.CLQ;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

public class MolEvaluatorCli {

   /**
    * Platform line separator, used only to build the help text.
    */
   private static final String lineSep = System.getProperty("line.separator");

   /**
    * Printed by main when there are no arguments or -h/--help is given.
    */
   private static final String helptext = "MolEvaluator, (C) 1999-2021 Example Software Ltd." + lineSep +
           "Molecule expression evaluator." + lineSep +
           "Usage:" + lineSep +
           "  evaluate [<input mol file>] [-e <expression> | -f <expression file>]"+lineSep+
           "  [-y <condition|atomset|general|multiple>] [-c <config file>] [other options]"+lineSep+ lineSep +
           "Options: " + lineSep +
           "  -h, --help                                this help message" + lineSep +
           "  -e, --expression \"<expression string>\"    expression string" + lineSep +
           "  -f, --file <expression file>              expression file" + lineSep +
           "  -c, --config <config file>                config file" + lineSep +
           "    , --input                               input molecule file" + lineSep +
           "  -m, --mol <molecule file>                 molecule file (input context)" + lineSep +
           "  -y, --type <type>                         expression type" + lineSep +
           "                                            (condition|atomset|" + lineSep +
           "                                            general|multiple)" + lineSep +
           "                                            (default: condition)" + lineSep +
           "  -o, --output <filepath>                   output file path (default: stdout)" + lineSep +
           "  -t, --tag                                 name of the SDFile tag" + lineSep +
           "                                            to store the result" + lineSep +
           "                                            (default: "+MolEvaluator.DEFAULT_TAG_NAME+")" + lineSep +
           "  -S, --sdf-output                          SDF output (otherwise result only)" + lineSep +
           "  -v, --verbose                             verbose output" + lineSep +
           lineSep +
           "Examples:" + lineSep +
           "  evaluate -c Evaluator.xml -e \"mass\" -y general m.mol" + lineSep +
           "  evaluate -c Evaluator.xml -e \"carboxil:1,2 && charge > 5\" -y atomset m.mol" + lineSep;


   /**
    * Reads every molecule from each stream in array order and concatenates them into one array;
    * streams with no molecules add nothing.
    */
   private static Molecule []readMols(InputStream []in)throws IOException{
   	Vector v=new Vector();
   	Molecule mol=null;
   	
   	for(int i=0;i<in.length;i++){
   		MolImporter mi=new MolImporter(in[i]);
   		while((mol=mi.read())!=null){
   			v.add(mol);
   		}
   	}
   	Molecule mols[]=new Molecule[v.size()];
   	v.toArray(mols);
   	return mols;
   }
    

   /**
    * Option lookups happen before any file is opened, so a help request returns without side
    * effects.
    */
   public static void main(String[] args) throws Exception {
      CLQ clq = new CLQ(args, null);
      if (args.length == 0 ||
            clq.lookup("-h", "--help", "", 1, false, false) != null) {
         System.out.println(helptext);
         return;
      }

      // parameter -e: expression
      CLQ.Parameter pExpr =
            clq.lookup("-e", "--expression", "", 2, false, false);
      // parameter -f: expression file
      CLQ.Parameter pFile =
            clq.lookup("-f", "--file", "", 2, false, false);

      // Acquire the expression

      String expr = null;
      // When both -e and -f are given, -e wins and the file is ignored.
      if (pExpr != null) { // -e given
         expr = pExpr.getString();
      } else { // -f is present or not: file or stdin
         BufferedReader reader = null;
         if (pFile != null) { // -f
            reader = new BufferedReader(new FileReader(pFile.getString()));
         } else {  // stdin
            reader = new BufferedReader(new InputStreamReader(System.in));
         }
         StringBuffer s = new StringBuffer();
         // Lines are joined with no separator, so lines "mass" and "> 100" become "mass> 100"; a
         // token split across a line break is merged into one.
         while ((expr=reader.readLine())!=null) {
            s.append(expr);
         }
         expr = new String(s);
      }

      // parameter -c: configuration file
      CLQ.Parameter pConfig =
            clq.lookup("-c", "--config", "", 2, false, false);
      // A null config is passed on to MolEvaluatorXmlConfigurator when -c is absent.
      File config = (pConfig != null) ? new File(pConfig.getString()) : null;

      // parameter -y: type of expression
      CLQ.Parameter pType =
            clq.lookup("-y", "--type", "", 2, false, false);
      // Types are compared case-sensitively; an unrecognised value such as "Condition" falls
      // through to GeneralExpression.
      String type = pType != null ? pType.getString() : "condition";

      CLQ.Parameter pVerbose =
            clq.lookup("-v", "--verbose", "", 1, false, false);
      boolean verbose = pVerbose != null;

      // parameter -o: output file path
      CLQ.Parameter pOs =
            clq.lookup("-o", "--output", "", 2, false, false);
      // Standard output is used when -o is absent, and only a file stream is closed at the end.
      PrintStream os=null;
      if (pOs != null) {
         os = new PrintStream(new BufferedOutputStream(
               new FileOutputStream(pOs.getString())));
      } else {
         os = System.out;
      }

      // True when -S is absent: only the result text is printed, not SDF records.
      boolean onlyRESULT = clq.lookup("-S", "--sdf-output", "", 1, false, false) == null;
      CLQ.Parameter pTag = clq.lookup("-t", "--tag", "", 2, false, false);
      String tag = MolEvaluator.DEFAULT_TAG_NAME;
      if (pTag != null) {
         tag = pTag.getString();
      }
      
      // parameter -m/--mol: molecule file
      CLQ.Parameter pMol =
            clq.lookup("-m", "--mol", "", false, false);
      InputStream []inm=null;
      String filename=null;
      // A missing -m file prints a message to standard output and ends the run, unlike --input
      // below.
      if (pMol != null) {
			int n=pMol.size();
			inm=new InputStream[n];
			for (int i=0;i<n;i++) {
				try{
               filename = pMol.getString(i);
					inm[i]=new FileInputStream(filename);
				}catch(FileNotFoundException ex){
					System.out.println(filename+": not found");
					return;
				}
			}
      }		

      // parameter --input:  input molecule file
      CLQ.Parameter pIn =
            clq.lookup("", "--input", "", false, false);
      InputStream []ini=null;

      // A missing --input file is reported on standard error and skipped. If every file is
      // missing, ini is an empty array, so the loop below prints nothing instead of falling back
      // to the single evaluation.
      if (pIn != null) {
			int n=pIn.size();
			Vector v = new Vector(n);
			for (int i=0;i<n;i++) {
				try{
               filename = pIn.getString(i);
					v.add(new FileInputStream(filename));
				}catch(FileNotFoundException ex){
					System.err.println(filename +": not found");
				}
			}
			ini = new InputStream[v.size()];
			v.toArray(ini);
      }	

      // Initialization

      MolEvaluator me = new MolEvaluator();
      
      me.setVerbose(verbose);
      // This order matters: functions are created only after init has recorded them, and molecules
      // are set before the expression takes the context.
      MolEvaluatorConfiguration mecfg = MolEvaluatorXmlConfigurator.createMolEvaluatorConfiguration(config);             
      me.init(mecfg);      
      me.setFunctions();

      // context
      if (inm != null) {
         Molecule mols[] = readMols(inm);
         me.setMols(mols);         
      }

      StaticContext staticContext = me.getStaticContext();

      // create an expression object based on type
      ChemExpression expression = null;
      if (type.equals("condition")) {
         expression = new MolConditionExpression(staticContext);
      } else if (type.equals("atomset")) {
         expression = new AtomSetExpression(staticContext);
      } else if (type.equals("multiple")) {
         expression = new MultipleExpression(staticContext);
      } else {
         expression = new GeneralExpression(staticContext);
      }
      // Compiled once and reused for every input molecule.
      expression.compile(expr);

      // With no --input, the expression runs once without a dynamic context, against constants and
      // the -m molecules.
      if (ini == null) {

         Object result = expression.evaluate();
         os.println(result);

      } else {

         // One dynamic context is shared by all input molecules; setInputMolecule swaps the
         // current target before each evaluation.
         DynamicContext dynamicContext = new DynamicContext();
         expression.setDynamicContext(dynamicContext);

         for (int i=0;i<ini.length;i++)
         {
            MolImporter molimp = new MolImporter(ini[i]);
			// A single RgMolecule is reused for every record of a file; each read overwrites it,
			// and the tag property is set again before export.
			RgMolecule target = new RgMolecule();   
            while(molimp.read(target)){
               dynamicContext.setInputMolecule(target);
                
               Object result = expression.evaluate();

               if (onlyRESULT) {
                  // Each result is followed by an empty line to separate records.
                  os.println(result);
                  os.println();
               } else {
                  // A null result is written as the text "null", because the property value must
                  // be a string.
                  String resultStr = result == null?
                        "null":result.toString();
                  target.setProperty(tag, resultStr);
                  os.print(MolExporter.exportToFormat(target, "sdf"));
               }
            }
         }
      }

      if (pOs != null) {
         os.flush();
         os.close();
      }      
   }    
}
