package unnamed;

/**
 * Resolves a resource entry by its name.
 */
public interface ResourceLookup {
    ResourceEntry2 lookup( String name);
}
