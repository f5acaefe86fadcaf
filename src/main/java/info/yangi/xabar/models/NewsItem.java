/*
 * An OrmLite row for a news article, keyed by an id parsed from its resource URI. Several fields
 * have no DatabaseField annotation: the URI, the raw source and category references, the display
 * color and the loaded categories. These carry parsed input or view state and are not stored.
 * saveToDb turns the raw references into ids, resolves the source through ApplicationHelper,
 * upserts the item and then links each known category through NewsItemCategory. populateCategories
 * loads an item's categories once through the join table.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.utils.ApplicationHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "newsitem")
public class NewsItem extends XabarModel {
	
	public static final String TABLE_NAME = "newsitem";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SOURCE = "source_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_LANG = "lang";
	public static final String COLUMN_IMAGE = "image";

  /**
   * This id is not generated. saveToDb sets it from resource_uri before each write.
   */
  @DatabaseField(generatedId = false, id = true, columnName = COLUMN_ID)
	private int resourceId;

	@DatabaseField
	private String full;

	@DatabaseField
	private String title;
	
	/**
	 * Only the source's id is stored in the source_id column. Rows loaded by a query carry a
	 * source object with just that id set.
	 */
	@DatabaseField(foreign = true, columnName = COLUMN_SOURCE)
	private NewsSource source;
	
	@DatabaseField(columnName = COLUMN_URL)
	private String url;

	@DatabaseField(columnName = COLUMN_DATE)
	private Date date;
	
	@DatabaseField(columnName = COLUMN_IMAGE)
	private String image;
    @DatabaseField(columnName = COLUMN_LANG)
    private int lang;
	
	private String resource_uri;

	/**
	 * The raw category references from input are each turned into an id by
	 * ApplicationHelper.extractId during saveToDb.
	 */
	private List<String> categories;

    /**
     * This stays null until populateCategories succeeds.
     */
    private Collection<NewsCategory> itemCategories = null;

    // populate categories
    public static void populateCategories(NewsItem item, DatabaseHelper helper){
        // The load happens once per object. A loaded empty collection is not null, so it is not
        // queried again, while a failed load leaves null and is retried on the next call.
        if(null == item.itemCategories){
            try{
                PreparedQuery<NewsCategory> stmt = NewsItemCategory.newsCategoriesForItemBuilder(helper).prepare();
                // Index 0 is the only argument, the item SelectArg inside the subquery of
                // newsCategoriesForItemBuilder.
                stmt.setArgumentHolderValue(0, item.getId());
                item.itemCategories = helper.getNewsCategoryDao().query(stmt);
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public Collection<NewsCategory> getCategories(){
        return itemCategories;
    }


    /**
     * This raw source reference is parsed into an id by saveToDb. It is distinct from the stored
     * source column.
     */
    private String source_id;
	
	//special attributes
	public Integer color = null;
	
	
	public Integer getColor() {
		return color;
	}

	public Date getDate() {
		return date;
	}

	public String getFull() {
		return full;
	}

	/**
	 * The id comes from the primitive field, so it is never null; an unset item gives 0.
	 */
	public Integer getId(){
		return resourceId;
	}
	
	public String getImage(){
		return image;
	}

    public int getLang() {
        return lang;
    }

	public String getResource_uri() {
		return resource_uri;
	}
	
	public NewsSource getSource(){
		return source;
	}
	
	public String getSource_id() {
		return source_id;
	}
	
	public String getTitle(){
		return title;
	}
	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) {
		Dao<NewsItem, Integer> dao = helper.getNewsItemDao();

		// The id is recomputed from resource_uri on every save, overwriting any id set earlier.
		resourceId = ApplicationHelper.extractId( getResource_uri() );
		Dao.CreateOrUpdateStatus status = null;
		
		try {
			Map<Integer, NewsSource> sources = ApplicationHelper.getSourceMap();
			int sourceId = ApplicationHelper.extractId(source_id);
			// If the source id is not in the known source map, nothing is written and null is
			// returned.
			if(sources.containsKey(sourceId)){
				source = sources.get(sourceId);
				// The item row is written before its mappings, so every mapping refers to an item
				// already saved.
				status = dao.createOrUpdate(this);
				
				Map<Integer, NewsCategory> categoryMap = ApplicationHelper.getCategoryMap();
			
				for(String catId : categories){
					int id = ApplicationHelper.extractId(catId);
					if(!categoryMap.containsKey(id)){
						// An unknown category is skipped; the item keeps its known ones.
						continue;
					}
					
					// saveItemCategory skips mappings that already exist, so saving the same item
					// again does not duplicate its category links.
					NewsItemCategory.saveItemCategory(this, categoryMap.get(id), helper);
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Null is returned on any SQL error, even when the item row itself was already written
			// before a mapping failed.
			status = null;
		}
		
		return status;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFull(String full) {
		this.full = full;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

    /**
     * @param lang language code
     */
    public void setLang(int lang) {
        this.lang = lang;
    }

	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
	
	
	public void setSource(NewsSource source) {
		this.source = source;
	}
	
	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
