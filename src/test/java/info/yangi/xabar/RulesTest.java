/*
 * Tests the app's news rules against a Robolectric application and its database. The setup saves
 * sources and categories 1 and 2 and registers them in ApplicationHelper's maps. Each test then
 * builds items shaped like backend JSON with item, saves them, and checks what the adapter, the
 * database helper, Version or the settings make of them. Settings are narrowed only through
 * uncheck, which writes false under a preference key; a key that was never written counts as
 * checked.
 */
package info.yangi.xabar;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.yangi.xabar.adapters.TripleNewsListAdapter;
import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsItemFullText;
import info.yangi.xabar.models.NewsSource;
import info.yangi.xabar.models.Version;
import info.yangi.xabar.utils.ApplicationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, on the app's own classes and database. */
public class RulesTest extends AppTestBase {

	/**
	 * Milliseconds in a day (24 * 60 * 60 * 1000), used to date items whole days back.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Same pattern item uses to write dates, so a written date parses back to the same second;
	 * milliseconds are dropped on the way.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
	private DatabaseHelper db;

	@Before
	public void knownSourcesAndCategories() throws Exception {
		// Points ApplicationHelper at the same Robolectric application the database helper and
		// preferences use.
		ApplicationHelper.setContext(RuntimeEnvironment.getApplication());
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// Only ids 1 and 2 exist as sources and categories, so an item naming 9 points at
		// something unknown.
		for (int id = 1; id <= 2; id++) {
			// The name "source 1" or "source 2" is the preference key that uncheck switches off in
			// the tests below.
			NewsSource source = gson.fromJson("{\"id\": " + id + ", \"name\": \"source " + id + "\"}", NewsSource.class);
			source.saveToDb(db);
			ApplicationHelper.getSourceMap().put(id, source);
			NewsCategory category = gson.fromJson("{\"id\": " + id + ", \"name_ru\": \"c" + id + "\"}", NewsCategory.class);
			db.getNewsCategoryDao().create(category);
			ApplicationHelper.getCategoryMap().put(id, category);
		}
	}

	/** An item as the backend sends it, saved the way the app saves it. */
	private NewsItem item(int id, int source, int lang, Date date, String image, int... categories) {
		// Categories 1, 9, 2 give
		// "/api/v2/category/1/","/api/v2/category/9/","/api/v2/category/2/" with their quotes,
		// ready to drop into the JSON array.
		StringBuilder uris = new StringBuilder();
		for (int category : categories)
			uris.append(uris.length() == 0 ? "" : ",").append("\"/api/v2/category/").append(category).append("/\"");
		// Only parses the item; callers call saveToDb themselves. Id 3 from source 1 gives
		// resource_uri "/api/v2/news_item/3/" and source_id "/api/v2/newsfeed/1/", and an empty
		// image string stands for no image.
		return gson.fromJson("{\"resource_uri\": \"/api/v2/news_item/" + id + "/\", \"title\": \"t" + id
				+ "\", \"date\": \"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date) + "\", \"image\": \""
				+ image + "\", \"lang\": " + lang + ", \"source_id\": \"/api/v2/newsfeed/" + source + "/\", \"categories\": ["
				+ uris + "]}", NewsItem.class);
	}

	/**
	 * Keeps the collection's order, so the assertions check order as well as membership.
	 */
	private static List<Integer> ids(Collection<NewsItem> items) {
		List<Integer> ids = new ArrayList<Integer>();
		for (NewsItem item : items)
			ids.add(item.getId());
		return ids;
	}

	/**
	 * commit writes synchronously, so the next query already sees the unchecked setting.
	 */
	private static void uncheck(String key) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, false).commit();
	}

	@Test
	public void newsPagesGroupInThreesMergeWithoutDuplicatesAndFindAnItem() {
		Date now = new Date();
		List<NewsItem> seven = new ArrayList<NewsItem>();
		// Item i is i days old, so the list runs newest first, ids 1 to 7.
		for (int i = 1; i <= 7; i++)
			seven.add(item(i, 1, 1, new Date(now.getTime() - i * DAY), "", 1));
		List<List<NewsItem>> groups = TripleNewsListAdapter.groupIntoTriples(seven);
		// Seven items split into groups of 3, 3 and 1; the last group holds the remainder.
		assertEquals(Arrays.asList(3, 3, 1), Arrays.asList(groups.get(0).size(), groups.get(1).size(), groups.get(2).size()));
		assertTrue(TripleNewsListAdapter.groupIntoTriples(Collections.<NewsItem>emptyList()).isEmpty());

		TripleNewsListAdapter adapter = new TripleNewsListAdapter(RuntimeEnvironment.getApplication(), R.layout.news_item);
		// Id 1 comes in both pages, yet getAllItems below holds it once, ordered newest first.
		adapter.add(Arrays.asList(seven.get(2), seven.get(0)));
		adapter.add(Arrays.asList(seven.get(1), seven.get(0), seven.get(5)));
		for (NewsItem item : seven)
			item.saveToDb(db);
		assertEquals(Arrays.asList(1, 2, 3, 6), ids(adapter.getAllItems()));
		// Ids 1, 2 and 3 fill the first group of three, so id 6 is at position 1.
		assertEquals(1, adapter.findPosition(seven.get(5)));
		// Id 7 was never added, and null is not found either.
		assertEquals(-1, adapter.findPosition(seven.get(6)));
		assertEquals(-1, adapter.findPosition(null));
		NewsItem twin = item(8, 1, 1, seven.get(0).getDate(), "", 1);
		// Same date and different ids compare as 0, so the comparator orders by date alone.
		assertEquals(0, TripleNewsListAdapter.newestFirst.compare(seven.get(0), twin));
	}

	@Test
	public void resourceUrisGiveTheirIds() {
		assertEquals(3, ApplicationHelper.extractId("/api/v2/newsfeed/3/"));
		// The id is read with or without a trailing slash.
		assertEquals(12, ApplicationHelper.extractId("/api/v2/category/12"));
	}

	@Test
	public void storedNewsAreNarrowedByCategorySourceAndLanguageAndPaged() {
		Date now = new Date();
		// Items: 1 is source 1, lang 1, category 1; 2 is source 2, lang 2, category 1; 3 is source
		// 1, lang 2, category 1; 4 is newest but only in category 2.
		item(1, 1, 1, new Date(now.getTime() - 1000), "", 1).saveToDb(db);
		item(2, 2, 2, new Date(now.getTime() - 2000), "", 1).saveToDb(db);
		item(3, 1, 2, new Date(now.getTime() - 3000), "", 1).saveToDb(db);
		item(4, 1, 1, new Date(now.getTime() - 500), "", 2).saveToDb(db);

		// Category 1 gives 1, 2, 3, newest first; item 4 is left out.
		assertEquals(Arrays.asList(1, 2, 3), ids(db.getNewsItems(0, 10, 1)));
		// The first two arguments page the result: here the single item after the newest, id 2.
		assertEquals(Arrays.asList(2), ids(db.getNewsItems(1, 1, 1)));
		uncheck("source 2");
		assertEquals(Arrays.asList(1, 3), ids(db.getNewsItems(0, 10, 1)));
		// With ru unchecked, lang 1 items drop out, so only item 3 from source 1 with lang 2
		// remains.
		uncheck("settings_language_ru");
		assertEquals(Arrays.asList(3), ids(db.getNewsItems(0, 10, 1)));
	}

	@Test
	public void savingSkipsItemsOfUnknownSourcesAndUnknownCategories() throws Exception {
		// Source 9 is unknown, so saveToDb gives null and stores no row.
		assertNull(item(1, 9, 1, new Date(), "", 1).saveToDb(db));
		assertNull(db.getNewsItemDao().queryForId(1));

		// Unknown category 9 does not stop the save; populateCategories below finds only 1 and 2.
		assertTrue(item(2, 1, 1, new Date(), "", 1, 9, 2).saveToDb(db).isCreated());
		NewsItem saved = db.getNewsItemDao().queryForId(2);
		NewsItem.populateCategories(saved, db);
		assertEquals(2, saved.getCategories().size());
	}

	@Test
	public void purgeDropsItemsOlderThanFiveDaysTheirCategoriesAndAllFullTexts() throws Exception {
		Date now = new Date();
		// Six days old, so purgeOldItems removes it; the four-day-old item stays.
		item(1, 1, 1, new Date(now.getTime() - 6 * DAY), "", 1).saveToDb(db);
		NewsItem recent = item(2, 1, 1, new Date(now.getTime() - 4 * DAY), "", 1);
		recent.saveToDb(db);
		NewsItemFullText text = new NewsItemFullText();
		text.setItem(recent);
		text.saveToDb(db);

		db.purgeOldItems();
		assertEquals(Arrays.asList(2), ids(db.getNewsItemDao().queryForAll()));
		// Only the kept item's single category link is left.
		assertEquals(1, db.getNewsItemCategoryDao().countOf());
		// The full text is removed even though its item is kept.
		assertEquals(0, db.getNewsItemFullTextDao().countOf());
	}

	@Test
	public void categoryImageIsTheLatestNonEmptyOneAndKeepsThePrevious() throws Exception {
		Date now = new Date();
		NewsCategory category = db.getNewsCategoryDao().queryForId(1);
		category.setTop_image("old.png");
		db.getNewsCategoryDao().update(category);
		// The newest item has no image, so the newest non-empty one is second.png and not
		// third.png.
		item(1, 1, 1, new Date(now.getTime() - 1000), "", 1).saveToDb(db);
		item(2, 1, 1, new Date(now.getTime() - 2000), "second.png", 1).saveToDb(db);
		item(3, 1, 1, new Date(now.getTime() - 3000), "third.png", 1).saveToDb(db);

		db.refreshCategoryImages();
		category = db.getNewsCategoryDao().queryForId(1);
		assertEquals("second.png", category.getTop_image());
		// The image held before the refresh moves to the previous image.
		assertEquals("old.png", category.getPrevImage());
		// Category 2 has no items, so its image stays null.
		assertNull(db.getNewsCategoryDao().queryForId(2).getTop_image());
	}

	@Test
	public void versionExpiresAfterItsSeconds() {
		Version version = new Version();
		// 60 seconds ahead has not expired; -1 is already past.
		Version.init(version, "backend_api_cache", 60);
		assertFalse(version.isExpired());
		Version.init(version, "backend_api_cache", -1);
		assertTrue(version.isExpired());
	}

	@Test
	public void settingsNarrowOnlyWhatTheReaderUnchecked() {
		// With nothing unchecked both lists are empty, meaning no narrowing, and the language is
		// RU.
		assertTrue(ApplicationHelper.getSelectedLanguages().isEmpty());
		assertTrue(ApplicationHelper.getSelectedSourceIds().isEmpty());
		assertEquals(ApplicationHelper.LANGUAGE_RU, ApplicationHelper.getLanguage());

		uncheck("settings_language_ru");
		uncheck("source 1");
		assertEquals(Arrays.asList(ApplicationHelper.LANGUAGE_UZ), ApplicationHelper.getSelectedLanguages());
		assertEquals(ApplicationHelper.LANGUAGE_UZ, ApplicationHelper.getLanguage());
		// Source ids come back as strings, here only "2".
		assertEquals(Arrays.asList("2"), ApplicationHelper.getOnlySources());

		uncheck("settings_language_uz");
		uncheck("source 2");
		// Unchecking every language or source also gives empty lists, the same as unchecking none.
		assertTrue(ApplicationHelper.getSelectedLanguages().isEmpty());
		assertTrue(ApplicationHelper.getSelectedSourceIds().isEmpty());
	}
}
