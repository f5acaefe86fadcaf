/*
 * Loads the news sources and then the categories off the main thread, splits the categories into
 * rows for the adapter and opens a category's news list on a tap. onCreate builds the adapter
 * before loadCategories, which uses it at once. A pending key stops a second load while one runs,
 * and endLoading frees it after completion or error. The subscription is handed to the base class,
 * which cuts it when the screen is destroyed.
 */
package info.yangi.xabar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;

import info.yangi.xabar.R;
import info.yangi.xabar.adapters.CategoryAdapter;
import info.yangi.xabar.backend.Backend;
import info.yangi.xabar.backend.BackendRequester;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.utils.ApplicationHelper;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Home screen: the news categories, five in the first row (one of them in the big slot) and six in
 * each row after it. Starts the app's backend on the first launch.
 */
public class MainActivity extends BaseActivity implements CategoryAdapter.CategoryAdapterClickListener {

	@InjectView(R.id.categoryList)
	ListView mCategoryList;

	private CategoryAdapter adapter;

	private void loadCategories() {
		// markPending returns false while the key is still held, so a refresh tap during a running
		// load does nothing.
		if (!markPending(Backend.PENDING_CATEGORY_SOURCE_DOWNLOAD))
			return;
		showLoading(R.string.reading_categories);
		adapter.setLoading(true);
		// sources first, so that the news items saved later find theirs; a failed download does not
		// keep the categories that the database holds from showing
		BackendRequester requester = BackendRequester.instance();
		// The source download becomes a stream with no items, so only category lists reach onNext.
		// concatDelayError still subscribes to the categories when the source download fails and
		// reports that failure at the end. Passing true to observeOn lets queued category lists
		// arrive before the error.
		addSubscription(Observable.concatDelayError(
				requester.newsSources(getDatabaseHelper()).toCompletable().<List<NewsCategory>>toObservable(),
				requester.categories(getDatabaseHelper()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread(), true)
				.subscribe(new Observer<List<NewsCategory>>() {
					@Override
					public void onCompleted() {
						endLoading();
						hideHelperView();
					}

					@Override
					public void onError(Throwable e) {
						// Categories already passed to onNext stay in the list under the error
						// view.
						showMessage(e.getMessage());
						endLoading();
						showError();
					}

					@Override
					public void onNext(List<NewsCategory> categories) {
						showCategories(categories);
					}
				}));
	}

	private void endLoading() {
		// Without clearing the key here, every later loadCategories call, the refresh button's
		// included, would return at once.
		clearPending(Backend.PENDING_CATEGORY_SOURCE_DOWNLOAD);
		adapter.setLoading(false);
		adapter.notifyDataSetChanged();
	}

	private void showCategories(List<NewsCategory> categories) {
		// Notifications are switched off so that clear and each add don't redraw the list; the
		// single notify at the end does it.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		// The first row takes five categories and every later row six, with Math.min cutting the
		// last row short; with 7 categories the rows are [0,5) and [5,7). Each row is a subList
		// view backed by the given list.
		for (int first = 0, size = 5; first < categories.size(); first += size, size = 6)
			adapter.add(categories.subList(first, Math.min(first + size, categories.size())));
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		ActionBar actionBarCompat = getActionBarCompat();
		actionBarCompat.setCustomView(R.layout.custom_bar2);
		actionBarCompat.setDisplayShowTitleEnabled(false);
		actionBarCompat.setDisplayHomeAsUpEnabled(false);
		actionBarCompat.setDisplayShowHomeEnabled(false);
		actionBarCompat.setDisplayShowCustomEnabled(true);
		actionBarCompat.getCustomView().findViewById(R.id.bar_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this, SettingsActivity.class));
						overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}
				});
	}

	@Override
	public void onCategoryClicked(int categoryId) {
		Intent i = new Intent(this, NewsListActivity.class);
		i.putExtra("NewsListActivity.CATEGORY_ID", categoryId);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	@Override
	void onRefreshClicked(View v) {
		loadCategories();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.inject(this);
		initViews();

		adapter = new CategoryAdapter(this, R.layout.category_row);
		adapter.setClickListener(this);
		mCategoryList.setAdapter(adapter);

		ApplicationHelper.setContext(getApplicationContext());
		// once per start of the app
		if (Backend.instance() == null) {
			// Backend.instance() is null only until the first instantiate in the process. A failed
			// purge is reported to Crashlytics and the categories still load.
			try {
				Backend.instantiate(this);
				getDatabaseHelper().purgeOldItems();
			} catch (SQLException e) {
				Crashlytics.logException(e);
			}
		}
		loadCategories();
	}
}
