package unnamed;

/**
 * A ResourceEntry2 that can also be moved to an integer position.
 */
public interface PositionControl extends ResourceEntry2 {
    void setPosition(int position);
}
