package info.yangi.xabar.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.j256.ormlite.dao.Dao;

import info.yangi.xabar.R;
import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.models.NewsSource;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the settings screen in code: two language checkboxes, then one checkbox per distinct news
 * source name.
 */
public class SettingsActivity extends PreferenceActivity {

	private SharedPreferences preferences;

	private void initPreferences() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}
	/**
	 * Sources sharing a name get a single checkbox. The name is the preference key, so one stored
	 * flag covers all of them.
	 */
	private void addNewsSourcePrefs(PreferenceCategory category) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(SettingsActivity.this);
		Dao<NewsSource, ?> newsSourceDAO = databaseHelper.getNewsSourceDao();
		List<NewsSource> allSources = newsSourceDAO.queryForAll();
		HashSet<String> sourceNames = new HashSet<String>();
		for (NewsSource source : allSources) {
			String name = source.getName();
			if (!sourceNames.contains(name)) {
				sourceNames.add(name);
				CheckBoxPreference prefSource = new CheckBoxPreference(SettingsActivity.this);
				prefSource.setTitle(name);
				// Source names become keys in the default shared preferences, next to the language
				// keys.
				prefSource.setKey(name);
				// The default is the currently stored flag, or true when none is stored yet.
				prefSource.setDefaultValue(preferences.getBoolean(name, true));
				category.addPreference(prefSource);
			}
		}
	}
	private PreferenceScreen buildScreen() {
		// Create a new PreferenceScreen (which functions like an root Activity),
		// that will contain all the preferences
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(SettingsActivity.this);

		// Create preference category and a new preference
		PreferenceCategory category = new PreferenceCategory(SettingsActivity.this);
		// Add preference category to the root preference screen
		root.addPreference(category);
		// Give a name to the category
		category.setTitle(getResources().getString(R.string.settings_language));

		// add preferences to the category
		addLanguagePrefs(category);

		category = new PreferenceCategory(SettingsActivity.this);
		root.addPreference(category);
		category.setTitle(getResources().getString(R.string.settings_news_source));
		// A database failure leaves the source category empty, but the screen is still shown.
		try {
			addNewsSourcePrefs(category);
		} catch (SQLException e) {
            e.printStackTrace();
		}

		return root;
	}

	private void addLanguagePrefs(PreferenceCategory category) {
		// Create check box preference
		CheckBoxPreference prefLang = new CheckBoxPreference(SettingsActivity.this);
		prefLang.setTitle(R.string.settings_language_uzbek);
		// Stored in the default shared preferences, and true until the user unchecks it.
		prefLang.setKey(
				"settings_language_uz"
		);
		// get default value from shared preferences
		prefLang.setDefaultValue(
				preferences.getBoolean(
						"settings_language_uz",
						true
				)
		);
		// add check box preference to 'category'
		category.addPreference(prefLang);

		// similarly add remaining language preferences
		prefLang = new CheckBoxPreference(SettingsActivity.this);
		prefLang.setTitle(R.string.settings_language_russian);
		prefLang.setKey(
				"settings_language_ru"
		);
		prefLang.setDefaultValue(
				preferences.getBoolean(
						"settings_language_ru",
						true
				)
		);
		category.addPreference(prefLang);
	}

	//region Overriden functions
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_movement, R.anim.slide_out_down);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initPreferences must run before buildScreen, because the checkbox defaults read the
		// preferences field.
		super.onCreate(savedInstanceState);

		// initialize preferences
		initPreferences();

		// build the screen
		PreferenceScreen preferenceScreen = buildScreen();

		// set the PreferenceScreen for this PreferenceActivity
		setPreferenceScreen(preferenceScreen);
	}
	//endregion
}
