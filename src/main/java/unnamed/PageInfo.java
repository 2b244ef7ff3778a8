/*
 * Per-page data from the player JSON: index, frame count, file name, description and a Vector of
 * PageFrame regions.
 */
package unnamed;

import java.util.Vector;

public class PageInfo {
	public Vector frames;
	public int index;
	public int frameNum;
	public int viewState;
	public boolean decoded;
	public String fileName;
	public String tag;
	public String desc;
	
	public PageInfo(){
		index = 0;
		frameNum = 0;
		viewState = 0;
		fileName = null;
		tag = null;
		decoded = false;
		desc = null;
	}
}
