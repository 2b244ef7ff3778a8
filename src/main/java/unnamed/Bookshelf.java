/*
 * Abstract shelf: subclasses supply refresh and cancel, and an optional Loader reloads the shelf
 * from a source object.
 */
package unnamed;

/**
 * A shelf of several works that a BookshelfPurchaseHelper can be bound to (its bookshelf field):
 * refreshed when catalogue data arrives, cancelled with the loading dialog, and reloaded through
 * its loader on resume. The single-work app binds none, so the helper skips these calls.
 */
public abstract class Bookshelf {
    /**
     * May be null; nothing here sets it.
     */
    public Loader loader;

    public abstract void refresh();

    public abstract void cancel();

    public interface Loader {
        void reload(Object source);
    }
}
