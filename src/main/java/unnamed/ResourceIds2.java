/*
 * Exposes a single int constant, resId, which Java inlines at compile time.
 */
package unnamed;

public final class ResourceIds2 {
	public static final int resId = 2131820858;
}
