/*
 * Header table entry: the frame's name and its byte length, plus the byte start and length later
 * requested through sendWatchRecord.
 */
package unnamed;

public class FrameInfo {
	public int nameLength;
	public String name;
	public int start;
	public int length;
	
	public FrameInfo(){
		nameLength = 0;
		name = null;
		start = 0;
		length = 0;
	}
	
	public String getName(){
		return name;
	}
	
	public int getStart(){
		return start;
	}
	
	public int getLength(){
		return length;
	}
}
