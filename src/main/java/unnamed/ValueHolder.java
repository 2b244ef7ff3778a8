/*
 * Base holder of a DownloadParams value and a selected flag, with plain accessors.
 */
package unnamed;

public class ValueHolder {
    public DownloadParams value;

    public boolean selected;

    public DownloadParams getValue() {
        return value;
    }

    public void setValue(DownloadParams value) {
        this.value = value;
    }
}
