package unnamed;

/**
 * A NamedResource that can also be moved to an integer position.
 */
public interface PositionControl extends NamedResource {
    void setPosition(int position);
}
