/*
 * Host interface that ComicPageView reports to and passes on to its child views: load and play
 * states, errors, byte ranges to fetch, taps, and decryption keys looked up by id.
 */
package unnamed;

public interface ViewCallback {
	/**
	 * 状态回调
	 */
	public abstract void setLoadState(int state);
	/**
	 * 异常回调
	 * @param e 异常对象
	 * @param obj 附加数据
	 */
	public abstract void reportError(Throwable e,Object obj);
	
	public abstract void setPlayState(int state);
	
	public abstract void updateFrameRange(int currentFrame, int starving);
	/**
	 * 请求数据区间
	 * @param offset 起始位置
	 * @param end 结束位置
	 */
	public abstract void sendWatchRecord(int offset,int end);
	
	public abstract boolean handleTap(int index);
	/**
	 * 获取解密密钥
	 * @param trackId 密钥编号
	 * @return 密钥
	 */
	public abstract String getDecryptKey(long trackId);
}
