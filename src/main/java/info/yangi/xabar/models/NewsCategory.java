/*
 * An OrmLite row for one news category. It holds an id supplied from outside rather than
 * generated, names in three languages, the current and previous top image, a user preference flag
 * and a sort order. getName chooses the Russian or Uzbek name from the app language, and the plain
 * name field serves as the English name. saveToDb writes nothing, so categories are stored through
 * the category DAO, as refreshCategoryImages does with update.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.utils.ApplicationHelper;

@DatabaseTable
public class NewsCategory extends XabarModel {

	public static final String COLUMN_ID = "_id";

	/**
	 * The id is not generated, so it must be set before the row is written, and it is the value
	 * item mappings refer to.
	 */
	@DatabaseField(generatedId = false, id = true, columnName = COLUMN_ID)
	private int id;

	@DatabaseField
	private String name;
    @DatabaseField
    private String name_uz;
    @DatabaseField
    private String name_ru;

    @DatabaseField
    private String top_image;

    /**
     * refreshCategoryImages fills this with the top image it replaces.
     */
    @DatabaseField
    private String prevImage;
	
	@DatabaseField
	private boolean userPreferred = true;
	
	@DatabaseField
	private int order = 0;
		
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
    /**
     * Only the Russian and Uzbek languages select a name. Any other language value, English
     * included, returns null, so the English name is only reachable through getName_en.
     */
    public String getName(){
        String name = null;
        switch(ApplicationHelper.getLanguage()) {
            case ApplicationHelper.LANGUAGE_RU:
                name = this.name_ru;
                break;
            case ApplicationHelper.LANGUAGE_UZ:
                name = this.name_uz;
        }

        return name;
    }
	
	public String getName_en() {
		return name;
	}

	public String getName_ru() {
		return name_ru;
	}

	public String getName_uz() {
		return name_uz;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}


	public String getPrevImage() {
		return prevImage;
	}

	public String getTop_image(){
        return top_image;
    }
	
	public boolean isUserPreferred() {
		return userPreferred;
	}


	/**
	 * This returns null without touching the database.
	 */
	@Override
	public Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) {
		return null;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
		
	public void setName_en(String name) {
		this.name = name;
	}
	/**
	 * @param name_ru the name_ru to set
	 */
	public void setName_ru(String name_ru) {
		this.name_ru = name_ru;
	}

	public void setName_uz(String name_uz) {
		this.name_uz = name_uz;
	}
	
	/**
	 * @param order the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}

    public void setPrevImage(String prevImage) {
		this.prevImage = prevImage;
	}
	
	/**
	 * @param top_image the top_image to set
	 */
	public void setTop_image(String top_image) {
		this.top_image = top_image;
	}
	
	/**
	 * @param userPreferred the userPreferred to set
	 */
	public void setUserPreferred(boolean userPreferred) {
		this.userPreferred = userPreferred;
	}

}
