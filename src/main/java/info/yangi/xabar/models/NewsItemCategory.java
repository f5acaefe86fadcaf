/*
 * A join-table row linking one news item to one category, with a generated id of its own. Its
 * static helpers check whether a link exists, save a link only once, and build two nested queries:
 * items of a category and categories of an item. Each builder leaves one SelectArg unbound, and
 * the caller binds it at argument index 0 after prepare, as DatabaseHelper and NewsItem do. The
 * item query also applies the source and language filters read from ApplicationHelper each time it
 * is built.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.utils.ApplicationHelper;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = NewsItemCategory.TABLE_NAME)
public class NewsItemCategory extends XabarModel {

	public static final String TABLE_NAME = "newsitemcategory";
    public static final String COLUMN_ITEM = "item";
    public static final String COLUMN_CATEGORY = "category";

    /**
     * The generated id means a new object with id 0 is inserted rather than updated.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(foreign = true, columnName = COLUMN_ITEM)
	private NewsItem item;
	
	@DatabaseField(foreign = true, columnName = COLUMN_CATEGORY)
	private NewsCategory category;
	
	public NewsItemCategory(){}
	
	public NewsItemCategory(NewsItem item, NewsCategory newsCategory){
		this.item = item;
		this.category = newsCategory;
	}

	/**
	 * Returns true when at least one row links exactly this item and category.
	 */
	public static boolean  doesExistMappingFor(int itemId, int catId, DatabaseHelper helper) throws SQLException {
		Dao<NewsItemCategory, Integer> newsItemCategoryDao = helper.getNewsItemCategoryDao();
		QueryBuilder<NewsItemCategory, Integer> itemCategoryQueryBuilder = newsItemCategoryDao.queryBuilder();
		Where<NewsItemCategory, Integer> where = itemCategoryQueryBuilder.where();
		where.eq(COLUMN_CATEGORY, catId).and().eq(COLUMN_ITEM, itemId);
		// setCountOf turns the select into a row count, which countOf reads as a number.
		itemCategoryQueryBuilder.setCountOf(true);
		long count = newsItemCategoryDao.countOf(itemCategoryQueryBuilder.prepare());

		return count > 0;
	}

	/**
	 * Build advanced query to select newsItems for some category
	 */
	public static QueryBuilder<NewsItem,Integer>  newsItemsForCategoryBuilder(DatabaseHelper helper) throws SQLException {

		// item ids on this category
		QueryBuilder<NewsItemCategory, Integer> itemsIdsQueryBuilder = helper.getNewsItemCategoryDao().queryBuilder();
		itemsIdsQueryBuilder.selectColumns(COLUMN_ITEM);
		// The category value is left unbound here. The caller supplies it at argument index 0
		// after preparing the outer query.
		SelectArg categoryArg = new SelectArg();
		itemsIdsQueryBuilder.where().eq(COLUMN_CATEGORY, categoryArg);

		//actual news items
		QueryBuilder<NewsItem,Integer> newsItemQueryBuilder = helper.getNewsItemDao().queryBuilder();
		Where<NewsItem,Integer> wh = newsItemQueryBuilder.where();
		// Keeps only items whose id appears among the item ids mapped to the category.
		wh.in("_id", itemsIdsQueryBuilder);

		List<String> onlySources = ApplicationHelper.getOnlySources();

		// An empty source list adds no source filter.
		if(onlySources.size() > 0){
			wh.and().in( NewsItem.COLUMN_SOURCE, onlySources );
		}

        List<Integer> onlyLanguages = ApplicationHelper.getSelectedLanguages();

        if(onlyLanguages.size() > 0){
            // Only the first selected language is used. For example, a selection of [2, 1] keeps
            // only items with lang 2.
            wh.and().eq( NewsItem.COLUMN_LANG, onlyLanguages.get(0));
        }

		return newsItemQueryBuilder;
	}

	/**
	 * Build query to select categories for some item
	 */
	public static QueryBuilder<NewsCategory,Integer>  newsCategoriesForItemBuilder(DatabaseHelper helper) throws SQLException {

		// categories ids on this item
		QueryBuilder<NewsItemCategory,Integer> categoriesIdsQueryBuilder = helper.getNewsItemCategoryDao().queryBuilder();
		categoriesIdsQueryBuilder.selectColumns(COLUMN_CATEGORY);
		// The item id is bound later by the caller, as in NewsItem.populateCategories.
		SelectArg itemArg = new SelectArg();
		categoriesIdsQueryBuilder.where().eq(COLUMN_ITEM, itemArg);

		QueryBuilder<NewsCategory,Integer> mainQueryBuilder = helper.getNewsCategoryDao().queryBuilder();
		Where<NewsCategory,Integer> wheredItems = mainQueryBuilder.where();
		wheredItems.in("_id", categoriesIdsQueryBuilder);

		return mainQueryBuilder;
	}

    public static void saveItemCategory(
			NewsItem item,
			NewsCategory category,
			DatabaseHelper helper
	) throws SQLException{
		NewsItemCategory itemCategory = new NewsItemCategory(item, category);
		// The existence check and the insert are two separate statements, and the mapping object
		// built above is dropped when a link already exists.
		if(!doesExistMappingFor(item.getId(), category.getId(), helper)) {
			Dao<NewsItemCategory,Integer> dao = helper.getNewsItemCategoryDao();
			dao.create(itemCategory);
		}
	}

	@Override
	public Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) {
		Dao.CreateOrUpdateStatus createOrUpdateStatus = null;
		try {
			createOrUpdateStatus = helper.getNewsItemCategoryDao().createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return createOrUpdateStatus;
	}

}
