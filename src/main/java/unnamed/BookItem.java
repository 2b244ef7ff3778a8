/*
 * Value holder linked to a parent, adding language, comicId and objectId strings.
 */
package unnamed;

public class BookItem extends ValueHolder {

    public String language;
    public String comicId;
    public String objectId;

    final ValueHolder parent;

    public BookItem(ValueHolder parent) {
        this.parent = parent;
    }
}
