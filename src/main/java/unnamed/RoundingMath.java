/*
 * Static helper that rounds the product of two floats to an int.
 */
package unnamed;

public class RoundingMath {
    /**
     * Adds 0.5 then truncates: 1.5 × 3 = 4.5 gives 5.
     */
    public static int multiplyRounded(float a, float b) {
        return (int) (0.5f + a * b);
    }

}
