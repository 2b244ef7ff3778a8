package unnamed;

public class FolderItem extends ValueHolder {

    public String note;
    public String path;
    public String title;

    /**
     * Set once by the constructor and never reassigned.
     */
    final ValueHolder parent;

    public FolderItem(ValueHolder parent) {
        this.parent = parent;
    }
}
