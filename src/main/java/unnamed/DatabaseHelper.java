/*
 * Creates the download table on the first open. When the version changes it drops and recreates
 * the table, so every stored row is lost on an upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the download table whose name the caller supplies: one row per chapter with
 * the columns DownloadDatabase reads and writes, every value stored as DataCodec text.
 */
class DatabaseHelper extends SQLiteOpenHelper {
   private String tableName;

   public DatabaseHelper(Context context, String name, String tableName) {
      // Version 1 and no cursor factory; a higher version number passed here would trigger
      // onUpgrade.
      super(context, name, null, 1);
      this.tableName = tableName;
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      // Every column except the auto-increment _id is text, so sizes, positions and states are
      // stored as strings. The table name is joined into the SQL text, so it must be a valid
      // identifier.
      database.execSQL("create table " + this.tableName + "(_id integer primary key AUTOINCREMENT, " + "contentName text, " + "comicID text, " + "imageUrl text, " + "contentID text, " + "chapterName text, " + "chapterId text, " + "DmhDlUrl text, " + "DmhTotalSize text, " + "receiveData text, " + "position text, " + "totalshowsize text, " + "DownloadState text)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      database.execSQL("drop table if exists " + this.tableName);
      this.onCreate(database);
   }
}
