/*
 * Holds configured search settings with their defaults: substructure search on, every stereo and
 * exact matching option off, and double-bond stereo matching NONE.
 */
package beldetia.pharmacophore.configuration;

public class SearchAttributesConfiguration {

    public enum DoubleBondStereoMatchingMode { NONE, MARKED, ALL }

    public boolean stereoSearch = false;
    public DoubleBondStereoMatchingMode doubleBondStereoMatchingMode = DoubleBondStereoMatchingMode.NONE;
    public boolean subgraphSearch = true;
    public boolean exactAtomMatching = false;
    public boolean exactStereoMatching = false;
    public boolean orderSensitiveSearch = false;

}
