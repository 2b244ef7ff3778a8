/*
 * Value holder linked to a parent, adding isPoint, productId and contentCode strings.
 */
package unnamed;

public class FolderItem extends ValueHolder {

    public String isPoint;
    public String productId;
    public String contentCode;

    final ValueHolder parent;

    public FolderItem(ValueHolder parent) {
        this.parent = parent;
    }
}
