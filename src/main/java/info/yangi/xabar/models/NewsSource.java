/*
 * An ORMLite row for a news source whose id comes from the backend instead of being generated;
 * saveToDb inserts the row or updates the one with the same id.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import info.yangi.xabar.db.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable
public class NewsSource extends XabarModel {

	@DatabaseField(generatedId = false, id = true, columnName = COLUMN_ID)
	private Integer id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String thumbnail;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) throws SQLException {
		return helper.getNewsSourceDao().createOrUpdate(this);
	}
}
