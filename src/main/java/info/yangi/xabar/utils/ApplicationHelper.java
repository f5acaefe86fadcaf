package info.yangi.xabar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds the application context, the categories and sources known so far (keyed by id) and the
 * reader's choices from the settings screen.
 */
public class ApplicationHelper {

	/** 1 = Russian, 2 = Uzbek, as in the backend's items */
	public static final int LANGUAGE_RU = 1;
	public static final int LANGUAGE_UZ = 2;

	private static Context context;
	private static final Map<Integer, NewsCategory> categoryMap = new HashMap<Integer, NewsCategory>();
	private static final Map<Integer, NewsSource> sourceMap = new HashMap<Integer, NewsSource>();

	public static void setContext(Context applicationContext) {
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}

	public static Map<Integer, NewsCategory> getCategoryMap() {
		return categoryMap;
	}

	public static Map<Integer, NewsSource> getSourceMap() {
		return sourceMap;
	}

	public static boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The languages the reader keeps checked. Empty while both are checked (or none is), which
	 * callers take as no narrowing.
	 */
	public static List<Integer> getSelectedLanguages() {
		List<Integer> languages = new ArrayList<Integer>();
		if (getPreferences().getBoolean("settings_language_ru", true))
			languages.add(LANGUAGE_RU);
		if (getPreferences().getBoolean("settings_language_uz", true))
			languages.add(LANGUAGE_UZ);
		if (languages.size() == 2)
			languages.clear();
		return languages;
	}

	/**
	 * Ids of the known sources whose name the reader keeps checked. Empty while every source is
	 * checked (or none is), which callers take as no narrowing.
	 */
	public static HashSet<Integer> getSelectedSourceIds() {
		HashSet<Integer> ids = new HashSet<Integer>();
		for (NewsSource source : sourceMap.values()) {
			if (getPreferences().getBoolean(source.getName(), true))
				ids.add(source.getId());
		}
		if (ids.size() == sourceMap.size())
			ids.clear();
		return ids;
	}

	/**
	 * The selected source ids as values of the items' source_id column.
	 */
	public static List<String> getOnlySources() {
		List<String> ids = new ArrayList<String>();
		for (Integer id : getSelectedSourceIds())
			ids.add(id.toString());
		return ids;
	}

	/**
	 * Russian, unless the reader keeps Uzbek alone.
	 */
	public static int getLanguage() {
		List<Integer> languages = getSelectedLanguages();
		return languages.isEmpty() ? LANGUAGE_RU : languages.get(0);
	}

	/**
	 * The id at the end of a resource URI, for example 3 for "/api/v2/newsfeed/3/".
	 */
	public static int extractId(String resourceUri) {
		String[] parts = resourceUri.split("/");
		return Integer.parseInt(parts[parts.length - 1]);
	}

	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}

	public static void setBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}
}
