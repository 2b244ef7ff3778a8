/*
 * Keeps which chapters of a content a user has bought, in a SQLite table opened through
 * BookmarkDbHelper. Every value is encoded before it is written or used as a query argument, so
 * rows only match through these methods. recordPurchase checks for an existing row with
 * queryByChapter before inserting, keeping one row per chapter, content and user.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PurchaseStore {

	/**
	 * Database and table names given to the helper; every query here builds its SQL from
	 * tableName.
	 */
	private String dbName = "IsBuydbName";
	private String tableName = "IsBuytableName";
	private BookmarkDbHelper dbHelper;
    private SQLiteDatabase database;
    int dbVersion = 1;
    private Context context;

    /**
     * The writable database is opened at construction and stays open until close.
     */
    public PurchaseStore( Context context) {
        this.context = context;
        dbHelper = new BookmarkDbHelper(this, context,dbName,tableName);
        database = dbHelper.getWritableDatabase();
    }
    
    /**
     * A null argument returns false without touching the database. Otherwise it returns true
     * whether a new row was added or one already existed.
     */
    public Boolean recordPurchase(String chapterId, String contentId,String userId){
    	if(chapterId == null || contentId == null || userId== null){
    		return false;
    	}
    	Cursor result = queryByChapter(chapterId,contentId,userId);
    	// No first row means no matching purchase, so only then is a row inserted.
    	if(!result.moveToFirst()){
        	insertPurchase(chapterId,contentId,userId);
    	}
    	result.close();
		return true;
    }
    
    /**
     * Values are stored encoded with DataCodec. The query methods encode their arguments the
     * same way so that lookups match stored rows. Returns the new row id, or -1 on failure.
     */
    public long insertPurchase(String chapterId, String contentId,String userId){
		chapterId = DataCodec.encode(chapterId);
        contentId = DataCodec.encode(contentId);
        userId = DataCodec.encode(userId);
    	ContentValues values = new ContentValues();
        values.put("chapterId",chapterId);
        values.put("contentId",contentId);
        values.put("userID",userId);
        return database.insert(tableName, null, values);
    }
    

    /**
     * Returns all rows for the content and user; the caller must close the cursor.
     */
    public Cursor queryByContent(String contentId, String userId){
    	contentId = DataCodec.encode(contentId); 
    	userId = DataCodec.encode(userId);
    	String sql = "select * from "+ tableName + " where contentId = ? and userID = ?";
    	return database.rawQuery(sql,new String[] {String.valueOf(contentId), String.valueOf(userId)});
    }
    
    /**
     * Matches one chapter for the content and user; recordPurchase uses this to detect duplicates.
     */
    public Cursor queryByChapter(String chapterId, String contentId, String userId){
    	contentId = DataCodec.encode(contentId); 
    	userId = DataCodec.encode(userId);
    	chapterId = DataCodec.encode(chapterId);
    	String sql = "select * from "+ tableName + " where contentId = ? and userID = ? and chapterId = ?";
    	return database.rawQuery(sql,new String[] {String.valueOf(contentId), String.valueOf(userId),
    			String.valueOf(chapterId)});
    }
    
     /**
      * Closing the helper also closes the database opened in the constructor.
      */
     public void close() {
        if(dbHelper != null) {
            dbHelper.close();
        }
    }
}
