package unnamed;

public class NoteItem extends ValueHolder{
    public String note;
    public String path;
    public String title;

    /**
     * Set once by the constructor and never reassigned.
     */
    final ValueHolder parent;

    public NoteItem(ValueHolder parent) {
        this.parent = parent;
    }
}
