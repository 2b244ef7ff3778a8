/*
 * Named page range, filled by its setters from one pageGroup entry of mode 0 JSON, with rangeFrom
 * and rangeTo stored as given.
 */
package unnamed;

public class PageGroup{
	private String name;
	private int rangeFrom;
	private int rangeTo;
	
	public PageGroup(){
		name = null;
		rangeFrom = 0;
		rangeTo = 0;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRangeFrom(int rangeFrom) {
		this.rangeFrom = rangeFrom;
	}

	public void setRangeTo(int rangeTo) {
		this.rangeTo = rangeTo;
	}
}
