/*
 * Stores several kinds of records in SQLite, and the store type given to the constructor picks the
 * database file and table and, through StoreOpenHelper, the schema. Types 1 and 2 hold content,
 * chapter and page bookmarks, whose size is held down by trimToLimit and trimContent. Type 5 holds
 * read chapters keyed by a phone value, and type 4 holds one settings row that is read and written
 * column by column. Every value is written through DataCodec.encode, and ids also carry the fixed
 * prefix, so each lookup applies the same prefix and encoding to its arguments before comparing.
 * The read-chapter methods close the shared database when done and reopen it only where they check
 * isOpen; the other methods use it without that check.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookmarkStore
{
  /**
   * Opened writable in the constructor. The read-chapter methods close it after use and reopen it
   * through helper when they find it closed.
   */
  private SQLiteDatabase database;
  private StoreOpenHelper helper;
  /**
   * Set by initTableNames and stays null for a store type outside 1 to 5.
   */
  public String dbFileName;
  public String tableName;
  /**
   * Also read by StoreOpenHelper.onCreate to choose which schema to create.
   */
  public int type;
  public static String bookmarkDbFile = "userbookmark.db";
  public static String bookmarkTable = "userbook";
  public static String keywordsDbFile = "keywords.db";
  public static String keywordsTable = "keywords";
  public static String appDbFile = "app_set.db";
  public static String appTable = "app_set";
  /**
   * Column names of the type 4 settings table. StoreOpenHelper builds its schema from these same
   * fields, so renaming one changes only tables created afterwards.
   */
  public static String shakeColumn = "shake";
  public static String soundColumn = "sound";
  public static String loadmoreColumn = "loadmore";
  public static String rememberColumn = "remmenber";
  public static String loginColumn = "login";
  public static String phoneColumn = "phone";
  public static String passwordColumn = "password";
  public static String stateColumn = "state";
  public static String isFirstColumn = "isfirst";

  /**
   * The order matters: initTableNames must set the file and table names before the helper is
   * built, and getWritableDatabase then runs onCreate on first use, which creates the table.
   */
  public BookmarkStore(Context context, int type)
  {
    this.type = type;
    initTableNames(type);
    this.helper = new StoreOpenHelper(this, context, this.dbFileName, this.tableName);
    this.database = this.helper.getWritableDatabase();
  }

  /**
   * Any other value returns without setting either name, so the helper gets a null file name,
   * which SQLiteOpenHelper treats as an in-memory database.
   */
  private void initTableNames(int storeType)
  {
    if (storeType == 1)
    {
      this.dbFileName = "systembookmark.db";
      this.tableName = "systembook";
      return;
    }
    if (storeType == 2)
    {
      this.dbFileName = bookmarkDbFile;
      this.tableName = bookmarkTable;
      return;
    }
    if (storeType == 3)
    {
      this.dbFileName = keywordsDbFile;
      this.tableName = keywordsTable;
      return;
    }
    if (storeType == 4)
    {
      this.dbFileName = appDbFile;
      this.tableName = appTable;
      return;
    }
    if (storeType == 5)
    {
      this.dbFileName = "readbookmark.db";
      this.tableName = "readmbook";
      return;
    }
  }

  public void close()
  {
    this.helper.close();
  }

  // Ids are stored with a fixed "123456" prefix.
  public long saveBookmark(String contentId, String comicId, String contentName, String chapterId, String chapterName, String image, String link, String pageNum)
  {
    // Keeps one row per content. A row with the same content id is overwritten with the new
    // chapter and page; otherwise the oldest row may be trimmed and a new row inserted. Returns -1
    // for a null content or chapter id, else the update's row count or the insert's row id.
    long result;
    if ((contentId == null) || (chapterId == null))
      return -1L;
    // The prefix is added only when missing, so an id that already carries it is not doubled; for
    // example "42" becomes "123456" + "42".
    if (!contentId.startsWith("123456"))
      contentId = "123456" + contentId;
    if (!comicId.startsWith("123456"))
      comicId = "123456" + comicId;
    if (!chapterId.startsWith("123456"))
      chapterId = "123456" + chapterId;
    // The column holds encoded values, so the argument must be encoded the same way insertRecord
    // encodes it.
    String encodedContentId = DataCodec.encode(contentId);
    String sql = "select * from " + this.tableName + " where contentid = ? ;";
    Cursor cursor = this.database.rawQuery(sql, new String[] { encodedContentId });
    if (cursor.moveToFirst())
      result = updateRecord(contentId, comicId, contentName, chapterId, chapterName, image, link, pageNum);
    else
    {
      // Trimming runs only on the insert path, because an update does not add a row.
      trimToLimit();
      result = insertRecord(contentId, comicId, contentName, chapterId, chapterName, image, link, pageNum, System.currentTimeMillis());
    }
    cursor.close();
    return result;
  }

  public int addRecord(String contentId, String comicId, String contentName, String chapterId, String chapterName, String image, String link, String pageNum)
  {
    // Adds one bookmark per content, chapter and page triple. Returns -1 for null ids, -2 when
    // that triple already exists, and 1 after trimming and inserting.
    if ((contentId == null) || (chapterId == null))
      return -1;
    if (!contentId.startsWith("123456"))
      contentId = "123456" + contentId;
    if (!comicId.startsWith("123456"))
      comicId = "123456" + comicId;
    if (!chapterId.startsWith("123456"))
      chapterId = "123456" + chapterId;
    String encodedContentId = DataCodec.encode(contentId);
    String encodedChapterId = DataCodec.encode(chapterId);
    String encodedPageNum = DataCodec.encode(pageNum);
    String sql = "select * from " + this.tableName + " where contentid = ? and " + "chapterid = ? and " + "pagenum = ?;";
    Cursor cursor = this.database.rawQuery(sql, new String[] { encodedContentId, encodedChapterId, String.valueOf(encodedPageNum) });
    if (cursor.moveToFirst())
    {
      cursor.close();
      return -2;
    }
    cursor.close();
    // trimContent runs first and keeps a content at 10 rows after the insert. For example, with 10
    // rows it deletes the oldest, leaving 9 plus the new row. trimToLimit then holds the table at
    // 50.
    trimContent(contentId);
    trimToLimit();
    // One timestamp is used both for the new row and for markContent, so every row of this content
    // gets the same contentsign and they sort together in queryAllByContentSign.
    long now = System.currentTimeMillis();
    insertRecord(contentId, comicId, contentName, chapterId, chapterName, image, link, pageNum, now);
    markContent(contentId, now);
    return 1;
  }

  // Without a logged-in user, rows are stored under the placeholder phone 12345678910.
  public int recordChapter(String chapterId)
  {
    // Returns -1 for null. If the current user already has a row for the chapter, refreshes its
    // time and returns -2; otherwise inserts a row and returns 1. The user is the encoded
    // AppConfig.whitelistState, or the placeholder phone when it is null.
    if (chapterId == null)
      return -1;
    if (!chapterId.startsWith("123456"))
      chapterId = "123456" + chapterId;
    String encodedChapterId = DataCodec.encode(chapterId);
    String sql;
    String[] selectionArgs;
    if (AppConfig.whitelistState == null)
    {
      // The placeholder is written into the SQL as a literal, so only the chapter id is bound.
      sql = "select * from " + this.tableName + " where " + "chapterid" + " = ? and " + phoneColumn + " = " + "12345678910" + " ;";
      selectionArgs = new String[] { encodedChapterId };
    }
    else
    {
      String encodedPhone = DataCodec.encode(AppConfig.whitelistState);
      sql = "select * from " + this.tableName + " where " + "chapterid" + " = ? and " + phoneColumn + " = ? ;";
      selectionArgs = new String[] { encodedChapterId, String.valueOf(encodedPhone) };
    }
    // An earlier chapter call may have closed the database, so it is reopened before the query.
    if (!this.database.isOpen())
      this.database = this.helper.getWritableDatabase();
    Cursor cursor = this.database.rawQuery(sql, selectionArgs);
    if (cursor.moveToFirst())
    {
      if (cursor != null)
      {
        String phone = AppConfig.whitelistState == null ? "12345678910" : DataCodec.encode(AppConfig.whitelistState);
        ContentValues values = new ContentValues();
        values.put("insertdatetime", Long.valueOf(System.currentTimeMillis()));
        String whereClause = "chapterid" + " = ? and " + phoneColumn + " = ?";
        String[] whereArgs = new String[2];
        // The chapter id comes from the matched row, already encoded, so it goes into whereArgs
        // unchanged.
        whereArgs[0] = cursor.getString(cursor.getColumnIndexOrThrow("chapterid"));
        whereArgs[1] = phone;
        this.database.update(this.tableName, values, whereClause, whereArgs);
        cursor.close();
      }
      if (this.database.isOpen())
        this.database.close();
      return -2;
    }
    if (cursor != null)
      cursor.close();
    // Closed before insertChapter, which reopens the database itself and closes it again.
    if (this.database.isOpen())
      this.database.close();
    insertChapter(chapterId);
    return 1;
  }

  public boolean hasChapter(String chapterId)
  {
    // Uses the same prefix, phone and encoding rules as recordChapter. Any exception is printed
    // and reported as false. The finally block closes the cursor and the shared database on every
    // path.
    boolean found = false;
    Cursor cursor = null;
    try
    {
      String encodedChapterId = DataCodec.encode((chapterId != null) && (!chapterId.startsWith("123456")) ? "123456" + chapterId : chapterId);
      String sql;
      String[] selectionArgs;
      if (AppConfig.whitelistState == null)
      {
        sql = "select * from " + this.tableName + " where " + "chapterid" + " = ? and " + phoneColumn + " = " + "12345678910" + " ;";
        selectionArgs = new String[] { String.valueOf(encodedChapterId) };
      }
      else
      {
        String encodedPhone = DataCodec.encode(AppConfig.whitelistState);
        sql = "select * from " + this.tableName + " where " + "chapterid" + " = ? and " + phoneColumn + " = ? ;";
        selectionArgs = new String[] { String.valueOf(encodedChapterId), String.valueOf(encodedPhone) };
      }
      if (!this.database.isOpen())
        this.database = this.helper.getWritableDatabase();
      cursor = this.database.rawQuery(sql, selectionArgs);
      if (cursor.moveToFirst())
      {
        cursor.close();
        found = true;
      }
      cursor.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
      if (this.database.isOpen())
        this.database.close();
    }
    return found;
  }

  public String getLastChapter()
  {
    // Returns the current user's most recently recorded chapter id, or null when there is none or
    // an exception occurs. recordChapter refreshes insertdatetime on a repeat visit, so a
    // revisited chapter moves back to the top of the descending order.
    String chapterId = null;
    Cursor cursor = null;
    try
    {
      String sql;
      String[] selectionArgs = null;
      if (AppConfig.whitelistState == null)
        sql = "select * from " + this.tableName + " " + "where " + phoneColumn + " = " + "12345678910" + " ORDER BY " + "insertdatetime" + " desc";
      else
      {
        String encodedPhone = DataCodec.encode(AppConfig.whitelistState);
        sql = "select * from " + this.tableName + " " + "where " + phoneColumn + " = ? ORDER BY " + "insertdatetime" + " desc";
        selectionArgs = new String[] { String.valueOf(encodedPhone) };
      }
      if (!this.database.isOpen())
        this.database = this.helper.getWritableDatabase();
      cursor = this.database.rawQuery(sql, selectionArgs);
      if (cursor.moveToFirst())
      {
        chapterId = cursor.getString(cursor.getColumnIndexOrThrow("chapterid"));
        chapterId = DataCodec.decode(chapterId);
        // substring(6) removes exactly the six-character prefix; for example "123456" + "789"
        // gives "789".
        if ((chapterId != null) && (chapterId.startsWith("123456")))
          chapterId = chapterId.substring(6);
        cursor.close();
      }
      else
        chapterId = null;
      cursor.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
      if (this.database.isOpen())
        this.database.close();
    }
    return chapterId;
  }

  // Removes the oldest record once the table holds 50 or more.
  private boolean trimToLimit()
  {
    // Ascending order puts the oldest row first, and that is the row removed.
    String sql = "select * from " + this.tableName + " ORDER BY " + "insertdatetime" + " asc";
    Cursor cursor = this.database.rawQuery(sql, null);
    try
    {
      // For example, with 50 rows the oldest is deleted, leaving 49, and the caller's insert
      // brings the count back to 50.
      if (cursor.getCount() < 50)
        return false;
      cursor.moveToFirst();
      // The values are decoded because deleteRecord adds the prefix and encodes again; passing the
      // stored values directly would encode them twice.
      String contentId = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("contentid")));
      String chapterId = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("chapterid")));
      String pageNum = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("pagenum")));
      deleteRecord(contentId, chapterId, pageNum);
      return true;
    }
    catch (Exception e)
    {
      // Any failure, such as a missing column, reports false, and the caller still inserts.
      return false;
    }
    finally
    {
      cursor.close();
    }
  }

  // Removes the oldest record of a content once it has 10 or more.
  private boolean trimContent(String contentId)
  {
    // Callers pass an id that already has the prefix, so only encoding is applied here.
    String encodedContentId = DataCodec.encode(contentId);
    String sql = "select * from " + this.tableName + " where " + "contentid" + " = ? ORDER BY " + "insertdatetime" + " asc";
    Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(encodedContentId) });
    // For example, with 10 rows for this content the oldest is deleted, and addRecord's insert
    // brings it back to 10.
    if (cursor.getCount() >= 10)
    {
      cursor.moveToFirst();
      String oldContentId = cursor.getString(cursor.getColumnIndexOrThrow("contentid"));
      String oldChapterId = cursor.getString(cursor.getColumnIndexOrThrow("chapterid"));
      String oldPageNum = cursor.getString(cursor.getColumnIndexOrThrow("pagenum"));
      cursor.close();
      deleteRecord(DataCodec.decode(oldContentId), DataCodec.decode(oldChapterId), DataCodec.decode(oldPageNum));
      return true;
    }
    cursor.close();
    return false;
  }

  private long updateRecord(String contentId, String comicId, String contentName, String chapterId, String chapterName, String image, String link, String pageNum)
  {
    // Returns the number of rows updated, or -1 if the update throws. Every column is rewritten,
    // and contentsign goes back to an empty string.
    long result = -1L;
    try
    {
      String[] whereArgs = new String[1];
      whereArgs[0] = DataCodec.encode(contentId);
      ContentValues values = new ContentValues();
      values.put("contentsign", "");
      values.put("contentid", DataCodec.encode(contentId));
      values.put("comicid", DataCodec.encode(comicId));
      values.put("contentname", DataCodec.encode(contentName));
      values.put("chapterid", DataCodec.encode(chapterId));
      values.put("chaptername", DataCodec.encode(chapterName));
      values.put("image", DataCodec.encode(image));
      values.put("link", DataCodec.encode(link));
      values.put("pagenum", DataCodec.encode(pageNum));
      values.put("insertdatetime", Long.valueOf(System.currentTimeMillis()));
      // This matches every row of the content, so all bookmarks of that content take the same
      // chapter and page.
      result = this.database.update(this.tableName, values, "contentid = ?", whereArgs);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  private long insertRecord(String contentId, String comicId, String contentName, String chapterId, String chapterName, String image, String link, String pageNum, long insertTime)
  {
    // Writes every bookmark column encoded. contentsign stays empty until markContent sets it.
    // Returns the row id from insert, which is -1 on failure.
    ContentValues values = new ContentValues();
    values.put("contentsign", "");
    values.put("contentid", DataCodec.encode(contentId));
    values.put("comicid", DataCodec.encode(comicId));
    values.put("contentname", DataCodec.encode(contentName));
    values.put("chapterid", DataCodec.encode(chapterId));
    values.put("chaptername", DataCodec.encode(chapterName));
    values.put("image", DataCodec.encode(image));
    values.put("link", DataCodec.encode(link));
    values.put("pagenum", DataCodec.encode(pageNum));
    values.put("insertdatetime", Long.valueOf(insertTime));
    return this.database.insert(this.tableName, null, values);
  }

  private long insertChapter(String chapterId)
  {
    // Writes a type 5 row for the current user, reopening the database if needed and closing it
    // afterwards.
    ContentValues values = new ContentValues();
    values.put("chapterid", DataCodec.encode(chapterId));
    if (AppConfig.whitelistState == null)
      values.put(phoneColumn, "12345678910");
    else
    {
      String encodedPhone = DataCodec.encode(AppConfig.whitelistState);
      values.put(phoneColumn, encodedPhone);
    }
    values.put("insertdatetime", Long.valueOf(System.currentTimeMillis()));
    if (!this.database.isOpen())
      this.database = this.helper.getWritableDatabase();
    long rowId = this.database.insert(this.tableName, null, values);
    if (this.database.isOpen())
      this.database.close();
    return rowId;
  }

  private void markContent(String contentId, long sign)
  {
    // Visits every row of the content and updates each one by its full key, stamping the same sign
    // and the current time on all of them.
    String encodedContentId = DataCodec.encode(contentId);
    String sql = "select * from " + this.tableName + " where " + "contentid" + " = ?;";
    Cursor cursor = this.database.rawQuery(sql, new String[] { String.valueOf(encodedContentId) });
    if (cursor.moveToFirst())
      do
      {
        // The stored values are already encoded, so they are used unchanged as whereArgs.
        String rowContentId = cursor.getString(cursor.getColumnIndex("contentid"));
        String rowChapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
        String rowPageNum = cursor.getString(cursor.getColumnIndex("pagenum"));
        String[] whereArgs = new String[3];
        whereArgs[0] = rowContentId;
        whereArgs[1] = rowChapterId;
        whereArgs[2] = rowPageNum;
        ContentValues values = new ContentValues();
        values.put("contentsign", Long.valueOf(sign));
        values.put("insertdatetime", Long.valueOf(System.currentTimeMillis()));
        this.database.update(this.tableName, values, "contentid =? and chapterid =? and pagenum =?", whereArgs);
      }
      while (cursor.moveToNext());
    cursor.close();
  }

  public int deleteRecord(String contentId, String chapterId, String pageNum)
  {
    // Accepts ids with or without the prefix and returns the number of rows deleted. pageNum gets
    // no prefix, which matches how it is stored.
    String prefixedContentId = contentId;
    if ((contentId != null) && (!contentId.startsWith("123456")))
      prefixedContentId = "123456" + contentId;
    String prefixedChapterId = chapterId;
    if ((chapterId != null) && (!chapterId.startsWith("123456")))
      prefixedChapterId = "123456" + chapterId;
    String[] whereArgs = new String[3];
    whereArgs[0] = DataCodec.encode(prefixedContentId);
    whereArgs[1] = DataCodec.encode(prefixedChapterId);
    whereArgs[2] = DataCodec.encode(pageNum);
    return this.database.delete(this.tableName, "contentid =? and chapterid =? and pagenum =?", whereArgs);
  }

  public Cursor queryContent(String contentId)
  {
    // The caller owns the returned cursor and must close it. The id is prefixed and encoded just
    // as on write.
    if ((contentId != null) && (!contentId.startsWith("123456")))
      contentId = "123456" + contentId;
    String encodedContentId = DataCodec.encode(contentId);
    return this.database.rawQuery("select * from " + this.tableName + " where " + "contentid" + " = ?", new String[] { String.valueOf(encodedContentId) });
  }

  public Cursor queryContentByTime(String contentId)
  {
    if ((contentId != null) && (!contentId.startsWith("123456")))
      contentId = "123456" + contentId;
    String encodedContentId = DataCodec.encode(contentId);
    return this.database.rawQuery("select * from " + this.tableName + " where " + "contentid" + " = ?" + " ORDER BY " + "insertdatetime" + " desc", new String[] { String.valueOf(encodedContentId) });
  }

  public String getContentId(Cursor cursor)
  {
    // Reverses the write path by decoding and then removing the prefix, so callers get back the id
    // they passed in.
    String value = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("contentid")));
    if ((value != null) && (value.startsWith("123456")))
      value = value.substring(6);
    return value;
  }

  public String getContentName(Cursor cursor)
  {
    // Names carry no prefix, so decoding is all that is needed.
    return DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("contentname")));
  }

  public String getComicId(Cursor cursor)
  {
    String value = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("comicid")));
    if ((value != null) && (value.startsWith("123456")))
      value = value.substring(6);
    return value;
  }

  public String getChapterId(Cursor cursor)
  {
    String value = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("chapterid")));
    if ((value != null) && (value.startsWith("123456")))
      value = value.substring(6);
    return value;
  }

  public String getChapterName(Cursor cursor)
  {
    return DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("chaptername")));
  }

  public Cursor queryAllByContentSign()
  {
    // Groups rows by the sign markContent set, newest first, and orders rows with the same sign by
    // time. Rows with an empty contentsign, from saveBookmark or updateRecord, compare lowest as
    // text and so come after marked rows.
    return this.database.rawQuery("select * from " + this.tableName + " ORDER BY " + "contentsign" + " desc," + "insertdatetime" + " desc", null);
  }

  public Cursor queryAll()
  {
    return this.database.rawQuery("select * from " + this.tableName, null);
  }

  public String getSetting(String columnName)
  {
    // Reads the named column from the first row, which insertDefaults creates. With no row, an
    // empty string is decoded instead.
    Cursor cursor = this.database.rawQuery("select * from " + this.tableName, null);
    String value;
    if (cursor.moveToFirst())
      value = cursor.getString(cursor.getColumnIndex(columnName));
    else
      value = "";
    cursor.close();
    return DataCodec.decode(value);
  }

  public int updateUserInfo(String phone, String password, String remember, String login, String state)
  {
    // With no where clause the update changes every row; on the single settings row it rewrites
    // all five login fields.
    ContentValues values = new ContentValues();
    values.put(phoneColumn, DataCodec.encode(phone));
    values.put(passwordColumn, DataCodec.encode(password));
    values.put(rememberColumn, DataCodec.encode(remember));
    values.put(loginColumn, DataCodec.encode(login));
    values.put(stateColumn, DataCodec.encode(state));
    return this.database.update(this.tableName, values, null, null);
  }

  /**
   * Called from StoreOpenHelper.onCreate with the database being created, because this.database is
   * not yet assigned at that point. These encoded values replace the schema defaults, while phone
   * and password stay empty strings.
   */
  public long insertDefaults(SQLiteDatabase db)
  {
    ContentValues values = new ContentValues();
    values.put(shakeColumn, DataCodec.encode("true"));
    values.put(soundColumn, DataCodec.encode("true"));
    values.put(loadmoreColumn, DataCodec.encode("true"));
    values.put(loginColumn, DataCodec.encode("true"));
    values.put(rememberColumn, DataCodec.encode("true"));
    values.put(stateColumn, DataCodec.encode("false"));
    values.put(isFirstColumn, DataCodec.encode("true"));
    values.put(phoneColumn, "");
    values.put(passwordColumn, "");
    return db.insert(this.tableName, null, values);
  }

  public int updateSetting(String columnName, String value)
  {
    // Encodes the value into the named column of every row. columnName is not checked against the
    // schema.
    ContentValues values = new ContentValues();
    values.put(columnName, DataCodec.encode(value));
    return this.database.update(this.tableName, values, null, null);
  }
}
