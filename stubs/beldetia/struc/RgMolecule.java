/*
 * Stand-in for the R-group molecule of the original chemistry toolkit: a plain Molecule here.
 */
package beldetia.struc;

public class RgMolecule extends Molecule {
}
