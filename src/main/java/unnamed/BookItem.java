package unnamed;

public class BookItem extends ValueHolder {

    public String note;
    public String path;
    public String title;

    /**
     * Set once by the constructor and never reassigned.
     */
    final ValueHolder parent;

    public BookItem(ValueHolder parent) {
        this.parent = parent;
    }
}
