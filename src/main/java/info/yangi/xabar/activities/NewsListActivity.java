/*
 * Shows the news items of one category as pages in a flip view, with each page holding a group of
 * items. Items are loaded from BackendRequester pageSize at a time and appended as the user flips
 * near the end. loadNews subscribes on an IO thread, and on the main thread each result is merged
 * into the adapter and regrouped, and the view stays on the page it showed before. The pending key
 * keeps loads from overlapping, and offset advances only when a load completes. Refresh resets
 * offset to 0 and sets refreshRequested, so a later result either jumps to the newest page or
 * reports that nothing is new.
 */
package info.yangi.xabar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.aphidmobile.flip.FlipViewController;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.yangi.xabar.R;
import info.yangi.xabar.adapters.TripleNewsListAdapter;
import info.yangi.xabar.backend.Backend;
import info.yangi.xabar.backend.BackendRequester;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.utils.ApplicationHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsListActivity extends BaseActivity implements FlipViewController.ViewFlipListener, TripleNewsListAdapter.OnSingleItemClick {

	//region designer
	@InjectView(R.id.mainHolder)
	View mMainHolder;
	/**
	 * Assigned in initViews from the custom action bar rather than injected, so it is null until
	 * onStart; setProgressVisibility buffers any change requested before then.
	 */
	ProgressBar progressBar;
	@InjectView(R.id.adView)
	AdView mAdView;
	@InjectView(R.id.mNewsList1)
	FlipViewController mNewsList;

	/**
	 * Set in setupFlipView to the same instance as mNewsList; all paging code reads the flip view
	 * through this field.
	 */
	FlipViewController flipView;
	//endregion

	//region Fields
	Integer pendingProgressVisibility;
	private int pageSize = 100;
	/**
	 * Index of the first item of the next request; a clearing load resets it to 0, and each
	 * completed load increases it by pageSize.
	 */
	int offset = 0;
	private int categoryId = 0;
	/**
	 * Set by the refresh button and cleared only when a later result of a load is handled, where
	 * it decides between jumping to page 0 and showing the up-to-date toast.
	 */
	boolean refreshRequested = false;
	/**
	 * While true, onViewFlipped ignores flips, so selections set from code do not start more
	 * loading the way user flips do.
	 */
	private boolean flipLocked;
	//endregion

	private int getPageCount(FlipViewController v) {
		// Counts pages, meaning item groups in the adapter, not single news items.
		return v.getAdapter().getCount();
	}

	private void loadNews(boolean clear) {
		// A load starts only when markPending returns true. Both onCompleted and onError
		// release the same key with clearPending, so every end path must keep doing so.
		if (markPending(Backend.PENDING_NEWSITEM_DOWNLOAD)) {
			if (clear)
				offset = 0;

			setProgressVisibility(View.VISIBLE);
			Observable<Pair<Collection<NewsItem>, BackendRequester.DownloadInfo>> observable;

			showLoading(R.string.reading_news);
			// The last argument tells the backend whether this is the first page, which is the
			// case after a refresh resets offset to 0.
			observable = BackendRequester.instance().newsItems(
					offset, pageSize, categoryId, getDatabaseHelper(), (offset == 0)
			);

			addSubscription(observable
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread(), true)
							.subscribe(new Observer<Pair<Collection<NewsItem>, BackendRequester.DownloadInfo>>() {
								// Counts the results handled by this one subscription; the first
								// never shows update toasts, only later ones can.
								private int loadCount = 0;

								private void handleResult(Pair<Collection<NewsItem>, BackendRequester.DownloadInfo> result) {
									Collection<NewsItem> newsItems = result.first;
									BackendRequester.DownloadInfo downloadInfo = result.second;
									// A null or empty result changes nothing and does not count
									// toward loadCount.
									if ((newsItems == null) || (newsItems.size() == 0))
										return;

									TripleNewsListAdapter adapter = ((TripleNewsListAdapter) flipView.getAdapter());
									boolean isUpdateAvailable = false;
									NewsItem currentSelected = null;
									// With no pages yet there is no anchor item, so
									// currentSelected stays null and no update is reported.
									if (getPageCount(flipView) != 0) {
										List<NewsItem> currentPage = adapter.getItem(
												flipView.getSelectedItemPosition());
										currentSelected = currentPage.get(currentPage.size() / 2);  // middle item of the page

										// An update exists when the newest date in the download is
										// after the anchor's date, e.g. a newComerMaxDate of 10:05
										// against an anchor dated 09:50.
										isUpdateAvailable =
												(downloadInfo != null) &&
														(downloadInfo.newComerMaxDate.after(currentSelected.getDate()));
									}
									adapter.addAll(TripleNewsListAdapter.groupIntoTriples(newsItems));

									// Rebuilds the grouping from every item now in the adapter,
									// old and new, so pages are formed over the merged list rather
									// than as old pages followed by new ones.
									List<List<NewsItem>> reorderedAdapterContent =
											TripleNewsListAdapter.groupIntoTriples(adapter.getAllItems());
									// Notifications stay off during clear and addAll, and the
									// single notifyDataSetChanged that follows redraws the view
									// once.
									adapter.setNotifyOnChange(false);
									adapter.clear();
									adapter.addAll(reorderedAdapterContent);
									adapter.notifyDataSetChanged();
									// Keeps the reader on the page that now holds the anchor item;
									// when findPosition returns -1, the view goes to the first
									// page instead.
									int selectedIndex = adapter.findPosition(currentSelected);
									if (selectedIndex != -1) {
										// Locking around setSelection keeps onViewFlipped from
										// starting a load for this move made in code.
										setFlipLocked(true);
										flipView.setSelection(selectedIndex);
										setFlipLocked(false);
									} else {
										setFlipLocked(true);
										flipView.setSelection(0);
										setFlipLocked(false);
									}
									if (hasPages())
										hideHelperView();
									loadCount++;

									if (loadCount != 1) {
										if (refreshRequested) {
											if (isUpdateAvailable) {
												flipView.setSelection(0);
											} else {
												showToast(R.string.already_up_to_date);
											}
											refreshRequested = false;
										} else if (isUpdateAvailable)
											showToast(R.string.you_got_update);
									}
								}

								@Override
								public void onCompleted() {
									hideHelperView();
									// Advances the paging window only on success: offset 0 becomes
									// 100, so the next non-clearing load asks for items from 100
									// onward.
									offset += pageSize;
									clearPending(Backend.PENDING_NEWSITEM_DOWNLOAD);
									setProgressVisibility(View.INVISIBLE);
									showMessage("completed");
								}

								@Override
								public void onError(Throwable e) {
									showMessage("error");
									showMessage(e.getMessage());
									// Releases the key without moving offset, so the next load
									// asks for the same page again.
									clearPending(Backend.PENDING_NEWSITEM_DOWNLOAD);
									setProgressVisibility(View.INVISIBLE);
									showError();
									e.printStackTrace();
								}

								@Override
								public void onNext(Pair<Collection<NewsItem>, BackendRequester.DownloadInfo> result) {
									// Exceptions from merging a result are logged to Crashlytics
									// and swallowed, so one bad result neither ends the
									// subscription nor reaches onError.
									try {
										handleResult(result);
									} catch (Exception e) {
										Crashlytics.logException(e);
									}
								}
							}));
		}
	}

	private void setFlipLocked(boolean locked) {
		flipLocked = locked;
	}
	final void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}
	final void setProgressVisibility(int visibility) {
		if (progressBar != null)
			progressBar.setVisibility(visibility);
		else
			pendingProgressVisibility = visibility;
	}

	private void setupFlipView() {
		// Sets up the banner ad and the adapter; this must run before loadNews, because
		// handleResult reads flipView's adapter.
		AdRequest adRequestSource = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequestSource);

		flipView = mNewsList;

		TripleNewsListAdapter adapter = new TripleNewsListAdapter(this, R.layout.news_item);
		adapter.setItemClickListener(this);
		// With notifications off, adapter edits appear only after an explicit
		// notifyDataSetChanged, as in handleResult.
		adapter.setNotifyOnChange(false);

		flipView.setAdapter(adapter);
		flipView.setOnViewFlipListener(this);
	}

	final boolean hasPages() {
		return (flipView.getAdapter().getCount() > 0);
	}

	//region Interface overrides ---
	@Override
	public void onViewFlipped(View view, int position) {
		if (!flipLocked) {
			showMessage(
					"came to " +
							Integer.toString(position)
			);
			// Loads the next page once the reader reaches 80% of the pages: with 10 pages the
			// threshold is (int) 8.0 = 8, so flipping to position 8 or 9 requests more, and
			// markPending blocks repeats while a load runs.
			if (position >= (int) (0.8*getPageCount(flipView)))
				loadNews(false);

		}
	}
	@Override
	void onRefreshClicked(View v) {
		refreshRequested = true;
		// If a load is already pending, markPending refuses this one, but refreshRequested stays
		// set for the next result that is handled.
		loadNews(true);
	}
	@Override
	protected void hideHelperView() {
		super.hideHelperView();
		// Makes the flip view visible whenever the helper view is hidden.
		flipView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemClick(int newsItemId) {
		showMessage(Integer.toString(newsItemId));
		Intent i = new Intent(this, NewsReadingActivity.class);
		// These extra keys must match the ones NewsReadingActivity reads in onCreate.
		i.putExtra("newsitemid", newsItemId);
		i.putExtra("categoryid", categoryId);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	//endregion


	//region Overridden function ---
	protected void initViews() {
		final ActionBar actionBarCompat = getActionBarCompat();
		actionBarCompat.setCustomView(R.layout.custom_bar);
		actionBarCompat.setDisplayShowTitleEnabled(false);
		actionBarCompat.setDisplayHomeAsUpEnabled(false);
		actionBarCompat.setDisplayShowHomeEnabled(false);

		actionBarCompat.setDisplayShowCustomEnabled(true);
		View customActionBar = actionBarCompat.getCustomView();
		TextView actionBarTitleView = ((TextView)customActionBar.findViewById(R.id.bar_title));
		// This lookup is the only place progressBar is assigned; a visibility requested earlier by
		// the first loadNews call in onCreate is applied right after it.
		progressBar = ((ProgressBar)customActionBar.findViewById(R.id.progressBar2));
		if (pendingProgressVisibility != null) {
			progressBar.setVisibility(pendingProgressVisibility);
			pendingProgressVisibility = null;
		}
		((ImageView) customActionBar.findViewById(R.id.bar_refresh)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewsListActivity.this.onRefreshClicked(v);
					}
				}
		);

		Map<Integer, NewsCategory> categoryMap = ApplicationHelper.getCategoryMap();
		BackendRequester.instance().setupGlobalCategories(categoryMap, getDatabaseHelper());
		// The title comes from the category map; a categoryId with no entry throws here, and
		// onStart catches and logs the exception with the id.
		if (categoryId != -1)
			actionBarTitleView.setText(categoryMap.get(categoryId).getName_ru());
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_movement, R.anim.slide_out_down);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		ButterKnife.inject(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Category 0 is used when the extra is missing.
			categoryId = intent.getIntExtra("NewsListActivity.CATEGORY_ID", 0);
		}

        // Setup and the first load share one catch, so an exception is logged to Crashlytics
        // instead of crashing the activity.
        try {
			setupFlipView();
			loadNews(true);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the flip view together with the activity.
		flipView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		flipView.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// initViews runs on every start, so the custom action bar and its listeners are
			// rebuilt each time the activity becomes visible.
			initViews();
		} catch (Exception e) {
			Crashlytics.logException(e);
			Crashlytics.log("categoryId:" + Integer.toString(categoryId));
			e.printStackTrace();
		}
	}
	//endregion
}
