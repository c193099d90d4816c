/*
 * Holds six search settings as plain mutable fields with a getter and setter each; double-bond
 * stereo matching is kept as an int code rather than as an enum.
 */
package beldetia.util;

/**
 * The search settings that functions which search structures read from the static context.
 * The defaults are those of SearchAttributesConfiguration.
 */
public class SearchAttributes {

    private boolean stereoSearch = false;
    /** ALL 0, MARKED 1, NONE 2 */
    private int doubleBondStereoMatchingMode = 2;
    private boolean subgraphSearch = true;
    private boolean exactAtomMatching = false;
    private boolean exactStereoMatching = false;
    private boolean orderSensitiveSearch = false;

    public boolean isStereoSearch() {
        return stereoSearch;
    }

    public void setStereoSearch(boolean stereoSearch) {
        this.stereoSearch = stereoSearch;
    }

    /**
     * The codes run opposite to the ordinals of
     * SearchAttributesConfiguration.DoubleBondStereoMatchingMode, whose order is NONE, MARKED,
     * ALL, so converting between them needs an explicit mapping, not ordinal().
     */
    public int getDoubleBondStereoMatchingMode() {
        return doubleBondStereoMatchingMode;
    }

    /**
     * Stores the code as given; the configuration tests expect all, MARKED and none to arrive here
     * as 0, 1 and 2.
     */
    public void setDoubleBondStereoMatchingMode(int doubleBondStereoMatchingMode) {
        this.doubleBondStereoMatchingMode = doubleBondStereoMatchingMode;
    }

    public boolean isSubgraphSearch() {
        return subgraphSearch;
    }

    public void setSubgraphSearch(boolean subgraphSearch) {
        this.subgraphSearch = subgraphSearch;
    }

    public boolean isExactAtomMatching() {
        return exactAtomMatching;
    }

    public void setExactAtomMatching(boolean exactAtomMatching) {
        this.exactAtomMatching = exactAtomMatching;
    }

    public boolean isExactStereoMatching() {
        return exactStereoMatching;
    }

    public void setExactStereoMatching(boolean exactStereoMatching) {
        this.exactStereoMatching = exactStereoMatching;
    }

    public boolean isOrderSensitiveSearch() {
        return orderSensitiveSearch;
    }

    public void setOrderSensitiveSearch(boolean orderSensitiveSearch) {
        this.orderSensitiveSearch = orderSensitiveSearch;
    }
}
