/*
 * Runs one end-to-end test per user job. Each test builds its screens with Robolectric from the
 * intents the previous screen started, waits on the main looper for background loads and checks
 * what the views show. editData changes the served data before or during a test. One test points
 * the app at a closed port to see the screens fall back on the database, and the last test calls
 * the backend API directly.
 */
package info.yangi.xabar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.google.gson.JsonObject;

import info.yangi.xabar.activities.MainActivity;
import info.yangi.xabar.activities.NewsListActivity;
import info.yangi.xabar.activities.NewsReadingActivity;
import info.yangi.xabar.activities.SettingsActivity;
import info.yangi.xabar.backend.Backend;
import info.yangi.xabar.backend.BackendModel;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.UserInfo;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test a job, started the way a user starts it, against the stub news server. */
public class JobsTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Slot 0 to 5 of a category row: left and right of its three lines. */
	private static View slot(ListView list, int row, int slot) {
		// Builds the row view afresh by passing null as the view to reuse.
		return slot(list.getAdapter().getView(row, null, list), slot);
	}

	private static View slot(View row, int slot) {
		int[] lines = {R.id.category_first, R.id.category_second, R.id.category_third};
		// A slot picks its line by slot / 2 and its side by parity, so slot 5 is the right half of
		// the third line.
		return row.findViewById(lines[slot / 2]).findViewById(slot % 2 == 0 ? R.id.category_left : R.id.category_right);
	}

	@Test
	public void launcherShowsTheServedCategoriesInRows() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("info.yangi.xabar");
		// The launch intent comes from the manifest, and the assert below checks that it names
		// MainActivity.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ListView list = (ListView) home.findViewById(R.id.categoryList);
		waitFor(() -> !home.findViewById(R.id.helper_view).isShown());

		// The database holds 7 categories after the load, so the rows split 5 and 2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Политика", text(slot(list, 0, 0), R.id.category_text));
		// In the first row slot 1 is gone, which leaves five visible slots for its five
		// categories.
		assertEquals(View.GONE, slot(list, 0, 1).getVisibility());
		assertEquals("Культура", text(slot(list, 0, 5), R.id.category_text));
		assertEquals("В мире", text(slot(list, 1, 1), R.id.category_text));
		// The second row fills only slots 0 and 1; the empty slot 2 keeps its view but hides the
		// text.
		assertEquals(View.INVISIBLE, slot(list, 1, 2).findViewById(R.id.category_text).getVisibility());
		assertEquals(View.INVISIBLE, slot(list, 0, 0).findViewById(R.id.category_list_progress).getVisibility());

		// the second row, scrolled away with a picture in its first slot, comes back as the first
		View recycled = list.getAdapter().getView(1, null, list);
		((ImageView) slot(recycled, 0).findViewById(R.id.category_image)).setImageDrawable(new ColorDrawable(Color.RED));
		// Rebinding the second row's view to the first row checks that the adapter shows the text
		// in slot 2 again and clears the picture set on slot 0.
		list.getAdapter().getView(0, recycled, list);
		assertEquals(View.VISIBLE, slot(recycled, 2).findViewById(R.id.category_text).getVisibility());
		assertNull(((ImageView) slot(recycled, 0).findViewById(R.id.category_image)).getDrawable());
		// Both downloads were saved: 7 categories and 3 sources.
		assertEquals(7, home.getDatabaseHelper().getNewsCategoryDao().countOf());
		assertEquals(3, home.getDatabaseHelper().getNewsSourceDao().countOf());
	}

	@Test
	public void tappingACategoryOpensItsNewsListTitledInRussian() throws Exception {
		MainActivity home = openHome();
		ListView list = (ListView) home.findViewById(R.id.categoryList);
		slot(list, 1, 0).performClick();

		Intent intent = nextStarted(home);
		assertEquals(NewsListActivity.class.getName(), intent.getComponent().getClassName());
		// The second row's first slot is category 6, passed under the same extra key that
		// MainActivity writes.
		assertEquals(6, intent.getIntExtra("NewsListActivity.CATEGORY_ID", 0));
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		assertEquals("Технологии", text(news.getSupportActionBar().getCustomView(), R.id.bar_title));
	}

	@Test
	public void newsListShowsTheCategoryItemsInThreesNewestFirst() throws Exception {
		// Fixing the time zone makes the shown date and time independent of the machine running
		// the test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		NewsListActivity news = openCategory(3);

		// At three items a page, 4 pages hold 10 to 12 items; the refresh test finds 10.
		assertEquals(4, pages(news).getCount());
		View page = ((FlipViewController) news.findViewById(R.id.mNewsList1)).getChildAt(0);
		View first = page.findViewById(R.id.item_first);
		assertEquals("Chorakda meva eksporti oshdi", text(first, R.id.item_title));
		assertEquals("Jamiyat", text(first, R.id.item_category));
		assertEquals("Тошкент хабарлари", text(first, R.id.item_source));
		assertEquals("16-12-2026 20:28", text(first, R.id.item_date));
		assertEquals(View.GONE, first.findViewById(R.id.item_image_holder).getVisibility());
		assertEquals("Общество", text(page.findViewById(R.id.item_second), R.id.item_category));
	}

	@Test
	public void flippingNearTheEndLoadsAndMergesTheNextBatch() throws Exception {
		editData(json -> {
			// Adds 130 copies of item 1 with ids 100 to 229, one minute apart going back: i = 0
			// gives 23:59, i = 60 gives 22:59 and i = 129 gives 21:50.
			for (int i = 0; i < 130; i++) {
				JsonObject item = copy(item(json, 1));
				item.addProperty("id", 100 + i);
				item.addProperty("date", String.format("2026-12-10T%02d:%02d:00", 23 - i / 60, 59 - i % 60));
				json.getAsJsonArray("items").add(item);
			}
		});
		NewsListActivity news = openCategory(1);
		FlipViewController flip = (FlipViewController) news.findViewById(R.id.mNewsList1);
		// 34 pages is only the first batch, 100 to 102 items, not all 135.
		assertEquals(34, pages(news).getCount());
		flip.setSelection(26);
		assertEquals(34, pages(news).getCount());

		// A drag from y 400 up to 100 flips one page forward, to 27, which starts the load of the
		// next batch.
		long time = System.currentTimeMillis();
		flip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 400, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		flip.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(27, flip.getSelectedItemPosition());
		// 135 merged items make exactly 45 pages.
		waitFor(() -> pages(news).getCount() == 45);

		List<NewsItem> all = pages(news).getAllItems();
		assertEquals(135, all.size());
		// Strictly newer-first also means that no two merged items share a date, so duplicated
		// items would fail here.
		for (int i = 1; i < all.size(); i++)
			assertTrue(all.get(i - 1).getDate().after(all.get(i).getDate()));
		// The merge keeps the reader on the same page.
		assertEquals(27, flip.getSelectedItemPosition());
	}

	@Test
	public void refreshSaysUpToDateOrJumpsToTheNewerItems() throws Exception {
		NewsListActivity news = openCategory(3);
		FlipViewController flip = (FlipViewController) news.findViewById(R.id.mNewsList1);
		barButton(news, R.id.bar_refresh).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With nothing new on the server, refresh only shows this toast.
		assertEquals("Новых новостей нет", ShadowToast.getTextOfLatestToast());

		// Reset so that the null check at the end sees only toasts from the second refresh.
		ShadowToast.reset();
		editData(json -> {
			// A copy of item 19 keeps its other fields but gets a new id, a new title and the
			// newest date.
			JsonObject item = copy(item(json, 19));
			item.addProperty("id", 90);
			item.addProperty("title", "Свежая новость");
			item.addProperty("date", "2026-12-17T08:00:00");
			json.getAsJsonArray("items").add(item);
		});
		flip.setSelection(1);
		barButton(news, R.id.bar_refresh).performClick();
		// 10 items before, 11 after the new one arrives; the refresh also jumps back from page 1
		// to page 0.
		waitFor(() -> pages(news).getAllItems().size() == 11);
		assertEquals(0, flip.getSelectedItemPosition());
		assertEquals("Свежая новость", text(flip.getChildAt(0).findViewById(R.id.item_first), R.id.item_title));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private NewsReadingActivity openFirstItemOf(int categoryId) throws Exception {
		NewsListActivity news = openCategory(categoryId);
		((FlipViewController) news.findViewById(R.id.mNewsList1)).getChildAt(0).findViewById(R.id.item_first)
				.performClick();
		// Tapping the first cell of page 0 must start NewsReadingActivity, and that intent then
		// builds the screen.
		Intent intent = nextStarted(news);
		assertEquals(NewsReadingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NewsReadingActivity.class, intent).setup().get();
	}

	@Test
	public void tappingANewsCellShowsItsFullTextStyled() throws Exception {
		NewsReadingActivity reading = openFirstItemOf(3);
		// The web view is shown once the full text has loaded.
		waitForShown(reading, R.id.mWebView);
		WebView web = (WebView) reading.findViewById(R.id.mWebView);
		String shown = Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The full text is wrapped in a page with its own style, with the item title as an h3
		// heading.
		assertTrue(shown.startsWith("<html><head><style>"));
		assertTrue(shown.contains("<h3>Chorakda meva eksporti oshdi</h3>"));
		assertEquals("Общество", text(reading.getSupportActionBar().getCustomView(), R.id.bar_title));
	}

	@Test
	public void shareSendsTitleUrlAndTagline() throws Exception {
		NewsReadingActivity reading = openFirstItemOf(3);
		// Share starts a chooser that wraps an ACTION_SEND intent; its text is the title, the item
		// URL, a blank line, then a tagline and a store link.
		barButton(reading, R.id.bar_share).performClick();
		Intent chooser = nextStarted(reading);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Chorakda meva eksporti oshdi\nhttp://news.example/item/4\n\nХабар - новости Узбекистана\n"
				+ "https://play.google.com/store/apps/details?id=info.yangi.xabar", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openInBrowserViewsTheItemUrl() throws Exception {
		NewsReadingActivity reading = openFirstItemOf(3);
		waitForShown(reading, R.id.mWebView);
		// This bar button opens the item's URL with ACTION_VIEW.
		barButton(reading, R.id.bar_new_tab).performClick();
		Intent view = nextStarted(reading);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/item/4", view.getDataString());
	}

	@Test
	public void errorViewRefreshFetchesTheSameItemAgain() throws Exception {
		// Without its full text, item 4's reading screen shows the error view with a refresh
		// button instead of the web view.
		editData(json -> item(json, 4).remove("full"));
		NewsReadingActivity reading = openFirstItemOf(3);
		waitForShown(reading, R.id.helper_refresh);
		assertFalse(reading.findViewById(R.id.mWebView).isShown());

		// Putting the text back and tapping refresh loads the same item again, and the error view
		// goes away.
		editData(json -> item(json, 4).addProperty("full", "<html><body><p>Вернулся</p></body></html>"));
		reading.findViewById(R.id.helper_refresh).performClick();
		waitForShown(reading, R.id.mWebView);
		WebView web = (WebView) reading.findViewById(R.id.mWebView);
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Вернулся</p>"));
		assertFalse(reading.findViewById(R.id.helper_view).isShown());
	}

	@Test
	public void settingsListLanguagesAndSourcesAndNarrowTheNews() throws Exception {
		MainActivity home = openHome();
		barButton(home, R.id.bar_settings).performClick();
		Intent intent = nextStarted(home);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// The first group lists both languages, the second one check box per source.
		PreferenceGroup languages = (PreferenceGroup) settings.getPreferenceScreen().getPreference(0);
		PreferenceGroup sources = (PreferenceGroup) settings.getPreferenceScreen().getPreference(1);
		assertEquals(2, languages.getPreferenceCount());
		assertEquals(3, sources.getPreferenceCount());

		((CheckBoxPreference) settings.findPreference("settings_language_ru")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("Вести Востока")).setChecked(false);
		// With Russian and one source unchecked, category 3 narrows from 10 items to 6, all of
		// language 2 and none from source 2.
		NewsListActivity news = openCategory(3);
		List<NewsItem> shown = pages(news).getAllItems();
		assertEquals(6, shown.size());
		for (NewsItem item : shown) {
			assertEquals(2, item.getLang());
			assertFalse(item.getSource().getId() == 2);
		}
	}

	@Test
	public void serverDownShowsTheErrorViewOverWhatTheDatabaseHolds() throws Exception {
		openCategory(3);
		int deadPort;
		// Opening and closing a server socket on port 0 yields a port that is free and has nothing
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
				.putExtra("NewsListActivity.CATEGORY_ID", 3);
		// The news list is opened without the home screen, so the backend is instantiated here as
		// MainActivity.onCreate would do it.
		restartAppAt("http://127.0.0.1:" + deadPort);
		Backend.instantiate(RuntimeEnvironment.getApplication());

		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, listIntent).setup().get();
		waitForShown(news, R.id.helper_refresh);
		// The category's 10 items saved by the first load still show under the error view.
		assertEquals(4, pages(news).getCount());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForShown(home, R.id.helper_refresh);
		// The home screen likewise keeps its 2 rows from the database beside the error view.
		assertEquals(2, ((ListView) home.findViewById(R.id.categoryList)).getAdapter().getCount());
	}

	@Test
	public void backendApiIsAnsweredFromTheData() throws Exception {
		Backend.instantiate(RuntimeEnvironment.getApplication());
		Backend.BackendApi api = Backend.instance();
		BackendModel<NewsItem> news = api.getNews(0, 2, 3, Arrays.asList(1, 3), 2);
		assertEquals(2, news.getObjects().size());
		assertEquals("/api/v2/news_item/4/", news.getObjects().get(0).getResource_uri());
		// Sources come back as resource URIs, the form that ApplicationHelper.extractId turns into
		// ids.
		assertEquals("/api/v2/newsfeed/3/", news.getObjects().get(1).getSource_id());
		assertTrue(api.getFullText(4).getFull().contains("Chorakda meva eksporti oshdi"));
		assertEquals(3, api.getNewsSources().getObjects().size());
		assertEquals("Экономика", api.getCategories().getObjects().get(1).getName_ru());
		assertEquals(201, api.submitUserInfo(new UserInfo()).getStatus());
	}
}
