package info.yangi.xabar.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import info.yangi.xabar.R;
import info.yangi.xabar.db.DatabaseHelper;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: the shared database helper, the keys of loads under way, the helper
 * view (loading text, or an error with a refresh button) and the subscriptions that end with the
 * screen.
 */
public abstract class BaseActivity extends ActionBarActivity {

	private final Set<Integer> pending = new HashSet<Integer>();
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	public DatabaseHelper getDatabaseHelper() {
		return DatabaseHelper.getInstance(this);
	}

	/**
	 * Marks the key as pending; false when it already was.
	 */
	public boolean markPending(int key) {
		return pending.add(key);
	}

	public void clearPending(int key) {
		pending.remove(key);
	}

	public void addSubscription(Subscription subscription) {
		subscriptions.add(subscription);
	}

	public ActionBar getActionBarCompat() {
		return getSupportActionBar();
	}

	/**
	 * For the developer only: the texts go to the log.
	 */
	public void showMessage(String message) {
		Log.d(getClass().getSimpleName(), String.valueOf(message));
	}

	public void showLoading(int textRes) {
		showHelperView(textRes, false);
	}

	public void showError() {
		showHelperView(R.string.load_error, true);
	}

	private void showHelperView(int textRes, boolean error) {
		findViewById(R.id.helper_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.helper_text)).setText(textRes);
		findViewById(R.id.helper_progress).setVisibility(error ? View.GONE : View.VISIBLE);
		View refresh = findViewById(R.id.helper_refresh);
		refresh.setVisibility(error ? View.VISIBLE : View.GONE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshClicked(v);
			}
		});
	}

	protected void hideHelperView() {
		findViewById(R.id.helper_view).setVisibility(View.GONE);
	}

	abstract void onRefreshClicked(View v);

	@Override
	protected void onDestroy() {
		subscriptions.unsubscribe();
		super.onDestroy();
	}
}
