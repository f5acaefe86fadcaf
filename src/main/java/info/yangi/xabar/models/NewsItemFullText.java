/*
 * An OrmLite row storing an article's full text, keyed by the same id as its news item. The item
 * reference is refreshed one level deep when the row is read. saveToDb makes the id and the item
 * agree before upserting: it reloads the item from a known id, or otherwise copies the id from the
 * item.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import info.yangi.xabar.db.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "newsitemfulltexts")
public class NewsItemFullText extends XabarModel {

  public static final String TABLE_NAME = "newsitemfulltexts";
  public static final String COLUMN_ITEM = "itemid";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_FULLTEXT = "full";

  @DatabaseField(generatedId = false, id = true, columnName = COLUMN_ID)
    Integer id;

    @DatabaseField(columnName = COLUMN_FULLTEXT)
      String full;

    /**
     * When a row is read, the linked item's columns are loaded automatically, but only one level
     * deep, so that item's own foreign fields are not refreshed.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_ITEM, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
  NewsItem item;

  private void setId(int id) {
    this.id = id;
  }

  public String getFull() {
    return full;
  }

  /**
   * When no id was set, the item's id is copied in on first access.
   */
  public Integer getId() {
    if(null == id){
      id = item.getId();
    }

    return id;
  }

  public NewsItem getItem() {
    return item;
  }

  @Override
  public Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) throws SQLException {
    if(id != null){
      // A known id takes priority: the item is reloaded from the database by that id, replacing
      // any item set before.
      item = helper.getNewsItemDao().queryForId(id);
    } else if(item != null && item.getId() != null){
      id = item.getId();
    }
    return helper.getNewsItemFullTextDao().createOrUpdate(this);
  }

  public void setFull(String full) {
    this.full = full;
  }

  public void setItem(NewsItem item) {
    this.item = item;
  }
}
