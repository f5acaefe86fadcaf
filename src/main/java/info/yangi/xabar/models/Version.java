/*
 * A per-object cache record keyed by an object name, such as the names in VERSIONED_OBJECTS. It
 * stores when the record was created, when it expires, whether it has been processed, and one
 * extra string. init stamps the current time and sets the expiry a given number of seconds later.
 * isExpired compares that expiry with the current time. Rows are read by key through
 * DatabaseHelper.getVersion.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;

/**
 * This class does not extend XabarModel, so it is written directly through the version DAO.
 */
@DatabaseTable(tableName = Version.TABLE_NAME)
public class Version{
    public static final String TABLE_NAME = "versioning";

    public static final String ID = "_id";
    private static final String CREATED = "created";
    private static final String MORE = "more_data";
    private static final String EXPIRE = "expire";
    private static final String PROCESSED = "processed";

  /**
   * The object name is the primary key, so each name has at most one row, and createOrUpdate
   * replaces it.
   */
  @DatabaseField(generatedId = false, id = true, columnName = ID)
  private String object;

  @DatabaseField(columnName = CREATED)
    private Date created;
    @DatabaseField(columnName = MORE)
    private String more;

    @DatabaseField(columnName = EXPIRE)
    private Date expire;
    @DatabaseField(columnName = PROCESSED)
    private boolean processed = false;

    private boolean expired;

    // fills the version for an object, expiring after the given number of seconds
    public static void init(Version version, String objectName, int expire){
        Date date = new Date();
        version.setObject(objectName);
        version.setCreated(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, expire);
        version.setExpire(calendar.getTime());
        version.setProcessed(false);
    }
    /**
     * @return the created
     */
    public Date getCreated() {
      return created;
   }
   /**
     * @return the more
     */
    public String getMore() {
       return more;
    }
    /**
      * @return the object
      */
     public String getObject() {
     return object;
  }

  public Date getExpire() {
    return expire;
  }

  public boolean isExpired(){
      Date now = new Date();
      // The check is strict, so an expiry equal to the current instant does not yet count as
      // expired.
      return this.expire.before(now);
  }

  public boolean isProcessed() {
    return processed;
  }

  /**
   * @param created the created to set
   */
  public void setCreated(Date created) {
     this.created = created;
  }

  public void setExpire(Date expire) {
    this.expire = expire;
  }

  /**
   * @param more the more to set
   */
  public void setMore(String more) {
    this.more = more;
  }

  /**
   * @param object the object to set
   */
  public void setObject(String object) {
    this.object = object;
  }
  /**
   * @param processed the processed to set
   */
  public void setProcessed(boolean processed) {
    this.processed = processed;
  }

  public static class VERSIONED_OBJECTS {
      public static final String SOURCE_ITEMS = "source_items";
      public static final String CATEGORY_ITEMS = "category_items";
      public static final String PICASSO_CACHE_LAST_CLEANUP = "picasso_cleanup";
      public static final String BACKEND_API_CACHE = "backend_api_cache";

      //cache clean interval
      public static final int PICASSO_CACHE_TIMEOUT = 7 * 86400;
      public static final int BACKEND_API_CACHE_TIMEOUT = 7 * 86400;

    //helpers
    private static final int SECOND = 1;
    private static final int MINUTE = 60;
    private static final int HOUR = 60 * 60;
    /**
     * One day in seconds, 86400. purgeOldItems multiplies it by 1000 to get milliseconds.
     */
    public static final int DAY = 24 * 60 * 60;

    }
}
