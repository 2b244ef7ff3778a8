/*
 * Stores one row per chapter download in table tb_table of db_table.db, with every column value
 * passed through DataCodec.encode, so each lookup encodes its keys the same way to match the
 * stored text. The constructor opens a writable connection held in db, and callers create one
 * instance per operation and call close afterwards. saveTask looks the row up by encoded contentID
 * and chapterId and then calls updateTask or insertTask. The query methods return open Cursors
 * that the caller must close.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 数据库处理类
 * 
 * 封装了对数据库的增、删、改、查操作 功能包括 ： 1、建立数据库的构造方法 2、数据库增加 3、数据库的关闭 4、查询数据库 5、指定内容的查询
 * 
 */
public class DownloadDatabase {

	private SQLiteDatabase db;
	private DatabaseHelper helper;

	private Context context;

	/**
	 * 建立数据库
	 */
	public DownloadDatabase(Context context) {
		this.context = context;
		// 创建数据库
		helper = new DatabaseHelper(context,
				"db_table.db", "tb_table");
		// The connection is opened here, so each instance holds an open database until close() is
		// called.
		db = helper.getWritableDatabase();
	}

	/**
	 * 增加新内容
	 * 
	 * @param contentName
	 * @param comicId
	 * @param contentId
	 * @param imageUrl
	 * @param chapterName
	 * @param chapterId
	 * @param downloadUrl
	 * @param totalSize
	 * @param receivedSize
	 * @param isDown
	 */
	public boolean saveTask(String contentName, String comicId,
			String contentId, String chapterName, String chapterId,
			String downloadUrl, long totalSize, long receivedSize,
			boolean isDown, String imageUrl, String position,
			String totalshowsize) {

		// Only these five arguments are checked. comicId, downloadUrl, position and totalshowsize
		// are passed on unchecked, and a false return means nothing was written.
		if (contentId == null || contentName == null || chapterName == null
				|| chapterId == null || imageUrl == null) {
			return false;
		}

		String ContentId = DataCodec.encode(contentId);
		String chapterID = DataCodec.encode(chapterId);
		// The columns hold encoded text, so the keys are encoded before the comparison.
		String sql = "select * from tb_table where contentID = ? and chapterId = ?;";
		Cursor cursor = db.rawQuery(sql, new String[] {
				String.valueOf(ContentId), String.valueOf(chapterID) });
		// An existing row is updated. The update path does not write position or totalshowsize, so
		// those columns keep the values they got at insert time.
		if (cursor.moveToFirst()) {
			updateTask(contentName, comicId, contentId, chapterName, chapterId,
					downloadUrl, totalSize, receivedSize, isDown, imageUrl);
		} else {

			insertTask(contentName, comicId, contentId, chapterName, chapterId,
					downloadUrl, totalSize, receivedSize, isDown, imageUrl,
					position, totalshowsize);
		}
		// 如果不关闭改Cursor会持续泄露内存
		cursor.close();
		// Returns true whether or not the insert or update changed a row.
		return true;
	}

	/**
	 * 删除下载记录
	 * 
	 * @param contentId
	 * @param chapterId
	 * @return
	 */
	public int deleteTask(String contentId, String chapterId) {
		// Returns the number of rows deleted, which is 0 when no row matches.
		String[] whereArgs = new String[] { DataCodec.encode(contentId),
				DataCodec.encode(chapterId) };
		return db.delete("tb_table",
				"contentID =? and chapterId =?", whereArgs);
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. Numbers are stored as encoded
	 * decimal text: a totalSize of 2000000 is stored as the encoding of "2000000", and isDown as
	 * the encoding of "true" or "false".
	 */
	private long insertTask(String contentName, String comicId,
			String contentId, String chapterName, String chapterId,
			String downloadUrl, long totalSize, long receivedSize,
			boolean isDown, String imageUrl, String position,
			String totalshowsize) {
		ContentValues values = new ContentValues();
		values.put("contentName", DataCodec.encode(contentName));
		values.put("comicID", DataCodec.encode(comicId));
		values.put("imageUrl", DataCodec.encode(imageUrl));
		values.put("contentID", DataCodec.encode(contentId));
		values.put("chapterName", DataCodec.encode(chapterName));
		values.put("chapterId", DataCodec.encode(chapterId));
		values.put("DmhDlUrl", DataCodec.encode(downloadUrl));
		values.put("DmhTotalSize", DataCodec.encode(String.valueOf(totalSize)));
		values.put("receiveData", DataCodec.encode(String.valueOf(receivedSize)));
		values.put("position", DataCodec.encode(position));
		values.put("totalshowsize", DataCodec.encode(totalshowsize));
		values.put("DownloadState",
				isDown ? DataCodec.encode("true") : DataCodec.encode("false"));
		Log.e("demo", "insert(String contentName, String comicId, String contentId）===走了");
		return db.insert("tb_table", null, values);

	}

	/**
	 * Rewrites every column except position and totalshowsize on the rows matching the encoded
	 * ids, and returns the count of affected rows.
	 */
	public long updateTask(String contentName, String comicId,
			String contentId, String chapterName, String chapterId,
			String downloadUrl, long totalSize, long receivedSize,
			boolean isDown, String imageUrl) {

		long ret = -1;

		String[] whereArgs = new String[] { DataCodec.encode(contentId),
				DataCodec.encode(chapterId) };
		ContentValues values = new ContentValues();
		values.put("contentName", DataCodec.encode(contentName));
		values.put("comicID", DataCodec.encode(comicId));
		values.put("imageUrl", DataCodec.encode(imageUrl));
		values.put("contentID", DataCodec.encode(contentId));
		values.put("chapterName", DataCodec.encode(chapterName));
		values.put("chapterId", DataCodec.encode(chapterId));
		values.put("DmhDlUrl", DataCodec.encode(downloadUrl));
		values.put("DmhTotalSize", DataCodec.encode(String.valueOf(totalSize)));
		values.put("receiveData", DataCodec.encode(String.valueOf(receivedSize)));
		values.put("DownloadState",
				isDown ? DataCodec.encode("true") : DataCodec.encode("false"));
		Log.e("demo", "update(String contentName, String comicId, String contentId）===走了");
		ret = db.update("tb_table", values,
				"contentID =? and chapterId =?", whereArgs);

		return ret;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		helper.close();
	}

	public Cursor queryComics() {
		// Returns one row per contentID, with the highest _id first. DownloadManager.loadTasks
		// walks these rows.
		String sql ="select * from tb_table GROUP BY contentID ORDER BY  _id desc";
		return db.rawQuery(sql, null);
	}

	/**
	 * contentId is not encoded here, because the caller passes the value it read from the
	 * contentID column, which is already encoded.
	 */
	public Cursor queryChapters(String contentId) {
		String sql = "select * from tb_table where contentID = ? order by chapterId asc";
		return db.rawQuery(sql, new String[] { String.valueOf(contentId) });
	}

	/**
	 * Unlike queryChapters, this encodes both ids, so it expects raw ids.
	 */
	public Cursor queryChapter(String contentId, String chapterId) {
		String contentID = DataCodec.encode(contentId);
		String chapterID = DataCodec.encode(chapterId);
		String sql = "select * from tb_table where contentID = ? and chapterId = ? order by chapterId asc";
		return db.rawQuery(sql, new String[] { String.valueOf(contentID),
				String.valueOf(chapterID) });
	}

	/**
	 * Returns true when any row for this chapter, under any content, has DownloadState stored as
	 * "false", which persistTask writes for tasks in state 0.
	 */
	public boolean hasIncomplete(String chapterId) {
		Cursor cursor = null;
		boolean ret = false;
		try {
			String sql = "select * from tb_table where chapterId = ?  and DownloadState = ?";
			// The finally block closes db, so a later call must reopen it here.
			if (!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			cursor = db.rawQuery(sql, new String[] {
					String.valueOf(DataCodec.encode(chapterId)),
					String.valueOf(DataCodec.encode("false")) });
			if (cursor.moveToFirst()) {
				cursor.close();
				ret = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// This closes the instance's shared connection after each call, and db stays closed
			// until the next hasIncomplete reopens it.
			if (db.isOpen()) {
				db.close();
			}
		}
		return ret;
	}
}
