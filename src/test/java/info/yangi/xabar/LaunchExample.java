package info.yangi.xabar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import info.yangi.xabar.models.NewsCategory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app's launcher activity from the manifest, as a device would, against the news server
 * named by -Dxabar.backend, and prints what the home screen shows. Not part of the test run:
 * mvn -q test -Dtest=LaunchExample -Dxabar.backend=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("info.yangi.xabar");
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView categories = (ListView) home.findViewById(R.id.categoryList);
		for (int i = 0; i < 200 && home.findViewById(R.id.helper_view).isShown(); i++) {
			Thread.sleep(25);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		if (home.findViewById(R.id.helper_refresh).isShown())
			System.out.println("Home screen shows the error view: the news server did not answer.");
		for (int row = 0; row < categories.getAdapter().getCount(); row++) {
			for (Object category : (List<?>) categories.getAdapter().getItem(row))
				System.out.println("Category: " + ((NewsCategory) category).getName_ru());
		}
	}
}
