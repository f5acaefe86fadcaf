/*
 * Builds one Retrofit client for the news backend and hands it out through instance(), which
 * returns null until instantiate(Context) has run. On its first call instantiate picks an on-disk
 * HTTP cache directory under the system temp directory. The directory's random name and expiry are
 * kept in the database as a Version row, so later starts reuse it until it expires. Then a fresh
 * directory is made and the old one deleted. The BackendApi interface declares the endpoints, and
 * its Cache-Control headers let the OkHttp cache answer repeated list requests.
 */
package info.yangi.xabar.backend;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import info.yangi.xabar.db.DatabaseHelper;
import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsItemFullText;
import info.yangi.xabar.models.NewsSource;
import info.yangi.xabar.models.UserInfo;
import info.yangi.xabar.models.Version;
import info.yangi.xabar.utils.ApplicationHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class Backend {

   /**
    * Stays null until instantiate completes, then is set once and never reset.
    */
   private static BackendApi sInstance = null;

   public static BackendApi instance() {
      return sInstance;
   }

   /**
    * Only the first successful call builds the client; later calls do nothing. A SQLException from
    * reading or writing the Version row leaves sInstance null.
    */
   public static void instantiate(Context context) throws SQLException {
      if (sInstance == null) {
         final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
         // Response dates are parsed with this pattern, which carries no time zone.
         Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
         OkHttpClient okClient = new OkHttpClient();
         Version version = dbHelper.getVersion(Version.VERSIONED_OBJECTS.BACKEND_API_CACHE);
         Pair<File, Version> newCache;
         File cacheFile;
         // A missing row and an expired row both lead to a new directory; only an expired row
         // names an old directory (its getMore value) to delete.
         if (version == null || version.isExpired()) {
            if (version != null && version.isExpired()) {
               ApplicationHelper
                  .deleteFile(new File(System.getProperty("java.io.tmpdir"), version.getMore())); // delete old cache
            }
            newCache = setNewCache();
            cacheFile = newCache.first;
            // Storing the new row means the next start takes the else branch and reuses this
            // directory.
            dbHelper.getVersionDao().createOrUpdate(newCache.second);
         } else {
            cacheFile = new File(System.getProperty("java.io.tmpdir"), version.getMore());
         }
         // 5242880 bytes is 5 MiB. If the Cache constructor throws IOException, the client runs
         // with no cache.
         try {
            okClient.setCache(new Cache(cacheFile, 5242880L));
         } catch (IOException e) {
            e.printStackTrace();
         }

         // One cached thread pool serves both the HTTP work and the callbacks.
         ExecutorService executorService = Executors.newCachedThreadPool();
         RestAdapter restAdapter = new RestAdapter.Builder()
            .setClient(new OkClient(okClient))
            .setExecutors(executorService, executorService)
            .setEndpoint(System.getProperty("xabar.backend", "http://news.example"))
            .setRequestInterceptor(new RequestInterceptor() {

               @Override
               public void intercept(RequestFacade request) {
                  request.addHeader("Accept", "application/json");
                  request.addHeader("Content-Type", "application/json");
               }
            })
            .setConverter(new GsonConverter(gson))
            .build();
         sInstance = restAdapter.create(BackendApi.class);
      }
   }

   /**
    * A random UUID name gives each cache generation its own directory. The returned Version holds
    * that name in its more field, so the row alone is enough to find it later.
    */
   private static Pair<File, Version> setNewCache() {
      String moreString = UUID.randomUUID().toString();
      File file = new File(System.getProperty("java.io.tmpdir"), moreString);
      Version version = new Version();
      // cache entry expires after one week
      Version.init(version, Version.VERSIONED_OBJECTS.BACKEND_API_CACHE,
         Version.VERSIONED_OBJECTS.BACKEND_API_CACHE_TIMEOUT);
      version.setMore(moreString);
      return new Pair<>(file, version);
   }

   public static int PENDING_CATEGORY_SOURCE_DOWNLOAD = 1; // cat+source
   public static final int PENDING_NEWSITEM_DOWNLOAD = 2;       // news
   public static final int WAITING_CATEGORY_AT_LEAST_ONCE = 3;
   public static final int WAITING_SOURCES_AT_LEAST_ONCE = 4;

   public interface BackendApi {

      /**
       * offset and limit page the list. Retrofit leaves out null query values, so a null category
       * or lang sends no filter, and source_ids becomes one repeated parameter per id. 900 seconds
       * is 15 minutes.
       */
      @GET("/api/v2/news_item/")
      @Headers("Cache-Control: s-maxage=900, public, max-age=900")
      BackendModel<NewsItem> getNews(
         @Query("offset") int offset,
         @Query("limit") int limit,
         @Query("categories__exact") Integer category,
         @Query("source_id__in") Iterable<Integer> source_ids,
         @Query("lang") Integer lang
      );

      @GET("/api/v2/newsitemfulltext/{id}")
      NewsItemFullText getFullText(
         @Path("id") int id
      );

      /**
       * 604800 seconds is seven days.
       */
      @GET("/api/v2/newsfeed/")
      @Headers("Cache-Control: s-maxage=604800, public, max-age=604800")
      BackendModel<NewsSource> getNewsSources();

      @GET("/api/v2/category/")
      @Headers("Cache-Control: s-maxage=604800, public, max-age=604800")
      BackendModel<NewsCategory> getCategories();


      /**
       * Returns the raw Response, so the body is not converted.
       */
      @POST("/api/v2/appusers/?format=json")
      Response submitUserInfo(@Body UserInfo userInfo);
   }
}
