/*
 * Stand-in for the molecule of the original chemistry toolkit, over a CDK IAtomContainer.
 */
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public class Molecule {

    private IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();

    public IAtomContainer getContainer() {
        return container;
    }

    public void setContainer(IAtomContainer container) {
        this.container = container;
    }

    public int getAtomCount() {
        return container.getAtomCount();
    }

    /** Written out as an SDF tag. */
    public void setProperty(String key, String value) {
        container.setProperty(key, value);
    }
}
