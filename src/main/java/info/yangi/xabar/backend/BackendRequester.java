/*
 * Wraps backend calls and local database reads in RxJava observables that emit stored data first
 * and server data after. Each OnSubscribe does its work synchronously on whatever thread
 * subscribes. Any server branch needs Backend.instantiate to have run first. The category and
 * source observables are kept in fields of the singleton, so each new subscriber reruns the same
 * work. They merge rows into maps from ApplicationHelper and add only ids not already present.
 * Downloaded news items are saved to the database and then read back, and DownloadInfo brackets
 * the dates of rows newly created by that download.
 */
package info.yangi.xabar.backend;

import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;

import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsItemFullText;
import info.yangi.xabar.models.NewsSource;
import info.yangi.xabar.utils.ApplicationHelper;
import info.yangi.xabar.utils.CollectionToList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;

public class BackendRequester {

   /**
    * Date range of the news items newly created by one download: newComerMaxDate is the latest,
    * newComerMinDate the earliest.
    */
   public static class DownloadInfo {

      public Date newComerMaxDate;
      public Date newComerMinDate;
   }

   /**
    * Sentinel for no category filter; newsItems then passes null to the API instead of this value.
    */
   public static final int INVALID_CATEGORY_ID = -1;
   public static BackendRequester mInstance;
   /**
    * Created on the first categories call and reused afterwards, so the DatabaseHelper passed to
    * later calls is not used.
    */
   private Observable<List<NewsCategory>> mObservableCategories = null;
   private Observable<List<NewsSource>> mObservableSources = null;
   private static final long SECOND = 1000;
   private static final long HOUR = SECOND * 3600;
   private static final long DAY = 24 * HOUR;
   /**
    * YEAR is 365 days in milliseconds, used only to seed newComerMaxDate.
    */
   private static final long YEAR = DAY * 365;

   public static BackendRequester instance() {
      if (mInstance == null) {
         mInstance = new BackendRequester();
      }
      return mInstance;
   }

   /**
    * Emits up to two lists: the stored categories, then, when online, the same map with server
    * categories added.
    */
   public Observable<List<NewsCategory>> categories(final DatabaseHelper db) {
      if (mObservableCategories == null) {
         mObservableCategories = Observable.create(
            new Observable.OnSubscribe<List<NewsCategory>>() {

               @Override
               public void call(Subscriber<? super List<NewsCategory>> subscriber) {
                  try {
                     // This map collects categories across subscriptions. An id already in it is
                     // neither saved again nor replaced.
                     Map<Integer, NewsCategory> categoryMap = ApplicationHelper.getCategoryMap();
                     List<NewsCategory> categories = setupGlobalCategories(categoryMap, db);
                     // The first emission comes from the database, so a subscriber has data even
                     // offline.
                     subscriber.onNext(categories);
                     if (ApplicationHelper.isOnline()) {
                        Log.i(getClass().getName(), "asking for categories from server");
                        BackendModel<NewsCategory> newsCategoryBackendModel = Backend.instance()
                           .getCategories();
                        List<NewsCategory> categoryList = newsCategoryBackendModel.getObjects();

                        final Dao<NewsCategory, Integer> newsCategoryDao = db.getNewsCategoryDao();
                        for (NewsCategory category : categoryList) {
                           try {
                              // Display order is taken from the server id.
                              category.setOrder(category.getId());
                              // Known ids are skipped, so server-side changes to an existing
                              // category are not written.
                              boolean exists = categoryMap.containsKey(category.getId());
                              if (!exists) {
                                 newsCategoryDao.createOrUpdate(category);
                                 categoryMap.put(category.getId(), category);
                              }
                           } catch (SQLException e) {
                              Crashlytics.logException(e);
                              e.printStackTrace();
                           }
                        }
                        subscriber.onNext(new CollectionToList<NewsCategory>(categoryMap.values())
                           .toList());
                        Log.i(getClass().getName(), "sending items:" + Integer.toString(categoryMap
                           .size()));
                     }
                     // When offline, the stream completes after only the database emission.
                     subscriber.onCompleted();
                  } catch (Exception e) {
                     Crashlytics.logException(e);
                     subscriber.onError(e);
                  }
               }
            });
      }
      return mObservableCategories;
   }

   /**
    * Emits the full text for one id, from the database if present, otherwise from the server.
    */
   public Observable<NewsItemFullText> getFullText(final int id,
                                                   final DatabaseHelper db) {
      return Observable.create(
         new Observable.OnSubscribe<NewsItemFullText>() {

            @Override
            public void call(Subscriber<? super NewsItemFullText> subscriber) {

               // query db
               try {
                  NewsItemFullText storedFullText = db.getNewsItemFullTextDao().queryForId(id);
                  // A stored row with a null id counts as missing and leads to a download.
                  if (storedFullText != null && storedFullText.getId() != null) {
                     subscriber.onNext(storedFullText);
                     subscriber.onCompleted();
                     return;
                  }
               } catch (SQLException e) {
                  Crashlytics.logException(e);
                  e.printStackTrace();
               }
               // download from server
               NewsItemFullText newsItemFullText;
               try {
                  newsItemFullText = Backend.instance().getFullText(id);
               } catch (RetrofitError e) {
                  e.printStackTrace();
                  subscriber.onError(e);
                  return;
               }
               try {
                  newsItemFullText.saveToDb(db);
               } catch (SQLException e) {
                  Crashlytics.logException(e);
                  e.printStackTrace();
               }
               subscriber.onNext(newsItemFullText);
               subscriber.onCompleted();
            }
         });
   }

   /**
    * Emits an optional database page, then, when online, the page re-read after saving the server
    * results. The DownloadInfo is non-null only when new rows were created.
    */
   public Observable<Pair<Collection<NewsItem>, DownloadInfo>> newsItems(
      final int offset,
      final int limit,
      final int category,
      final DatabaseHelper db,
      final boolean includeDb) {
      return Observable.create(
         new Observable.OnSubscribe<Pair<Collection<NewsItem>, DownloadInfo>>() {

            @Override
            public void call(Subscriber<? super Pair<Collection<NewsItem>, DownloadInfo>>
                                subscriber) {
               try {
                  // query db
                  if (includeDb) {
                     // This preview page always holds at most 10 items, whatever limit is; its
                     // DownloadInfo is null.
                     Collection<NewsItem> newsItems =
                        db.getNewsItems(offset, 10, category);
                     subscriber.onNext(new Pair<Collection<NewsItem>, DownloadInfo>(newsItems, null));
                  }
                  // drop attempts download from server
                  if (offset > 250) {
                     subscriber.onCompleted();
                     return;
                  }
                  // download from server

                  if (!ApplicationHelper.isOnline()) {
                     subscriber.onCompleted();
                     return;
                  }
                  HashSet<Integer> newsSources = ApplicationHelper.getSelectedSourceIds();
                  // Only the first selected language is sent; an empty selection sends null, which
                  // omits the parameter.
                  Integer language = ApplicationHelper.getSelectedLanguages().size() == 0 ? null
                     : ApplicationHelper.getSelectedLanguages().get(0);
                  BackendModel<NewsItem> newsItemBackendModel =
                     category == INVALID_CATEGORY_ID ?
                        Backend.instance().getNews(offset, limit, null, newsSources, language)
                        : Backend.instance().getNews(offset, limit, category, newsSources, language);

                  DownloadInfo downloadInfo = new DownloadInfo();
                  // The max starts ten 365-day years back and the min at now, so the first created
                  // item replaces both. For example, a single new item dated yesterday sets both
                  // bounds to yesterday.
                  downloadInfo.newComerMaxDate = new Date();
                  downloadInfo.newComerMaxDate.setTime(downloadInfo.newComerMaxDate.getTime() -
                     YEAR * 10);
                  downloadInfo.newComerMinDate = new Date();


                  Collection<NewsItem> newcomersData = new ArrayList<>();
                  boolean newcomers = false;
                  for (NewsItem newsItem : newsItemBackendModel.getObjects()) {
                     // Only newly created rows widen the range; updated rows and a null status do
                     // not.
                     Dao.CreateOrUpdateStatus status = newsItem.saveToDb(db);
                     if (status != null && status.isCreated()) {
                        newcomers = true;
                        downloadInfo.newComerMaxDate =
                           newsItem.getDate().after(downloadInfo.newComerMaxDate)
                              ? newsItem.getDate()
                              : downloadInfo.newComerMaxDate;
                        downloadInfo.newComerMinDate =
                           newsItem.getDate().before(downloadInfo.newComerMinDate)
                              ? newsItem.getDate()
                              : downloadInfo.newComerMinDate;
                     }
                  }

                  // The emitted page is read back from the database, not taken from the server
                  // objects, so it follows the database query's selection and order.
                  Collection<NewsItem> newsItems = db
                     .getNewsItems(offset, limit, category);
                  for (NewsItem newsItem : newsItems) {
                     newcomersData.add(newsItem);
                  }
                  db.refreshCategoryImages();

                  // A null DownloadInfo tells the subscriber nothing new was stored.
                  subscriber.onNext(new Pair<Collection<NewsItem>, DownloadInfo>(newcomersData,
                     newcomers ? downloadInfo : null));
                  subscriber.onCompleted();

               } catch (RetrofitError e) {
                  Crashlytics.logException(e);
                  subscriber.onError(e);
               } catch (Exception e) {
                  Crashlytics.logException(e);
                  subscriber.onError(e);
               }
            }
         });
   }

   /**
    * Same pattern as categories: stored sources first, then, when online, the map with new server
    * sources added. The observable is likewise memoized.
    */
   public Observable<List<NewsSource>> newsSources(final DatabaseHelper db) {
      if (mObservableSources == null) {
         mObservableSources = Observable.create(
            new Observable.OnSubscribe<List<NewsSource>>() {

               @Override
               public void call(Subscriber<? super List<NewsSource>> subscriber) {
                  try {
                     Map<Integer, NewsSource> sourceMap = ApplicationHelper.getSourceMap();

                     // query db and send
                     final Dao<NewsSource, Integer> newsSourceDao = db.getNewsSourceDao();
                     // A database failure here is only logged; the server step still runs, and
                     // there is no first emission.
                     try {
                        for (NewsSource source : newsSourceDao.queryForAll()) {
                           sourceMap.put(source.getId(), source);
                        }
                        Log.i(getClass().getName(), Integer.toString(sourceMap.size()));
                        subscriber.onNext(new CollectionToList<NewsSource>(sourceMap
                           .values()).toList());
                     } catch (SQLException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                     }

                     if (ApplicationHelper.isOnline()) {
                        Log.i(getClass().getName(), "asking for categories from server");
                        BackendModel<NewsSource> newsSourceBackendModel = Backend.instance()
                           .getNewsSources();
                        List<NewsSource> sourceList = newsSourceBackendModel.getObjects();

                        // store new sources in db and send all
                        for (NewsSource source : sourceList) {
                           try {
                              // Only ids absent from the shared map are saved and added; existing
                              // entries are left unchanged.
                              boolean doesnt_exist = !sourceMap
                                 .containsKey(source.getId());
                              if (doesnt_exist) {
                                 newsSourceDao.createOrUpdate(source);
                                 sourceMap.put(source.getId(), source);
                              }
                           } catch (SQLException e) {
                              Crashlytics.logException(e);
                              e.printStackTrace();
                           }
                        }
                        subscriber.onNext(new CollectionToList<NewsSource>(sourceMap.values()).toList());
                        Log.i(getClass().getName(), "sending items:" + Integer.toString(sourceMap.size()));
                     }
                     // Offline or not, the stream completes after whatever was emitted.
                     subscriber.onCompleted();
                  } catch (RetrofitError e) {
                     Crashlytics.logException(e);
                     subscriber.onError(e);
                  } catch (Exception e) {
                     Crashlytics.logException(e);
                     subscriber.onError(e);
                  }
               }
            });
      }
      return mObservableSources;
   }

   /**
    * Puts every stored category into categoryMap and returns the map's values as a list. The
    * passed map is changed in place. When it is null, a new map is used that the caller never
    * sees. If reading fails partway, the list holds whatever was loaded before the failure.
    */
   public List<NewsCategory> setupGlobalCategories(Map<Integer, NewsCategory> categoryMap, DatabaseHelper helper) {
      List<NewsCategory> list = null;
      final Dao<NewsCategory, Integer> newsCategoryDao = helper.getNewsCategoryDao();
      if (categoryMap == null) {
         categoryMap = new HashMap<Integer, NewsCategory>();
      }

      // query db
      try {
         // Iterating the Dao itself walks all rows of the category table.
         for (NewsCategory category : newsCategoryDao) {
            categoryMap.put(category.getId(), category);
         }
         Log.i(getClass().getName(), Integer.toString(categoryMap.size()));
         list = new CollectionToList<NewsCategory>(categoryMap
            .values()).toList();
      } catch (Exception e) {
         Crashlytics.logException(e);
         e.printStackTrace();
         list = new CollectionToList<NewsCategory>(categoryMap.values()).toList();
      }
      return list;
   }
}
