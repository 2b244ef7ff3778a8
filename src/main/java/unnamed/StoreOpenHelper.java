/*
 * Creates and upgrades the SQLite table for a BookmarkStore, choosing the schema from the owner's
 * store type: settings for type 4, keywords for 3, read chapters for 5 and bookmarks otherwise.
 * onCreate also adds the first settings row, and onUpgrade drops and recreates the table,
 * discarding its rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StoreOpenHelper extends SQLiteOpenHelper
{
  public String tableName;
  final BookmarkStore owner;

  public StoreOpenHelper(BookmarkStore owner, Context context, String dbFileName, String tableName)
  {
    // Schema version 3; raising it runs onUpgrade, which deletes every row in this table.
    super(context, dbFileName, null, 3);
    this.owner = owner;
    this.tableName = tableName;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    String sql;
    // Reads owner.type, which the BookmarkStore constructor sets before it builds this helper.
    if (this.owner.type == 4)
      sql = "create table " + this.tableName + "( _id " + "integer primary key AUTOINCREMENT," + BookmarkStore.shakeColumn + " " + "text default 'true'," + BookmarkStore.soundColumn + " " + "text default 'true'," + BookmarkStore.loadmoreColumn + " " + "text default 'false'," + BookmarkStore.rememberColumn + " " + "text default 'false',"+ BookmarkStore.stateColumn + " "+"text default 'false'," + BookmarkStore.isFirstColumn + " " + "text default 'true'," + BookmarkStore.phoneColumn + " text default '',"+BookmarkStore.passwordColumn + " text default ''," +BookmarkStore.loginColumn + " text default 'false'"+");";
    else if (this.owner.type == 3)
      sql = "create table " + this.tableName + "( _id integer primary key AUTOINCREMENT," + "keys" + " " + "text not null, " + "insertdatetime" + " text" + ")";
    else if (this.owner.type == 5)
      sql = "create table " + this.tableName + "( _id integer primary key AUTOINCREMENT, " + "chapterid" + " text not null, " + BookmarkStore.phoneColumn + " text default '', " + "insertdatetime" + " text" + ")";
    else
      sql = "create table " + this.tableName + "( " + "databasenum" + " integer primary key AUTOINCREMENT," + "contentsign" + " text," + "contentid" + " text not null," + "comicid" + " text not null," + "contentname" + " text not null," + "chapterid" + " text not null," + "chaptername" + " text not null," + "image" + " text," + "link" + " text not null," + "pagenum" + " text not null," + "insertdatetime" + " text" + ")";
    db.execSQL(sql);
    // Only the settings table gets a first row, so getSetting and updateSetting have a row to work
    // on.
    if (this.owner.type == 4)
      this.owner.insertDefaults(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Stored rows are lost on any version change.
    db.execSQL("drop table if exists " + this.tableName);
    onCreate(db);
  }
}
