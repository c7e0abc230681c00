/*
 * Collects browser usage statistics for one app session in string-valued maps, saves them to
 * preferences, and reports them through Analytics when events arrive. The shared instance receives
 * events through handleEvent. A heartbeat compares the current default search engine and default
 * browser package with stored previous values and logs an update when either has changed. An
 * ApplicationSession end rereads session, navigation and overflow values from preferences and logs
 * them. It then sends six counters to the A/B tracker, reports each content card's stored values,
 * and clears both memory and stored state. persistStats writes sessionValues into the same
 * preferences that the session-end path reads back.
 */
package com.seldedex.mobile.browser.analytics;

import android.content.Context;
import android.content.Intent;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.EventListener;
import com.seldedex.android.support.abtest.tracking.AbTestTracker;
import com.seldedex.android.support.reporting.ReportingEventType;
import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserResolver;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class UsageTracker implements EventListener {
   public int maxTabCount = 0;

   private static final String TAG = UsageTracker.class.getSimpleName();
   /**
    * Indexed by BrowserPreferences.getSearchEngineIndex(), so positions 0 to 3 map to these names
    * and any other index is reported as "Error".
    */
   private static final String[] searchProviders = { "Ask", "Google", "Bing", "Yahoo" };
   /**
    * Provider name to count; persistStats turns it into the JSON text stored under "spStats".
    */
   public Map<String, Integer> spCounts = new HashMap<String, Integer>(); //sp stats
   public Map<String, String> sessionValues = new HashMap<String, String>();
   public Map<String, String> overflowMenuCounts = new HashMap<String, String>();
   public Map<String, Integer> counters = new HashMap<String, Integer>();
   public Map<String, String> navigationValues = new HashMap<String, String>();
   public List<String> contentCardIds = new ArrayList<String>();
   /**
    * Keyed by provider name; recordView and recordClick only count for providers already present
    * in this map.
    */
   public Map<String, ProviderStats> providerStats = new HashMap<String, ProviderStats>(); //sp stats

   public Map<String, List<String>> eventFields = new HashMap<String, List<String>>();
   /**
    * Cached by the last heartbeat and read by buildEventMap for DefaultSearchUpdate.
    */
   private String defaultSearchProvider;
   /**
    * Cached by the last heartbeat and read by buildEventMap for DefaultApplicationUpdate.
    */
   private String defaultPackage;

   private static UsageTracker instance;

   private UsageTracker() {
      eventFields.put("BrowserUsage",
               Arrays.asList(new String[] { "typedURLNavCount", "sbTypedURLNavCount", "defSearchCount",
                        "sbSearchCount", "spBkClickCount", "spRecentClickCount" }));
      eventFields.put("AdStep", Arrays.asList(new String[] { "aun", "fs" }));
   }

   /**
    * Synchronized lazy creation so concurrent first callers get the same instance.
    */
   public synchronized static UsageTracker getInstance() {
      if (null == instance) {
         instance = new UsageTracker();
      }
      return instance;
   }

   @Override
   public final void handleEvent(Context context, Map<String, String> items) {
      // Events without an "anxe" type are ignored.
      if (items.containsKey("anxe")) {
         String anxe = items.get("anxe");
         String action = null;
         if (items.containsKey("action")) {
            action = items.get("action");
         }
         if (anxe.equalsIgnoreCase(ReportingEventType.Heartbeat.toString())) {
            int pos = BrowserPreferences.getInstance(context).getSearchEngineIndex();
            try {
               // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, which is caught
               // here so the heartbeat still carries a value.
               defaultSearchProvider = searchProviders[pos];
            } catch (Exception e) {
               defaultSearchProvider = "Error";
            }
            defaultPackage = DefaultBrowserResolver.getDefaultPackage(context);
            // The caller's item map is modified, so the heartbeat event itself carries these two
            // values.
            items.put("defaultSearchProvider", defaultSearchProvider);
            items.put("defaultPackage", defaultPackage);
            boolean flag = false;
            BrowserPreferences prefs = BrowserPreferences.getInstance(context);
            int searchIndex = prefs.getSearchEngineIndex();
            // The stored value defaults to 0 when absent. For example, with nothing stored and
            // index 2, "prevSearch" becomes 2 and DefaultSearchUpdate is logged with "Bing". With
            // nothing stored and index 0, nothing is logged.
            if(searchIndex != prefs.sharedPreferences.getInt("prevSearch", 0)){
               prefs.putInt("prevSearch", searchIndex);
               flag = true;
            }
            if(flag){
               // buildEventMap reads defaultSearchProvider, so this must come after the assignment
               // above.
               Analytics.getInstance(context).logEvent(context, ReportingEventType.DefaultSearchUpdate.toString(), buildEventMap(ReportingEventType.DefaultSearchUpdate.toString()));
            }
            boolean flag2 = false;
            BrowserPreferences prefs2 = BrowserPreferences.getInstance(context);
            defaultPackage = DefaultBrowserResolver.getDefaultPackage(context);
            // The "Error" default makes the first heartbeat that finds a real package store it and
            // log an update.
            String prePackageName = BrowserPreferences.getInstance(context).sharedPreferences.getString("prevAppDefault", "Error");
            if(prePackageName.compareTo(defaultPackage) != 0){
               prefs2.putString("prevAppDefault", defaultPackage);
               flag2 = true;
            }
            if(flag2){
               Analytics.getInstance(context).logEvent(context, ReportingEventType.DefaultApplicationUpdate.toString(), buildEventMap(ReportingEventType.DefaultApplicationUpdate.toString()));
            }

         } else if (anxe.equalsIgnoreCase(ReportingEventType.ApplicationSession.toString())) {
            // Only these two end actions trigger reporting; session starts and other actions do
            // nothing.
            if (action != null
                     && (action.equalsIgnoreCase("END_CLOSED") || action
                              .equalsIgnoreCase("END_IDLE"))) {
               // session is over.  get the most recent values from Preferences
               BrowserPreferences prefs = BrowserPreferences.getInstance(context);
               // Loads the stored values into the in-memory maps that buildEventMap copies from.
               BrowserPreferences.readMap(prefs.sessionPrefs, sessionValues);
               BrowserPreferences.readMap(prefs.navigationPrefs, navigationValues);
               BrowserPreferences.readMap(prefs.overflowPrefs, overflowMenuCounts);
         
               Analytics analytics = Analytics.getInstance(context);
               
               // Each event gets a copy of its map, so the clears below do not affect what was
               // logged.
               analytics.logEvent(context, "BrowserUsage", buildEventMap("BrowserUsage"));
               analytics.logEvent(context, "BrowserNavigation", buildEventMap("BrowserNavigation"));
               analytics.logEvent(context, "OverflowMenuUsage", buildEventMap("OverflowMenuUsage"));
               
               Map<String, Integer> mapForAbTesting = new HashMap<String, Integer>();
               // getSessionInt gives 0 for a missing key, so every counter is sent even if it
               // never occurred this session.
               mapForAbTesting.put("typedURLNavCount", getSessionInt("typedURLNavCount"));
               mapForAbTesting.put("sbTypedURLNavCount", getSessionInt("sbTypedURLNavCount"));
               mapForAbTesting.put("defSearchCount", getSessionInt("defSearchCount"));
               mapForAbTesting.put("sbSearchCount", getSessionInt("sbSearchCount"));
               mapForAbTesting.put("spBkClickCount", getSessionInt("spBkClickCount"));
               mapForAbTesting.put("spRecentClickCount", getSessionInt("spRecentClickCount"));
               AbTestTracker abTestService = AbTestTracker.getInstance(context);
               abTestService.trackEvent("BrowserSession", mapForAbTesting);
               
               // Each card id names its own preferences file "content-card-<id>", which holds that
               // card's values.
               contentCardIds = BrowserPreferences.readList(BrowserPreferences.getInstance(context).sharedPreferences, "content-card-ids");
               for( String id : contentCardIds ) {
                  HashMap<String, String> ccValues = new HashMap<String, String>();
                  BrowserPreferences.getInstance(context);
                  BrowserPreferences.readMap( context.getSharedPreferences( "content-card-"+id, 0), ccValues );
                  Analytics.getInstance(context).logEvent(context, "ContentCardUsage", ccValues);
                  
                  // clear the SharedPreferences file
                  BrowserPreferences.getInstance(context);
                  // Clearing after logging stops the same card values from being reported again
                  // next session.
                  context.getSharedPreferences("content-card-"+id, 0).edit().clear().apply();
               }

               // clear all hashmaps
               providerStats.clear();
               // The in-memory maps are emptied so the next session starts counting from nothing.
               contentCardIds.clear();
               overflowMenuCounts.clear();
               // remove the stored list of card ids
               BrowserPreferences.getInstance(context).sharedPreferences.edit().remove("content-card-ids").apply();
               sessionValues.clear();
               spCounts.clear();
               navigationValues.clear();
               counters.clear();
               overflowMenuCounts.clear();
               BrowserPreferences prefs2 = BrowserPreferences.getInstance(context);
               // Stored copies are cleared too; otherwise the next session end would read and
               // report them again.
               prefs2.sessionPrefs.edit().clear().apply();
               prefs2.navigationPrefs.edit().clear().apply();
               prefs2.overflowPrefs.edit().clear().apply();
            }  
         }
      }
   }

   /**
    * Copies the map chosen by event name into a new map. An unknown name gives an empty map; the
    * two update events carry only the value cached by the heartbeat.
    */
   private HashMap<String, String> buildEventMap(String eventName) {
      HashMap<String, String> items = new HashMap<String, String>();
      if ("BrowserUsage".equals(eventName)) {
         for (Entry<String, String> e : sessionValues.entrySet()) {
            items.put(e.getKey(), e.getValue());
         }
      } else if ("BrowserNavigation".equals(eventName)) {
         for (Entry<String, String> e : navigationValues.entrySet()) {
            items.put(e.getKey(), e.getValue());
         }
      } else if ("OverflowMenuUsage".equals(eventName)) {
         for (Entry<String, String> e : overflowMenuCounts.entrySet()) {
            items.put(e.getKey(), e.getValue());
         }
      } else if (ReportingEventType.DefaultSearchUpdate.toString().equals(eventName)) {
         items.put("defaultSearchProvider", defaultSearchProvider);
      } else if (ReportingEventType.DefaultApplicationUpdate.toString().equals(eventName)) {
         items.put("defaultPackage", defaultPackage);
      }
      return items;
   }

   public final void recordLaunchSource( Intent intent ) {
      // The first origin recorded in a session wins until the session-end path clears
      // sessionValues.
      if (sessionValues.containsKey("launchedFrom")) {
         return;
      }

      String origin = "default";
      try {
         // A data URL from outside the app counts as "url". Any of the four notification extras
         // counts as "notification". Anything else stays "default".
         if (intent.getDataString() != null
                  && !intent.getBooleanExtra("com.seldedex.mobile.browser.intent.extra.INTERNAL", false)) {// external URL source
            origin = "url";
         } else if (intent.hasExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_NEW_TAB")
                  || intent.hasExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_SEARCH")
                  || intent.hasExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_BOOKMARK")
                  || intent.hasExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_INCOGNITO")) {
            origin = "notification";
         }
      } catch (RuntimeException rex) {
         // A runtime error while reading the intent is recorded as "url".
         origin = "url";
      }
      sessionValues.put("launchedFrom", origin);
   }

   public final void incrementSessionStat(String key) {
      incrementCount(sessionValues, key, true);
   }

   private int getSessionInt(String key) {
      String val = sessionValues.get(key);
      // Throws NumberFormatException if the stored text is not a number.
      return val != null ? Integer.parseInt(val) : 0;
   }

   public final void putSessionInt(String key, int value) {
      sessionValues.put(key, String.valueOf(value));
   }

   /**
    * Builds a JSON-style array with one object per entry, in HashMap iteration order. For example,
    * {"Google"=3} gives [{"n":"Google","c":3}]. addedComma starts true so no comma precedes the
    * first object. Keys are wrapped in quotes as they are.
    */
   public static String serializeCounts(Map<String, Integer> counts) {
      StringBuilder output = new StringBuilder();
      boolean addedComma = true;

      output.append("[");
      for (Entry<String, Integer> stringIntegerEntry : counts.entrySet()) {
         if (!addedComma) {
            output.append(",");
         }
         output.append("{");
         output.append("\"n" + "\":");
         output.append("\"").append(stringIntegerEntry.getKey()).append("\"");
         output.append(",\"c" + "\":");
         output.append(stringIntegerEntry.getValue());
         output.append("}");
         addedComma = false;
      }
      output.append("]");

      return output.toString();
   }

   public final class ProviderStats {
      public String name;
      public Map<String, Integer> clickCounts;
      public Map<String, Integer> viewCounts;

      public ProviderStats(String name) {
         this.name = name;
         clickCounts = new HashMap<String, Integer>();
         viewCounts = new HashMap<String, Integer>();
      }
   }

   /**
    * Folds spCounts into sessionValues as "spStats" and writes the whole map to session
    * preferences, where the session-end path reads it.
    */
   public final void persistStats(Context context) {
      String statsJson = serializeCounts(spCounts);
      sessionValues.put("spStats", statsJson);
      BrowserPreferences prefs = BrowserPreferences.getInstance(context);
      BrowserPreferences.writeMap(prefs.sessionPrefs, sessionValues);
   }

   /**
    * The cards call recordView when an item is shown and recordClick when it is tapped.
    */
   public final void recordView(String provider, String urlStr, int position) {
      // Nothing is counted when the provider has no ProviderStats entry or the URL yields no
      // domain. A domain h at position 2 increments the key "h@@@2".
      if ((providerStats != null)) {
         ProviderStats ps = providerStats.get(provider);
         String host = UrlUtils.extractDomain(urlStr);
         if (host != null && ps != null) {
            String newkey = host + "@@@" + position;
            Integer urlCount = ps.viewCounts.get(newkey);
            ps.viewCounts.put(newkey, urlCount != null ? urlCount + 1 : 1);
         }
      }
   }

   /**
    * Same keying as recordView, so a view and a click on the same item share a key across the two
    * maps.
    */
   public final void recordClick(String provider, String urlStr, int position) {
      if ((providerStats != null)) {
         ProviderStats ps = providerStats.get(provider);
         String host = UrlUtils.extractDomain(urlStr);
         if (host != null && ps != null) {
            String newkey = host + "@@@" + position;
            Integer urlCount = ps.clickCounts.get(newkey);
            ps.clickCounts.put(newkey, urlCount != null ? urlCount + 1 : 1);
         }
      }
   }

   public final void incrementOverflowMenuCount(String key) {
      incrementCount(overflowMenuCounts, key, true);
   }

   /**
    * A new key starts at 1, or -1 when positive is false. An existing key is parsed and raised by
    * one whatever positive is. Stored text that does not parse counts as 0, so it becomes 1.
    */
   public static void incrementCount(Map<String, String> values, String key, boolean positive) {
      if (!values.containsKey(key)) {
         values.put(key, String.valueOf(positive ? 1 : -1));
      } else {
         int num = 0;
         try {
            num = Integer.parseInt(values.get(key));
         } catch (NumberFormatException nfe) {
         }
         num++;
         values.put(key, String.valueOf(num));
      }
   }

   /**
    * A null key is skipped; otherwise the count starts at 1 or rises by one.
    */
   public static void incrementIntCount(String key, Map<String, Integer> counts) {
      if (key != null) {
         Integer value = counts.get(key);
         if (value == null) {
            counts.put(key, 1);
         } else {
            counts.put(key, ++value);
         }
      }
   }

   public static String serializeClickCounts(Map<String, Integer> counts) {
      StringBuilder output = new StringBuilder();
      boolean addedComma = true;

      output.append("[");
      for (Entry<String, Integer> stringIntegerEntry : counts.entrySet()) {
         if (!addedComma) {
            output.append(",");
         }
         String url = stringIntegerEntry.getKey().substring(0,
                  stringIntegerEntry.getKey().indexOf("@@@"));
         String ord = stringIntegerEntry.getKey().substring(
                  stringIntegerEntry.getKey().indexOf("@@@") + 3);
         output.append("{");
         output.append("\"o" + "\":");
         output.append(ord);
         output.append(",\"n" + "\":");
         output.append("\"").append(url).append("\"");
         output.append(",\"c" + "\":");
         output.append(stringIntegerEntry.getValue());
         output.append("}");
         addedComma = false;
      }
      output.append("]");

      return output.toString();
   }

}
