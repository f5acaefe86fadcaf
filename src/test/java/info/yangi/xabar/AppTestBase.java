/*
 * Gives each Robolectric test a fresh app start against a stub news server that serves a temp
 * file. freshApp refills that file from stubs/news.json, clears the backend singletons and cached
 * maps through restartAppAt, then resets the database helper. The helpers drive the main looper
 * until a condition holds, edit the served data, and open the home or a category screen the way a
 * user would.
 */
package info.yangi.xabar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.support.v7.app.ActionBarActivity;

import com.aphidmobile.flip.FlipViewController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import info.yangi.xabar.activities.MainActivity;
import info.yangi.xabar.activities.NewsListActivity;
import info.yangi.xabar.adapters.TripleNewsListAdapter;
import info.yangi.xabar.backend.Backend;
import info.yangi.xabar.backend.BackendRequester;
import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.stub.NewsServer;
import info.yangi.xabar.utils.ApplicationHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertTrue;

/**
 * Each test starts as a fresh app against the stub news server, serving a copy of stubs/news.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static NewsServer server;
	protected static File data;

	@Before
	public void freshApp() throws Exception {
		// Both fields are static, so the server and its file are made once per test JVM and only
		// the file's content is renewed for each test.
		if (server == null) {
			data = File.createTempFile("news", ".json");
			server = new NewsServer(0, data);
		}
		// Overwriting undoes any editData change left by an earlier test.
		Files.copy(Paths.get("stubs/news.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		restartAppAt("http://127.0.0.1:" + server.getPort());
		DatabaseHelper.resetInstance();
	}

	/** A new start of the app, with its backend at the address; the database stays. */
	protected static void restartAppAt(String address) throws Exception {
		System.setProperty("xabar.backend", address);
		// Clearing the private static field makes Backend.instance() null, so the next
		// MainActivity.onCreate instantiates the backend again, as on a new launch.
		Field instance = Backend.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		BackendRequester.mInstance = null;
		// Categories and sources cached by an earlier start would otherwise survive into this one.
		ApplicationHelper.getCategoryMap().clear();
		ApplicationHelper.getSourceMap().clear();
	}

	/** Runs the main looper until the condition holds, while the loads run in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds with a 25 ms sleep, about 10 seconds. Each round first runs the
		// main-thread tasks that the background loads posted, and the final assert gives one last
		// check.
		for (int i = 0; i < 400; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	protected static void waitForShown(Activity activity, int id) throws Exception {
		waitFor(() -> activity.findViewById(id).isShown());
	}

	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Changes the data file the stub server reads on each request. */
	protected static void editData(Consumer<JsonObject> change) throws Exception {
		JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		change.accept(json);
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	protected static JsonObject item(JsonObject json, int id) {
		// Index id - 1 assumes the items array is in id order starting from 1.
		return json.getAsJsonArray("items").get(id - 1).getAsJsonObject();
	}

	protected static JsonObject copy(JsonObject item) {
		// Serializing and reparsing gives a deep copy, so edits to the copy leave the original
		// item alone.
		return new JsonParser().parse(item.toString()).getAsJsonObject();
	}

	/** The home screen with its categories loaded. */
	protected static MainActivity openHome() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The helper view is hidden only after the load completes; an error keeps it shown, so
		// waitFor times out.
		waitFor(() -> !home.findViewById(R.id.helper_view).isShown());
		return home;
	}

	/** The news list of a category, as the home screen opens it, with its first load done. */
	protected static NewsListActivity openCategory(int categoryId) throws Exception {
		MainActivity home = openHome();
		home.onCategoryClicked(categoryId);
		NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, nextStarted(home)).setup().get();
		waitFor(() -> !barButton(list, R.id.progressBar2).isShown() && pages(list).getCount() > 0);
		return list;
	}

	protected static TripleNewsListAdapter pages(Activity list) {
		return (TripleNewsListAdapter) ((FlipViewController) list.findViewById(R.id.mNewsList1)).getAdapter();
	}

	protected static View barButton(ActionBarActivity activity, int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}
}
