/*
 * A single shared SQLite helper, built on OrmLite, creates the news tables, keeps one DAO per
 * model, and runs the app's larger queries and cleanup. getInstance builds the helper lazily on
 * the application context, and the constructor fills every DAO field once so that the getters
 * simply return them. getNewsItems pages the items of one category newest first and then loads
 * each item's categories. refreshCategoryImages copies the newest non-empty item image of each
 * category into that category. purgeOldItems removes old items together with their category links.
 * The schema version is 1, and an upgrade drops and recreates every table, so all stored rows are
 * lost.
 */
package info.yangi.xabar.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsItemCategory;
import info.yangi.xabar.models.NewsItemFullText;
import info.yangi.xabar.models.NewsSource;
import info.yangi.xabar.models.Version;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * These six DAO fields are filled once by initDaos in the constructor. If getDao throws there,
	 * the exception is only printed, so fields not yet assigned stay null and their getters return
	 * null.
	 */
	private Dao<NewsCategory, Integer> newsCategoryDao = null;
	private Dao<NewsSource, Integer> newsSourceDao = null;
	private Dao<NewsItem, Integer> newsItemDao = null;
	private Dao<NewsItemCategory, Integer> newsItemCategoryDao = null;
	private Dao<NewsItemFullText, Integer> newsItemFullTextDao = null;
	private Dao<Version, String> versionDao = null;

	/**
	 * This holds the process-wide helper. It is created on the first getInstance call and cleared
	 * by resetInstance.
	 */
	private static DatabaseHelper instance;

	/**
	 * Creates a helper which is used to create or open the database for a
	 * given package and name.
	 *
	 * @param context
	 *            Any context will be used to send operations to the database.
	 * @param databaseName
	 *            Name of the database we are opening/creating.
	 */
	public DatabaseHelper(Context context, String databaseName) {
		// The null argument means no custom cursor factory. The 1 is the schema version, and
		// raising it makes OrmLite call onUpgrade, which wipes all data.
		super(context, databaseName, null, 1);
		try {
			initDaos();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static DatabaseHelper getInstance(Context context){
		if(null == instance){
			// Only the application context is kept, so the shared helper is not tied to the
			// caller's context. The file name is fixed, and the context passed on later calls is
			// ignored once the instance exists.
			instance = new DatabaseHelper(context.getApplicationContext(), "xabar.db");
		}
		return instance;
	}

	public static void resetInstance(){
		// The next getInstance call builds a new helper with fresh DAOs. The old instance is not
		// closed here.
		instance = null;
	}

	private void initDaos() throws SQLException {
		newsCategoryDao = getDao(NewsCategory.class);
		newsSourceDao = getDao(NewsSource.class);
		newsItemDao = getDao(NewsItem.class);
		newsItemCategoryDao = getDao(NewsItemCategory.class);
		newsItemFullTextDao = getDao(NewsItemFullText.class);
		versionDao = getDao(Version.class);
	}

	/**
	 * The table or object name is the Version primary key. The result is null both when no row
	 * exists and when the query fails.
	 */
	public Version getVersion(String table){
		Dao<Version, String> versionDao = getVersionDao();

		Version version = null;
		try {
			version = versionDao.queryForId(table);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * offset and limit page through the items ordered newest first. For example, offset 20 and
	 * limit 10 return the 21st to 30th newest items of category catId that also pass the source
	 * and language filters. On a SQL error an empty list is returned instead of null, so callers
	 * can always iterate.
	 */
	public Collection<NewsItem> getNewsItems(int offset, int limit, int catId){
		List<NewsItem> newsItems;
		try {
			QueryBuilder<NewsItem, Integer> builder = NewsItemCategory.newsItemsForCategoryBuilder(this);
			// Passing false to orderBy sorts by date descending.
			builder.orderBy(NewsItem.COLUMN_DATE, false).offset(offset).limit(limit);
			PreparedQuery<NewsItem> preparedQuery = builder.prepare();

			// Argument index 0 is the category SelectArg left unbound inside the id subquery of
			// newsItemsForCategoryBuilder. That subquery is the first condition in the statement.
			preparedQuery.setArgumentHolderValue(0, catId);
			newsItems = getNewsItemDao().query(preparedQuery);
			// Each item costs one more query here to fill its category collection.
			for(NewsItem newsItem : newsItems){
				NewsItem.populateCategories(newsItem, this);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			newsItems = new ArrayList<NewsItem>();
		}

		return newsItems;
	}


	public Dao<NewsCategory, Integer> getNewsCategoryDao() {
		return newsCategoryDao;
	}

	public Dao<NewsSource, Integer> getNewsSourceDao() {
		return newsSourceDao;
	}

	public Dao<NewsItem, Integer> getNewsItemDao() {
		return newsItemDao;
	}

	public Dao<NewsItemCategory, Integer> getNewsItemCategoryDao() {
		return newsItemCategoryDao;
	}

	public Dao<NewsItemFullText, Integer> getNewsItemFullTextDao() {
		return newsItemFullTextDao;
	}

	public Dao<Version, String> getVersionDao() {
		return versionDao;
	}

	public void refreshCategoryImages() {
		SQLiteDatabase db = getReadableDatabase();
		// latest non-empty image of every category
		String rawquery = " select itemcat.category, image from newsitem " +
				"join newsitemcategory itemcat " +
				"   on itemcat.item =    newsitem._id " +
				"join " +
				"( select  f.category,  max(f.date) as revdate  from " +
				"( " +
				"select date, category from newsitem item " +
				" join newsitemcategory itemcat " +
				" on    itemcat.item = item._id where length(image) <> 0) f " +
				" group by f.category) m " +
				" on m.category =     itemcat.category and m.revdate = newsitem.date";
		Log.i(getClass().getName(), "starting refreshCategoryImages");
		Cursor cursor = db.rawQuery(
				rawquery,
				null
		);
		Log.i(getClass().getName(), "refreshCategoryImages query finished");
		Dao<NewsCategory,Integer> dao = getNewsCategoryDao();
		// The first moveToNext places the cursor on the first row. On an empty result it moves
		// past the end, so isAfterLast is true at once and the loop body never runs.
		cursor.moveToNext();

		while(!cursor.isAfterLast()) {
			int catid = cursor.getInt(0);
			String image = cursor.getString(1);

			// The cursor advances before the filter below, so the continue cannot revisit the same
			// row and loop forever.
			cursor.moveToNext();
			// Image strings shorter than three characters are treated as no image, and the
			// category is left unchanged.
			if(image == null || image.length() < 3){
				continue;
			}

			try {
				NewsCategory cat = dao.queryForId(catid);
				// The replaced top image is kept as prevImage only when one existed. Otherwise the
				// old prevImage stays as it was.
				if(cat.getTop_image() != null){
					cat.setPrevImage(cat.getTop_image());
				}
				cat.setTop_image(image);
				dao.update(cat);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		Log.i(getClass().getName(), "refreshCategoryImages updating finished");
		cursor.close();
	}

	/**
	 * Any SQLException from the three deletes goes to the caller. The deletes are separate
	 * statements, so a failure can leave the earlier ones already applied.
	 */
	public void purgeOldItems() throws SQLException{
		// items older than five days
		Date curDate = new Date();
		// 5 days in milliseconds is 432,000,000, which still fits in an int.
		curDate.setTime( curDate.getTime() - (5 * Version.VERSIONED_OBJECTS.DAY * 1000));
		Dao<NewsItem, Integer> dao = getNewsItemDao();
		QueryBuilder<NewsItem,Integer> builder = dao.queryBuilder();
		// This select of only _id is a subquery, reused by both deletes below to mean items dated
		// at or before the cutoff.
		builder.selectColumns("_id");
		// le also removes items whose date is exactly on the cutoff.
		builder.where().le("date", curDate);
		// delete category mappings of old items
		Dao<NewsItemCategory, Integer> itemCategoryDao = getNewsItemCategoryDao();
		DeleteBuilder<NewsItemCategory, Integer> delBuilder = itemCategoryDao.deleteBuilder();
		delBuilder.where().in(NewsItemCategory.COLUMN_ITEM, builder);
		PreparedDelete<NewsItemCategory> preparedDelete = delBuilder.prepare();
		// The mappings must be deleted first. Once the items are gone, the same subquery matches
		// nothing, and their category links would never be removed.
		itemCategoryDao.delete(preparedDelete);
		// delete old items
		DeleteBuilder<NewsItem, Integer> newsBuilder = dao.deleteBuilder();
		newsBuilder.where().in("_id", builder);
		PreparedDelete<NewsItem> preparedItemDelete = newsBuilder.prepare();
		dao.delete(preparedItemDelete);
		// delete fulltext entries
		Dao<NewsItemFullText, Integer> fullTextDao = getNewsItemFullTextDao();
		DeleteBuilder<NewsItemFullText, Integer> builderFullText = fullTextDao.deleteBuilder();
		// This delete builder has no where clause, so every full-text row is removed, not only
		// those of the purged items.
		fullTextDao.delete(builderFullText.prepare());

		Log.i(this.getClass().getCanonicalName(), "db cleaned");
	}

	/**
	 * A single try surrounds all six creates, so a failure on one table is printed and the tables
	 * after it are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, NewsCategory.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsSource.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsItem.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsItemCategory.class);
			TableUtils.createTableIfNotExists(connectionSource, NewsItemFullText.class);
			TableUtils.createTableIfNotExists(connectionSource, Version.class);
		} catch (SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * dropTable with ignoreErrors true skips tables that do not exist. onCreate then rebuilds the
	 * schema empty, whatever the old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(source, NewsCategory.class, true);
			TableUtils.dropTable(source, NewsSource.class, true);
			TableUtils.dropTable(source, NewsItem.class, true);
			TableUtils.dropTable(source, NewsItemCategory.class, true);
			TableUtils.dropTable(source, NewsItemFullText.class, true);
			TableUtils.dropTable(source, Version.class, true);
		} catch (SQLException e){
			e.printStackTrace();
		}

		onCreate(database, source);
	}

}
