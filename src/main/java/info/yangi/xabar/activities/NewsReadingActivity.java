/*
 * Shows the full text of one news item in a WebView, using the item id and category passed by
 * NewsListActivity. onCreate reads both ids, sets up the WebView and calls loadFullText, which
 * fetches the text through BackendRequester on an IO thread and passes it to showFullText on the
 * main thread. showFullText injects a style block into the HTML and keeps the loaded object, which
 * openInBrowser needs. onStart builds an action bar whose buttons open the item's URL in a browser
 * or share the title and URL read from the database. Both ids are saved and restored with the
 * instance state.
 */
package info.yangi.xabar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.j256.ormlite.dao.Dao;

import info.yangi.xabar.R;
import info.yangi.xabar.backend.BackendRequester;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsItemFullText;
import info.yangi.xabar.utils.ApplicationHelper;

import java.sql.SQLException;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsReadingActivity extends BaseActivity {
	//region designer
	@InjectView(R.id.mWebView) WebView mWebView;
	@InjectView(R.id.adView)
	AdView mAdView;
	//endregion


	//region Fields
	private int newsItemId = 0;
	private int categoryId = 0;
	/**
	 * Stays null until the first result arrives, and openInBrowser does nothing while it is null.
	 */
	private NewsItemFullText fullText = null;
	//endregion


	private void showFullText(NewsItemFullText fullText) {
		// Stored before rendering so that the browser button can reach the item's URL.
		this.fullText = fullText;
		String full = fullText.getFull();
		// The style block goes in only where the text contains exactly "<html><body>"; text that
		// opens any other way is shown with the WebView's default styles.
		full = full.replace("<html><body>",
				"<html><head>" +
                "<style>" +
				"html, html a {            -webkit-font-smoothing: antialiased;            text-shadow: 1px 1px 1px rgba(0,0,0,0.004);            overflow:hidden;            }" +
				"body {\n" +
						"   width:95%;max-width:95%;   padding: 0px 0 10px 0;\n" +
						"   min-height: 100%;\n" +
						"   font-family: Georgia;\n" +
						"   font-weight: 400;\n" +
						"   font-style: normal;\n" +
						"   line-height: 1.5em;\n" +
						"}" +
				"img {display:block;max-width:100%;margin-left:auto;margin-right:auto;}" +
				"h3 {\n" +
						"   font-size: 1.25em;\n" +
						"   line-height: 1.3em;\n" +
						"   margin: 1em 0em 1em 0em;\n" +
						"   text-align:center;" +
						"}\n" +
				"p, div {\n" +
						"   margin: 0em 0em 1em 0em;\n" +
						"   text-transform: inherit;\n" +
						"   font-size: 1em;\n" +
						"   color: #555;" +
						"   text-indent: 2em;" +
						"}\n" +
                " </style></head><body>"
		);
		// With a null base URL the page loads as about:blank, so relative links and images in the
		// text have no site to resolve against.
		mWebView.loadDataWithBaseURL(null, full, "text/html", "utf-8", null);
		// The WebView becomes visible only after text has been loaded into it.
		mWebView.setVisibility(View.VISIBLE);
	}
	private void loadFullText(int newsItemId) {
		Observable<NewsItemFullText> observable = BackendRequester
				.instance()
				.getFullText(newsItemId, getDatabaseHelper());

		showLoading(R.string.reading_news);
		// Fetches off the main thread and renders every result through showFullText, so a second
		// emission replaces the page shown by the first.
		addSubscription(observable
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<NewsItemFullText>() {
							@Override
							public void onCompleted() {
								// The helper view is hidden only on completion; onError calls
								// showError instead.
								hideHelperView();
								showMessage("completed");
							}

							@Override
							public void onError(Throwable e) {
								showError();
								showMessage("download failed");
								showMessage(e.getMessage());
								e.printStackTrace();
							}

							@Override
							public void onNext(NewsItemFullText fullText) {
								showFullText(fullText);
							}
						}));
	}
	// controllers
	final void shareItem() throws SQLException {
		// Reads the title and URL from the local database by newsItemId, whether or not the full
		// text has loaded; an SQLException passes to the share button's handler, which logs it.
		Dao<NewsItem, Integer> newsDAO = getDatabaseHelper().getNewsItemDao();
		NewsItem item = newsDAO.queryForId(newsItemId);
		// The message holds the title, the URL, a blank line and a fixed line naming the app and
		// its store page.
		String message = String.format("%s\n%s\n\n" +
						"Хабар - новости Узбекистана\n" +
						"https://play.google.com/store/apps/details?id=info.yangi.xabar",
				item.getTitle(), item.getUrl());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// A chooser lets the user pick which app receives the plain-text message.
		startActivity(Intent.createChooser(intent, "Share using"));
	}
	final void openInBrowser() {
		if (fullText != null) {
			// The URL comes from the item linked to the loaded full text.
			String url = fullText.getItem().getUrl();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	}
	private void setupWebView() {
		AdRequest adRequestSource = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequestSource);

		// hide zoom controls
		WebSettings ws = mWebView.getSettings();
		ws.setDefaultTextEncodingName("utf-8");
		// setDisplayZoomControls exists only from API level 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			ws.setDisplayZoomControls(false);
		ws.setBuiltInZoomControls(false);
		// no padding and no overscroll effect
		mWebView.setPadding(0, 0, 0, 0);
		mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}


	//region Interface overrides ---
	@Override
	void onRefreshClicked(View v) {
		// Refresh fetches the same item again and renders it through showFullText.
		loadFullText(newsItemId);
	}
	//endregion


	//region Overridden function ---
	protected void initViews() {
		final ActionBar actionBarCompat = getActionBarCompat();
		actionBarCompat.setCustomView(R.layout.custom_bar3);
		actionBarCompat.setDisplayShowTitleEnabled(false);
		actionBarCompat.setDisplayHomeAsUpEnabled(false);
		actionBarCompat.setDisplayShowHomeEnabled(false);

		actionBarCompat.setDisplayShowCustomEnabled(true);
		View customActionBar = actionBarCompat.getCustomView();
		TextView actionBarTitleView = ((TextView) customActionBar.findViewById(R.id.bar_title));
		((ImageView) customActionBar.findViewById(R.id.bar_new_tab)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInBrowser();
			}
		});
		((ImageView) customActionBar.findViewById(R.id.bar_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Database errors while sharing are logged, and the click then does nothing
					// more.
					shareItem();
				} catch (SQLException e) {
					Crashlytics.logException(e);
					e.printStackTrace();
				}
			}
		});


		Map<Integer, NewsCategory> categoryMap = ApplicationHelper.getCategoryMap();
		BackendRequester.instance().setupGlobalCategories(categoryMap, getDatabaseHelper());
		// categoryId is -1 when the extra is missing, which skips the title; an id with no map
		// entry throws here, and onStart logs the exception.
		if (categoryId != -1) {
			actionBarTitleView.setText(categoryMap.get(categoryId).getName_ru());
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_movement, R.anim.slide_out_down);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_reading);
		ButterKnife.inject(this);

		Intent intent = getIntent();
		if (intent != null) {
			// The -1 defaults mark missing extras; NewsListActivity.onItemClick always sends both.
			newsItemId = intent.getIntExtra("newsitemid", -1);
			categoryId = intent.getIntExtra("categoryid", -1);
		}
		if (newsItemId == -1)
			finish();

		// Setup and the first load share one catch, so an exception is logged to Crashlytics
		// instead of crashing the activity.
		try {
			setupWebView();
			loadFullText(newsItemId);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
    }
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onStart, so the restored ids serve later refresh and share
		// calls but not the title that initViews has already set.
		categoryId = savedInstanceState.getInt("categoryid");
		newsItemId = savedInstanceState.getInt("newsitemid");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that onRestoreInstanceState reads.
		outState.putInt("categoryid", categoryId);
		outState.putInt("newsitemid", newsItemId);
	}
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Runs on every start; on failure both ids are logged along with the exception.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			Crashlytics.log("messageId:" + Integer.toString(newsItemId) + "\t" +
					"categoryId:" + Integer.toString(categoryId));
		}
	}
	//endregion
}
