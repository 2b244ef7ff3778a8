/*
 * A feature switch that is always off: isEnabled returns false.
 */
package unnamed;

public class OptionalFeature {
	public boolean isEnabled() {
		return false;
	}
}
