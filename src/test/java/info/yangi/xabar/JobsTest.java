package info.yangi.xabar;

import android.widget.ListView;
import android.widget.TextView;


import info.yangi.xabar.activities.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class JobsTest extends AppTestBase {

	@Test
	public void launcherShowsTheServedCategories() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.categoryList);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		TextView first = (TextView) list.getChildAt(0).findViewById(R.id.category_text);
		assertEquals("Политика", first.getText().toString());
	}
}
