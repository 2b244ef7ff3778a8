/*
 * Looks up a resource by name; BookReader extends it.
 */
package unnamed;

public interface ResourceLookup {
    NamedResource lookup( String name);
}
