/*
 * Mutable carrier of one chapter's request fields, set field by field by callers;
 * ChapterOpenClickListener, for one, sets pageNum to "0" and link to null.
 */
package unnamed;

/**
 * The chapter a request or the reader works on. launchReader passes each field on as the intent
 * extra of the same name; link is the bundled asset, the downloaded file or the play URL.
 */
public class DownloadParams {
    public String comicId;
    public String contentId;
    public String contentName;
    public String chapterId;
    public String chapterName;
    public String link;
    public String image;
    public String pageNum;
    public String playWay;
    public String productId;
    /**
     * The only field with a non-null default, 1.
     */
    public int downState = 1;
}
