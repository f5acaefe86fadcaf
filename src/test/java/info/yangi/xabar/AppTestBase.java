package info.yangi.xabar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import info.yangi.xabar.backend.Backend;
import info.yangi.xabar.backend.BackendRequester;
import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.stub.NewsServer;
import info.yangi.xabar.utils.ApplicationHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
		if (server == null) {
			data = File.createTempFile("news", ".json");
			server = new NewsServer(0, data);
		}
		Files.copy(Paths.get("stubs/news.json"), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		pointBackendAt("http://127.0.0.1:" + server.getPort());
		DatabaseHelper.resetInstance();
		BackendRequester.mInstance = null;
		ApplicationHelper.getCategoryMap().clear();
		ApplicationHelper.getSourceMap().clear();
	}

	/** The app builds its backend once per start; this makes the next start build it anew. */
	protected static void pointBackendAt(String address) throws Exception {
		System.setProperty("xabar.backend", address);
		Field instance = Backend.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, while the loads run in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	protected static void waitForVisible(final Activity activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = activity.findViewById(id);
				return view != null && view.isShown();
			}
		});
	}

	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}
}
