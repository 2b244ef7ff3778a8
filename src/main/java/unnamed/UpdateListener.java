/*
 * Single-method callback interface; the int is -1 or 1 as described above.
 */
package unnamed;

/**
 * Told by UpdateManager how an update check went: -1 when an update is offered or its download
 * starts, 1 when the prompt is left or the download has finished.
 */
public interface UpdateListener {
    void onResult(int result);
}
