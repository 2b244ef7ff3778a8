/*
 * Opens an SQLite database whose version comes from the owning PurchaseStore and keeps one table,
 * named by the caller, of rows that each need a chapterId, contentId and userID text value.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BookmarkDbHelper extends SQLiteOpenHelper {
   final PurchaseStore dbOwner;
   private String tableName;

   public BookmarkDbHelper(PurchaseStore owner, Context context, String name, String tableName) {
      // The version is read from the owner once, at construction.
      super(context, name, null, owner.dbVersion);
      dbOwner = owner;
      this.tableName = tableName;
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      database.execSQL("create table " + this.tableName + "(_id integer primary key AUTOINCREMENT, " + "chapterId text not null, " + "contentId text not null, " + "userID text not null)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Any upgrade drops the table and rebuilds it empty, so stored rows are lost when the
      // version rises.
      database.execSQL("drop table if exists " + this.tableName);
      this.onCreate(database);
   }
}
