package unnamed;

/**
 * The type of the callback argument of HttpRequest's long constructor; callers pass null.
 */
public interface RequestCallback {
}
