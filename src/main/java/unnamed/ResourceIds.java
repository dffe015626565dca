/*
 * Holds a single integer resource id as a compile-time constant.
 */
package unnamed;

public final class ResourceIds {

    // Resource id
    public static final int resId = 2130903042;
}
