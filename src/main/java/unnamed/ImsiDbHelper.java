/*
 * SQLite helper for comicImsi.db, schema version 2, holding one table with a user_imsi text and an
 * auto-login bit per row. Each write opens the database, acts on one row or the whole table, and
 * closes it again.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImsiDbHelper extends SQLiteOpenHelper {

	public ImsiDbHelper(Context context) {
		super(context, "comicImsi.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table comicImsiTbl("
				+ "_id integer primary key AUTOINCREMENT," + "user_imsi text,"
				+ "user_isAutoLogin bit);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored rows are lost on upgrade.
		db.execSQL("drop table if exists comicImsiTbl");
		onCreate(db);
	}

	/**
	 * 插入数据
	 */
	public void insertRecord(ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert("comicImsiTbl", null, cv);
		db.close();
	}

	/**
	 * 清空表记录
	 */
	public void clearRecords() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("comicImsiTbl", null, null);
		db.close();
	}

	/**
	 * 查询所有数据
	 */
	public Cursor queryAll() {
		// The database stays open because the returned cursor reads from it; the caller owns the
		// cursor.
		SQLiteDatabase db = this.getWritableDatabase();
		return db.query("comicImsiTbl", null, null, null, null, null,
				null);
	}

}
