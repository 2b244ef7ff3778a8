package unnamed;

/**
 * Controls paging and playback of an opened book and looks up its named resources.
 */
public interface BookReader extends ResourceLookup {
    void open();

    int getPageCount();

    void nextPage();

    void previousPage();

    void refresh();

    void close();

    void setListener( PlaybackListener listener);

    void reset();
}
