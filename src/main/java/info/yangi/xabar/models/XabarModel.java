/*
 * A common base for the stored news models. It shares the _id column name and requires each model
 * to save itself through the DAOs of the given helper.
 */
package info.yangi.xabar.models;

import com.j256.ormlite.dao.Dao;

import info.yangi.xabar.db.DatabaseHelper;

import java.sql.SQLException;

public abstract class XabarModel {

	public static final String COLUMN_ID = "_id";
	
	public abstract Dao.CreateOrUpdateStatus saveToDb(DatabaseHelper helper) throws SQLException;

}
