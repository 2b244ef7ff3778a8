/*
 * Comic player container that parses a binary header, builds frame and page tables from the JSON
 * inside it, and then hosts either a FramePlayView (playMode 0) or a PageFlipLayout (any other
 * mode). Incoming data goes through onData and is routed by loadState: in state 0 the header is
 * parsed, in state 1 the buffer is stored and a message is posted to LoadHandler, and in state 2
 * chunks go straight to the active child view. LoadHandler runs startPlayer on the main looper,
 * which creates the child, feeds it pendingData and starts the AutoPlayTask timer. Further byte
 * ranges are requested through ViewCallback.sendWatchRecord, and stop cancels pending messages and
 * the timer and releases the child.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicPageView extends RelativeLayout {
	
	/**
	 * Created in startPlayer when playMode is 0; AutoPlayTask reads it on every tick.
	 */
	FramePlayView frameView;
	/**
	 * Created in startPlayer for every playMode other than 0.
	 */
	PageFlipLayout pageView;
	
	private ViewCallback callback; //初始化时必须传入
	private Context context;
	/**
	 * Bound to the main looper, so startPlayer, which adds child views, runs on the UI thread
	 * whichever thread calls onData.
	 */
	private Handler loadHandler = new LoadHandler(this,Looper.getMainLooper());
	
	private Bitmap pageBitmap; //需要加载的图片，初始化时必传
	private int bitmapWidth;
	private int bitmapHeight;
	private int frameCount = 0; //总帧数
	/**
	 * First data handed to the child view: the first frame copied out of the header, an empty
	 * array, or the whole buffer of the next onData call.
	 */
	private byte[] pendingData = null;
	/**
	 * Together with dataEnd, this is the byte range last requested through sendWatchRecord.
	 */
	private int dataOffset;
	private int dataEnd;
	private int currentPage = 0;
	private int loadState = 0; //0-未解析头，1-头已解析，2-播放中
	/**
	 * Used only as the end argument of sendWatchRecord in refreshCallback when partialLoad is
	 * nonzero.
	 */
	private int chunkSize = 40960; //40KB
	/**
	 * Zero means the header buffer may already carry the first frame's bytes; nonzero means frames
	 * are always requested by range and the following buffer becomes pendingData.
	 */
	private int partialLoad;
	private int pageCount = 0;
	private int groupCount = 0; //章节数
	/**
	 * Passed to setStartFrame once the page-flip view exists; mode 0 does not use it.
	 */
	private int startFrame;
	/**
	 * One FrameInfo per header table entry, in header order; the index of an entry is the frame
	 * number used when a range is requested.
	 */
	private Vector frameInfos = new Vector(); //帧信息
	
	private Vector pageInfos = new Vector();
	private Vector pageGroups = new Vector();
	int playMode; //播放模式
	/**
	 * Set true by startPlayer and read by AutoPlayTask on the timer's own thread.
	 */
	boolean playing;
	
	/**
	 * Daemon timer. stop sets it to null, after which startPlayer schedules nothing on this
	 * instance.
	 */
	Timer autoPlayTimer = new Timer(true);
	/**
	 * A TimerTask can be scheduled only once, so startPlayer should run at most once per instance.
	 */
	TimerTask autoPlayTask = new AutoPlayTask(this);
	
	
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}


	public boolean isPlaying() {
		return playing;
	}


	public int getPageCount() {
		return pageCount;
	}


	/**
	 * Returns the live vector that the parsers fill, not a copy.
	 */
	public Vector getPageInfos() {
		return pageInfos;
	}


	public int getCurrentPage() {
		return currentPage;
	}


	public int getFrameCount() {
		return frameCount;
	}


	public Vector getFrameInfos() {
		return frameInfos;
	}


	/**
	 * Only this constructor sets context and callback, which startPlayer and refreshCallback need.
	 * Views built from an AttributeSet must get setSource before any data arrives.
	 */
	public ComicPageView(Context context,Bitmap pageBitmap,
			int bitmapWidth, int bitmapHeight, int partialLoad, ViewCallback callback, int startFrame) {
		super(context);
		this.context = context;
		this.startFrame = startFrame;
		setSource(pageBitmap,bitmapWidth,bitmapHeight,partialLoad,callback);
	}

	public ComicPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComicPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports load state 1 and re-requests data: (-1, 0) when partialLoad is zero, otherwise the
	 * range from 0 to chunkSize.
	 */
	private void refreshCallback(){
		callback.setLoadState(1);
		if(partialLoad==0){
			callback.sendWatchRecord(-1,0);
		} else{
			callback.sendWatchRecord(0,chunkSize);
		}
	}

	/**
	 * Only stores its arguments; nothing is reloaded or re-parsed.
	 */
	public void setSource(Bitmap pageBitmap,
			int bitmapWidth, int bitmapHeight, int partialLoad, ViewCallback callback){
		this.pageBitmap = pageBitmap;
		this.callback = callback;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.partialLoad = partialLoad;
	}
	
	final void startPlayer(){
		if(playMode==0){
    		frameView = new FramePlayView(this,context,pageBitmap,bitmapWidth,bitmapHeight,callback);
			addView(frameView);
			frameView.loadStage = 1;
			// pendingData can be the empty array from parseHeader when the first frame was not
			// inside the header buffer.
			frameView.onDataReady(pendingData);
			callback.setLoadState(2);
			callback.setLoadState(0);
    	} else{
    		pageView = new PageFlipLayout(this, context, bitmapWidth, bitmapHeight, callback);
    		addView(pageView);
    		pageView.setLoadStage(1);
    		pageView.onDataReady(pendingData);
    		callback.setLoadState(0);
    		setStartFrame(startFrame);
    		ready = true;
    	}
		// From here on, onData skips parsing and forwards every chunk to the child view.
		loadState = 2;
		playing = true;
		// The first tick comes after 1 ms and then every 1000 ms; nothing is scheduled once stop
		// has nulled the timer.
		if(autoPlayTimer != null) autoPlayTimer.schedule(autoPlayTask, 1, 1000);
	}
	
	public void onData(byte[] newData){
		if(loadState==0){
			// On a failed parse, stop cancels the timer and releases any child, and no start
			// message is posted.
			boolean parseResult = parseHeader(newData);
			if(!parseResult){
				stop();
				return;
			}
			// parseHeader may already have set loadState to 1 or 2; only a state still at 0 is
			// advanced to 1.
			if(loadState==0) loadState = 1;
			// With partialLoad zero, the header buffer already holds or has requested the first
			// frame, so the player starts at once. Otherwise the player waits for the next onData
			// buffer.
			if(partialLoad==0){
				try {
					Message msg = new Message();
					msg.what = 0;
					loadHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if(loadState==1){
			// The whole second buffer becomes the child's first data, consumed by startPlayer once
			// the posted message runs.
			pendingData = newData;
			try {
				Message msg = new Message();
				msg.what = 0;
				loadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(loadState==2){
			if(playMode==0){
				frameView.onDataReady(newData);
			} else{
				pageView.onDataReady(newData);
			}
		} 
	}
	
	/**
	 * Reads a base-128 integer, most significant group first: each byte with the high bit set adds
	 * 7 bits and continues, and the first byte without it ends the value. For example, bytes 0x81
	 * 0x05 give (1<<7)|5 = 133 and move posOut[0] forward by 2.
	 */
	private int readVarint(byte[] data, int[] posOut) {
	    int value = 0;
	    int i = posOut[0];
	    while ((data[i] & 0x80) != 0) {
	        value <<= 7;
	        value |= (data[i] & 0x7f);
	        i++;
	    }
	    value <<= 7;
	    value |= (data[i] & 0x7f);
	    i++;
	    posOut[0] = i;
	    return value;
	}
	
	/**
	 * Block layout: one byte, two length bytes, two strings of those lengths, two varints (ivLen
	 * and dataLen), ivLen bytes, a 16-byte CBC IV, then dataLen-16 bytes of AES ciphertext whose
	 * plaintext is gzip data. Returns null when the callback has no key or a caught cipher
	 * exception occurs; a gzip IOException is thrown to the caller.
	 */
	private byte[] decryptPage(long blockId, byte[] block)
			throws IOException {
		int offset = 0;
		int firstByte = 0x00000000FF & block[offset];
		offset++;
		int keyLen = 0x00000000FF & block[offset];
		offset++;
		int verLen = 0x00000000FF & block[offset];
		offset++;
		String key = new String(block,offset,keyLen);
		offset+=keyLen;
		String algo = new String(block,offset,verLen);
		offset+=verLen;
		int[] tempOffset = new int[1];
		tempOffset[0] = offset;
		// tempOffset lets readVarint hand back the advanced position along with the value.
		int ivLen = readVarint(block,tempOffset);
		int dataLen = readVarint(block,tempOffset);
		offset = tempOffset[0];
		String iv = new String(block,offset,ivLen);
		offset+=ivLen;
		// The key is looked up by the block id from the header; a null key returns null before any
		// cipher work.
		String encodedKey = callback.getDecryptKey(blockId);
		if(encodedKey == null){
			return null;
		}
		byte[] skm = Base64Util.decode(encodedKey);
		SecretKeySpec sks = new SecretKeySpec(skm,"AES");
		Cipher cipher = null;
		try {
			// Because the cipher uses NoPadding, dataLen-16 must be a multiple of 16, or doFinal
			// throws IllegalBlockSizeException and null is returned.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		}
		byte[] plainData = null;
		if (cipher != null) {
			// dataLen counts these 16 IV bytes, so dataLen 48 means 16 IV bytes plus 32 ciphertext
			// bytes.
			IvParameterSpec sou = new IvParameterSpec(block,offset,16);
			try {
				cipher.init(Cipher.DECRYPT_MODE, sks, sou);
				offset+=16;
				plainData = cipher.doFinal(block, offset, dataLen-16);
				ByteArrayInputStream in = new ByteArrayInputStream(plainData);
				GZIPInputStream gzip = null;
				gzip = new GZIPInputStream(in);
				// Replaces the decrypted buffer with its gunzipped bytes.
				plainData = StreamUtil.readAll(gzip);
				gzip.close();
				in.close();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		return plainData;
	}
	
	/**
	 * True when data[offset, offset+len) lies inside the array. Written as offset <= length-len,
	 * so no sum can overflow. With length 10 and offset 6, len 4 passes and len 5 fails; an empty
	 * range at offset == length passes.
	 */
	private static boolean hasBytes(byte[] data, int offset, int len) {
		return len >= 0 && offset >= 0 && offset <= data.length - len;
	}
	
	/**
	 * Layout as read here: playMode as an int at byte 9, a flag at 13, a little-endian 8-byte key
	 * id at 14, the frame count at 36, frameCount entries of (name length, name, start, length),
	 * then a JSON length and the JSON, encrypted when the flag is 1. With partialLoad zero, a data
	 * length and the first frame's bytes follow. Any short or malformed field returns false.
	 */
	private boolean parseHeader(byte[] header){
		// 40 bytes cover everything up to and including the frame count at bytes 36..39.
		if(header == null || header.length < 40) return false;
		int offset = 0;
		FrameInfo fi;
		offset+=9;
		playMode = ByteReader.readInt(header, offset);
		offset+=4;
		int encryptFlag = ByteReader.readFlag(header, offset);
		offset++;
		long encryptKey = 0;
		// Bytes from the fourth on are widened to long before shifting, so the <<24 byte cannot
		// turn negative and the upper four bytes are kept.
		encryptKey += (header[offset] & 0xff) + ((header[offset+1] & 0xff) << 8) + ((header[offset+2] & 0xff) << 16) + ((long)(header[offset+3] & 0xff) << 24)
				+ ((long)(header[offset+4] & 0xff) << 32) + ((long)(header[offset+5] & 0xff) << 40) + ((long)(header[offset+6] & 0xff) << 48) + ((long)(header[offset+7] & 0xff) << 56);
		offset+=8;
		offset = 36; //帧数位于第36字节
		frameCount = ByteReader.readInt(header, offset);
		offset+=4;
		// Each entry needs at least 12 bytes (three ints around an empty name), so a count above
		// the remaining bytes / 12 is rejected before the loop. For example, 100 remaining bytes
		// allow at most 8 entries.
		if(frameCount < 0 || frameCount > (header.length - offset) / 12) return false;
		for(int i=0;i<frameCount;i++){
			fi = new FrameInfo();
			if(!hasBytes(header, offset, 4)) return false;
			fi.nameLength = ByteReader.readInt(header, offset);
			offset+=4;
			// A negative nameLength fails hasBytes, so String never receives a negative count.
			if(!hasBytes(header, offset, fi.nameLength)) return false;
			fi.name = new String(header,offset,fi.nameLength);
			offset+=fi.nameLength;
			if(!hasBytes(header, offset, 8)) return false;
			fi.start = ByteReader.readInt(header, offset);
			offset+=4;
			fi.length = ByteReader.readInt(header, offset);
			offset+=4;
			frameInfos.add(fi);
			Log.e("2222222222", "==================================");
			Log.e("2222222222", "name is "+fi.getName());
			Log.e("2222222222", "datalen is "+fi.getLength());
			Log.e("2222222222", "start is "+fi.getStart());
			Log.e("2222222222", "end is "+(fi.getStart()+fi.getLength()));
			Log.e("2222222222", "==================================");
		}
		if(!hasBytes(header, offset, 4)) return false;
		int jsonlen = ByteReader.readInt(header, offset);
		offset+=4;
		if(!hasBytes(header, offset, jsonlen)) return false;
		String json = null;
		try {
			byte[] jsonData = new byte[jsonlen];
			System.arraycopy(header, offset, jsonData, 0, jsonlen);
			// With flag 1, a null result or any exception from decryptPage rejects the header.
			if(encryptFlag==1){
				byte[] decodeData;
				try {
					decodeData = decryptPage(encryptKey, jsonData);
					if(decodeData == null) return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				json = new String(decodeData , 0, decodeData.length, "UTF-8");
			} else{
				json = new String(jsonData , 0, jsonlen, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		// Mode 0 JSON has pixel rects and page groups; other modes have fractional rects scaled by
		// each page's image size.
		if (playMode==0){
			if(!parsePagesJson(json)) return false;
		} else {
			if(!parsePagesMobileJson(json)) return false;
		}
		// targetFrame is an index into frameInfos; on a fresh instance currentPage is 0, so it is
		// 1.
		int targetFrame = currentPage+1;
		if(partialLoad==0){
			// With partialLoad zero, the buffer continues after the JSON with a data length and
			// possibly the target frame's bytes.
			offset+=jsonlen;
			if(!hasBytes(header, offset, 4)) return false;
			int datalen = ByteReader.readInt(header, offset);
			offset+=4;
			if(datalen < 0) return false;
			pendingData = new byte[0];
			if(targetFrame == 1){
				// If all datalen bytes are present they are copied for the player's first feed.
				// Otherwise the player starts with an empty array and the range from offset to
				// offset plus frame 1's length is requested; for example, offset 500 and length
				// 2000 request 500..2500.
				if(header.length>=offset+datalen){
					pendingData = new byte[datalen];
					System.arraycopy(header, offset, pendingData, 0 , datalen);
					targetFrame++;
				} else{
					// loadState 2 makes onData pass later chunks straight to the child, and onData
					// does not lower it back to 1.
					loadState = 2;
					if(targetFrame >= frameInfos.size()) return false;
					
					dataEnd = offset+((FrameInfo)frameInfos.get(targetFrame)).length;
					callback.sendWatchRecord(offset, dataEnd);
					targetFrame++;
				}
			} else{
				// For a nonzero currentPage, the target frame's own start..start+length range is
				// requested instead.
				loadState = 2;
				if(targetFrame < 0 || targetFrame >= frameInfos.size()) return false;
				
				fi = (FrameInfo) frameInfos.get(targetFrame);
				dataOffset = fi.start;
				dataEnd = dataOffset+fi.length;
				callback.sendWatchRecord(dataOffset, dataEnd);
				targetFrame++;
			}
		} else{
			// Partial mode: loadState 1 makes the next onData buffer the pendingData. The target
			// is clamped to 1..pageCount and must then be a valid frameInfos index; for example,
			// currentPage 7 with pageCount 5 targets frame 5.
			loadState = 1;
			targetFrame = Math.max(1,targetFrame);
			targetFrame = Math.min(targetFrame, pageCount);
			if(targetFrame < 0 || targetFrame >= frameInfos.size()) return false;
			
			fi = (FrameInfo) frameInfos.get(targetFrame);
			dataOffset = fi.start;
			dataEnd = dataOffset+fi.length;
			callback.sendWatchRecord(dataOffset, dataEnd);
			targetFrame++;
		}
		return true;
	}
	
	/**
	 * Fills pageGroups and pageInfos from JSON of the form {header:{pageNum}, pageGroup:{groupNum,
	 * group:[...]}, page:[...]}. Loop counts come from pageNum, groupNum and frameNum rather than
	 * array lengths, so a shorter array throws JSONException and false is returned, keeping any
	 * entries already added.
	 */
	private boolean parsePagesJson(String strJson){
		try {
			JSONObject page;
			PageInfo info;
			PageFrame frame;
			JSONArray frameArr;
			String[] rectArr;
			JSONObject pageObj = new JSONObject(strJson);
			pageCount = pageObj.getJSONObject("header").getInt("pageNum");
			JSONObject groups = pageObj.getJSONObject("pageGroup");
			groupCount = groups.getInt("groupNum");
			JSONArray groupArr = groups.getJSONArray("group");
			PageGroup group;
			for(int j=0;j<groupCount;j++){
				group = new PageGroup();
				JSONObject pg = groupArr.getJSONObject(j);
				group.setRangeFrom(pg.getInt("rangeFrom"));
				group.setRangeTo(pg.getInt("rangeTo"));
				group.setName(pg.getString("name"));
				pageGroups.add(group);
			}
			JSONArray pages = pageObj.getJSONArray("page");
			for(int i=0;i<pageCount;i++){
				info = new PageInfo();
				info.index = i;
				page = pages.getJSONObject(i);
				info.decoded = false;
				info.frameNum = page.getInt("frameNum");
				info.desc = page.getString("desc");
				// A literal "null" desc, in any letter case and with surrounding spaces, becomes
				// an empty string.
				if(info.desc == null || (info.desc!=null && "null".equals(info.desc.trim().toLowerCase()))){
					info.desc = "";
				}
				info.fileName = page.getString("fileName");
				info.frames = new Vector();
				for(int j=0;j<info.frameNum;j++){
					frame = new PageFrame();
					frameArr = page.getJSONArray("frame");
					String rectStr = frameArr.getJSONObject(j).getString("rect");
					// rect is "left,top,right,bottom" in pixels, and width and height are derived
					// from it: "10,20,110,70" gives width 100 and height 50.
					rectArr = rectStr.split(",");
					frame.rect = new PageRect();
					frame.rect.left = Integer.parseInt(rectArr[0]);
					frame.rect.top = Integer.parseInt(rectArr[1]);
					frame.rect.width = Integer.parseInt(rectArr[2]) - frame.rect.left;
					frame.rect.height = Integer.parseInt(rectArr[3]) - frame.rect.top;
					frame.index = j;
					info.frames.add(frame);
				}
				pageInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Same walk over pages but without page groups. Each page also has mobileImgWidth and
	 * mobileImgHeight, and its rect values are fractions of those.
	 */
	private boolean parsePagesMobileJson(String strJson){
		try {
			JSONObject obj;
			PageInfo info;
			PageFrame frame;
			JSONArray frameArr;
			String[] rectArr;
			JSONObject pageObj = new JSONObject(strJson);
			pageCount = pageObj.getJSONObject("header").getInt("pageNum");
			JSONArray pages = pageObj.getJSONArray("page");
			for(int i=0;i<pageCount;i++){
				info = new PageInfo();
				info.index = i;
				obj = pages.getJSONObject(i);
				info.decoded = false;
				info.frameNum = obj.getInt("frameNum");
				info.desc = obj.getString("desc");
				info.fileName = obj.getString("fileName");
				info.frames = new Vector();
				int mobileWidth = obj.getInt("mobileImgWidth");
				int mobileHeight = obj.getInt("mobileImgHeight");
				for(int j=0;j<info.frameNum;j++){
					frame = new PageFrame();
					frameArr = obj.getJSONArray("frame");
					String rectStr = frameArr.getJSONObject(j).getString("rect");
					rectArr = rectStr.split(",");
					frame.rect = new PageRect();
					// Products are truncated by the int cast. For example, "0.25,0.5,0.75,1" on a
					// 400x800 image gives left 100, top 400, width 200 and height 400.
					frame.rect.left = (int) (Float.parseFloat(rectArr[0])*mobileWidth);
					frame.rect.top = (int) (Float.parseFloat(rectArr[1])*mobileHeight);
					frame.rect.width = (int) (Float.parseFloat(rectArr[2])*mobileWidth) - frame.rect.left;
					frame.rect.height = (int) (Float.parseFloat(rectArr[3])*mobileHeight) - frame.rect.top;
					frame.index = j;
					info.frames.add(frame);
				}
				pageInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Set true by startPlayer after the page-flip view has been fed; mode 0 leaves it unchanged.
	 */
	public boolean ready;
	
	/**
	 * Sets currentPage to 0 so that a later header parse targets frame 1, then re-requests data
	 * through refreshCallback.
	 */
	public void resetPage(){
		currentPage = 0;
		refreshCallback();
	}
	
	/**
	 * Safe to call more than once: the queued start message is removed, and the timer is nulled
	 * after its first cancel, so auto-play cannot restart on this instance.
	 */
	public void stop(){
		if(loadHandler.hasMessages(0)) loadHandler.removeMessages(0);
		if(autoPlayTimer != null) {
			autoPlayTimer.cancel();
			autoPlayTimer.purge();
			autoPlayTimer = null;
		}
		if(playMode == 0){
    		if(frameView!=null) frameView.clearCache();
    	} else{
    		if(pageView != null) pageView.release();
    	}
	}
	
	public void setCurrentPage(int pageNum){ //跳转某一具体页
		// currentPage+1 becomes the target frame on the next header parse.
		currentPage = pageNum;
		refreshCallback();
	}
	
	/**
	 * Call only after startPlayer, since the active child is null before that.
	 */
	public void resumePlay(){
		if(playMode == 0){
    		frameView.nextPage();
    	} else{
    		pageView.nextPage();
    	}
	}
	
	public int getPageTotal(){
		return pageCount;
	}
	
	/**
	 * Returns 0 until the active child view exists.
	 */
	public int getPlayedFrame(){
		int frame = 0;
		if(playMode == 0){
    		if(frameView!=null) frame = frameView.getPageIndex();
    	} else{
    		if(pageView != null) frame = pageView.getPageIndex();
    	}
		return frame;
	}
	
	/**
	 * Page groups are parsed only from mode 0 JSON, so other modes return null rather than the
	 * empty vector.
	 */
	public Vector getPageGroups(){
		if(playMode == 0){
			return pageGroups;
    	} else{
    		return null;
    	}
	}
	
	/**
	 * Does nothing while the active child view has not been created yet.
	 */
	public void seekFrame(int frame){
		if(playMode == 0){
			if(frameView!=null) frameView.goToPage(frame);
    	} else{
    		if(pageView != null) pageView.goToPage(frame);
    	}
	}
	
	/**
	 * Only playMode 1 forwards the frame, as pageView's flip mode; startPlayer calls this itself
	 * after creating pageView.
	 */
	public void setStartFrame(int frame){
		if(playMode==1) pageView.setFlipMode(frame);
	}
	
	/**
	 * Frees the pixel memory of a live bitmap and requests a GC; null or already recycled bitmaps
	 * are skipped.
	 */
	public void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
			}
		}
	}
	
	/**
	 * Two-pass decode: a bounds-only pass reads the size, then a full pass uses the computed
	 * sample size. The third argument goes to decodeByteArray as a length counted from start.
	 * inPurgeable is set by reflection, and a missing field is caught and skipped. On
	 * OutOfMemoryError the error is reported, frame memory is released, everything stops and null
	 * is returned.
	 */
	public Bitmap decodeBitmap(byte[] data,int start,int end) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    try {
	        Field InPurgeable = options.getClass().getField("inPurgeable");
	        if(InPurgeable != null){
	        	InPurgeable.setBoolean(options, true);
	        }
	    } catch (Throwable t) {
	        t.printStackTrace();
	    }
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, start, end, options);
	    // The pixel limit equals the image's own pixel count and minSideLength is -1, so for a
	    // normally sized image computeSize gives 1 and the image decodes at full size.
	    options.inSampleSize=calcSampleSize(options, -1, options.outWidth*options.outHeight);
	    options.inJustDecodeBounds = false;
	    Bitmap bit = null;
	    try {
	    	Log.e("p2fplayer", "length is "+data.length);
	        bit = BitmapFactory.decodeByteArray(data, start, end, options);
	    } catch (OutOfMemoryError error) {
	        callback.reportError(error,"decode byteArray fail");
	        if(frameView!=null) frameView.releaseMemory();
	        stop(); // and stop it all
	    }
	    return bit;
	}


	/**
	 * 计算图片采样率
	 */
	public int calcSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
	    // Sizes up to 8 round up to a power of two (3 to 4, 5 to 8); larger sizes round up to a
	    // multiple of 8 (9 to 16, 17 to 24).
	    int initialSize = computeSize(options, minSideLength, maxNumOfPixels);
	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }
	
	    return roundedSize;
	}
	/**
	 * 计算初始缩放倍数
	 */
	private int computeSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
	    int initialSize;
	    int width = options.outWidth;
	    int height = options.outHeight;
	
	    // lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels, so
	    // 4000x3000 with a limit of 3,000,000 gives ceil(sqrt(4)) = 2. A value of -1 turns the
	    // limit off.
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt((double) width * height / maxNumOfPixels));
	    int upperBound;
	    // upperBound is the largest factor that keeps both sides at least minSideLength, or 128
	    // when that is -1.
	    if (minSideLength == -1) {
	        upperBound = 128;
	    } else {
	        int minSideA = (int) Math.floor((double) width / minSideLength);
	        int minSideB = (int) Math.floor((double) height / minSideLength);
	        upperBound = Math.min(minSideA, minSideB);
	    }
	
	    // When the two bounds conflict, the pixel limit wins.
	    if (upperBound < lowerBound) {
	        return lowerBound;
	    }
	
	    // With no limits there is no reduction; with only a pixel limit lowerBound is used,
	    // otherwise upperBound.
	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        initialSize = 1;
	    } else if (minSideLength == -1) {
	        initialSize = lowerBound;
	    } else {
	        initialSize = upperBound;
	    }
	
	    return initialSize;
	}
}
