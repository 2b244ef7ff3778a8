/*
 * Value holder linked to a parent, adding pageNum, pageSize and categoryId strings.
 */
package unnamed;

public class NoteItem extends ValueHolder{
    public String pageNum;
    public String pageSize;
    public String categoryId;

    final ValueHolder parent;

    public NoteItem(ValueHolder parent) {
        this.parent = parent;
    }
}
