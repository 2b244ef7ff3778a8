/*
 * Callback through which a BookReader reports an event as a type string with an optional object.
 */
package unnamed;

public interface PlaybackListener {
    void onEvent(BookReader reader, String type, Object object);
}
