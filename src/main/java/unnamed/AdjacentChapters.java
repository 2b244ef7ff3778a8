/*
 * Plain holder for one chapter's neighbours; every value, the result code included, is kept as a
 * string.
 */
package unnamed;

/**
 * The previous and next chapter of a chapter (LastPageRecommendRsp), with the
 * names of the chapter being read.
 */
public class AdjacentChapters {
	public String resultCode;
	public String resultMsg;
	public String prevCategoryId;
	public String prevName;
	public String prevChargeMode;
	public String nextCategoryId;
	public String nextName;
	public String nextChargeMode;
	public String chapterName;
	public String contentName;
}
