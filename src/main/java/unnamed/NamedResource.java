package unnamed;

/**
 * A resource that a ResourceLookup resolves by name.
 */
public interface NamedResource {
}
