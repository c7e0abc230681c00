/*
 * Loads the app's configuration into a shared AppConfig and keeps it current. When the saved
 * refresh time is older than a day, or five minutes in a debuggable build, it starts a background
 * refresh. All state is static: getInstance must run first, because its constructor sets
 * appContext and prefs, which every other method reads. The constructor picks the starting config
 * from the ConfigFetcher cache, the bundled configuration.json asset or a saved web response.
 * getConfigURL assembles the request from the partner id, sub id, device, install referrer and
 * targeting values. getPartnerId and getSubId resolve those ids from caller parameters, the
 * referrer, system properties, saved preferences and ConfigFetcher defaults, storing some choices
 * back in preferences.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.tracking.ReferrerTracker;
import com.seldedex.android.support.update.UpdateManager;
import com.seldedex.android.support.util.ConfigFetcher;
import com.seldedex.android.support.util.DeviceInfo;
import com.seldedex.android.support.util.IoUtils;
import com.seldedex.android.support.util.JsonUtils;
import com.seldedex.android.support.util.LocaleUtils;
import com.seldedex.android.support.util.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to the current application configuration and handles the background
 * retrieval of updated application configuration.
 */
public class SupportManager {
    final static String TAG = SupportManager.class.getSimpleName();

    private static SupportManager instance;
    /**
     * Set only by the constructor. Static methods such as forceRefresh or getPartnerId dereference
     * it, so calling them before getInstance throws NullPointerException.
     */
    static Context appContext;

    static SharedPreferences prefs;
    /**
     * Replaced as a whole by updateAppConfig. It stays null if the constructor could not read any
     * configuration.
     */
    static AppConfig appConfig;
    /**
     * Set to true by getSubId when a ZTE device's property-derived sub id differs from the stored
     * one; nothing in this class sets it back to false.
     */
    private static boolean subIdChanged = false;
    /**
     * Holds at most one targeting entry from the constructor, plus an abtestId added later by
     * getTargetingParams or setAbTestId. It stays empty when getInstance received null params.
     */
    static Map<String, String> targetingParams;
    /**
     * The caller's map is stored as passed, so getPartnerId and getSubId read its oemId and subId
     * on every call.
     */
    private static Map<String, String> paramOverrides = null;

    /**
     * Keyed by upper-cased partner id. It is only created in the constructor's saved-web-response
     * branch, and findPartnerConfig relies on that having happened.
     */
    private static Map<String, List<PartnerConfig>> partnerConfigs;
    private static final String PREF_PARTNER_ID = "partner_id";
    private static final String PREF_REFERRER_PARTNER_ID = "partner_id_from_ref";
    private static final String PREF_SUB_ID = "sub_id";

    /**
     * Set before the refresh thread starts, so a second call made while a refresh runs returns at
     * once. ConfigRefreshTask clears it when the refresh ends.
     */
    static boolean refreshInProgress = false;

    /**
     * Return the singleton instance of the SupportManager class. This method is thread-safe.
     * @return An instance of the SupportManager used to access app config information.
     */
    public static synchronized SupportManager getInstance(Context context, Map<String, String> params) {
        // Only the first call builds the instance, so context and params passed on later calls are
        // ignored.
        if (instance == null) {
            // The application context is kept rather than the caller's context, so the static
            // field does not hold on to an activity.
            instance = new SupportManager(context.getApplicationContext(), params);
        }
        // Runs on every call. When the constructor has just started a refresh, refreshInProgress
        // makes this call return at once instead of starting a second thread.
        refreshIfStale(false);
        return instance;
    }

    /**
     * The constructor is private; the instance is obtained through getInstance().
     */
    private SupportManager(Context context, Map<String, String> params) {

        // appContext and prefs must be assigned before anything below, because getSubId,
        // getPartnerId and refreshIfStale read both.
        appContext = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        targetingParams = new HashMap<String, String>();

        if (params != null) {
            paramOverrides = params;
            if (paramOverrides.containsKey("oemId")) {
                String oemId = paramOverrides.get("oemId");
                if (oemId != null && !TextUtils.isEmpty(oemId)) {
                    // A non-empty oemId is saved as the partner id, so later getPartnerId calls
                    // find it even without params.
                    prefs.edit().putString(PREF_PARTNER_ID, oemId).apply();
                }
            }
            if (paramOverrides.containsKey("subId")) {
                String subId = paramOverrides.get("subId");
                if (subId != null && !TextUtils.isEmpty(subId)) {
                    prefs.edit().putString(PREF_SUB_ID, subId).apply();
                }
            }

            String targeting = "country";
            if (paramOverrides.containsKey("targeting")) {
                targeting = paramOverrides.get("targeting");
            }

            // The key is stored in the spelling getConfigURL checks ("subid", "carrierId"),
            // whatever the caller's casing.
            if (targeting.equalsIgnoreCase("country")) {
                // getConfigURL never sends this country value. It only checks that subid and
                // carrierId are absent and then asks the server with "serverLookup".
                targetingParams.put(targeting, LocaleUtils.getCountry());
            } else if (targeting.equalsIgnoreCase("subid")) {
                targetingParams.put("subid", getSubId());
            } else if (targeting.equalsIgnoreCase("carrierId")) {
                targetingParams.put("carrierId", DeviceInfo.getCarrier(appContext));
            }
        }

        try {
            UpdateManager update = UpdateManager.getInstance(context);

            // After an app update with a non-empty oemId, the cache is skipped. The bundled asset
            // is loaded and a refresh is forced, so the partner's server config replaces it.
            if (update.wasUpdated() && paramOverrides != null && paramOverrides.containsKey("oemId") &&!TextUtils.isEmpty(paramOverrides.get("oemId"))) {
                JSONObject json = loadDefaultConfig();
                updateAppConfig(json);
                refreshIfStale(true);
            } else {
                // use the cached configuration if there is one
                String lastJson = ConfigFetcher.getInstance().getCachedConfig(appContext);
                String lastWeb = prefs.getString("last_web_response", null);
                if (lastJson != null) {
                    try {
                        updateAppConfig(new JSONObject(lastJson));
                    } catch (JSONException e) {
                        // A corrupt cache falls back to the bundled asset.
                        updateAppConfig(loadDefaultConfig());
                    }
                } else {
                    JSONObject json = loadDefaultConfig();
                    updateAppConfig(json);
                    if (lastWeb != null) {
                        // A saved web response is only consulted when no cache exists. Its partner
                        // list picks the ocode for this partner and device, which overrides the
                        // one from the asset.
                        JSONObject webConfig = new JSONObject(lastWeb);

                        partnerConfigs = new HashMap<String, List<PartnerConfig>>();
                        parsePartnerConfigs(webConfig);
                        String partnerId = getPartnerId();
                        PartnerConfig pc = findPartnerConfig(partnerId);

                        if (pc != null) {
                            applyPartnerConfig(pc);
                        }

                        // Clearing the saved response means this partner override is applied only
                        // on this start.
                        prefs.edit().putString("last_web_response", null).apply();
                    }
                }

                // refresh if it's been too long.
                refreshIfStale(false);
            }
        } catch (JSONException e) {
            // A failure to read the asset or the saved web response leaves appConfig as it was,
            // possibly null, and skips the staleness check in the else branch.
        } catch (IOException e) {
        }
    }

    /**
     * Force a refresh of the configuration data.
     */
    public static void forceRefresh() {
        // Still does nothing while refreshInProgress is true.
        refreshIfStale(true);
    }

    /**
     * Builds the URL from which the configuration is requested.
     */
    static String getConfigURL() {
        boolean debug = (appContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // The configurationURL override replaces only the authority, so it must be a bare host
        // such as "api.example", not a full URL.
        String host = ConfigOverrides.getValue("configurationURL",
                debug ? "dev-api.example" : "api.example");
        String partnerId = getPartnerId();
        String serverAppName = ConfigOverrides.getValue("serverAppName", "unknown");

        Uri.Builder builder = new Uri.Builder();
        // For example, with serverAppName "app", device "d1", manufacturer "m1", a referrer
        // partner id and partner "P", the path becomes
        // /configuration-api/configuration/app/d1/m1/appattach/P.
        builder.scheme("https").encodedAuthority(host).appendPath("configuration-api").appendPath("configuration")
                .appendPath(serverAppName).appendPath(DeviceInfo.getDevice()).appendPath(DeviceInfo.getManufacturer());

        ReferrerTracker.initialize(appContext);
        String referrerPartnerId = ReferrerTracker.getPartnerId();
        if (referrerPartnerId != null && !TextUtils.isEmpty(referrerPartnerId)) {
            builder.appendPath("appattach");
        }
        builder.appendPath(partnerId);

        builder.appendQueryParameter("v", "4").appendQueryParameter("carrier", DeviceInfo.getCarrier(appContext))
                .appendQueryParameter("os_version", DeviceInfo.getOsVersion())
                .appendQueryParameter("lang", LocaleUtils.getLanguage())
                .appendQueryParameter("user_id", UserIdProvider.getUserId(appContext));
        builder.appendQueryParameter("app_version", ConfigOverrides.getValue("VERSION_NAME", "0.0"));

        // Uri.Builder keeps path and query apart, so the sub id still lands at the end of the path
        // even though it is appended after the query parameters.
        String subId = getSubId();
        if (subId != null && !TextUtils.isEmpty(subId)) {
            builder.appendPath(subId);
        }

        // the install referrer is sent as a JSON object of its key=value pairs
        String referrer = prefs.getString("install_referrer_str", "");
        if (!TextUtils.isEmpty(referrer)) {
            Map<String, String> referrerParams = new HashMap<String, String>();
            // For "a=1&b=2&c&d=x=y", only a and b are kept: "c" splits into one part and "d=x=y"
            // into three. Also "e=" yields a single part, so it is dropped. A repeated key keeps
            // its last value.
            String[] pairs = referrer.split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    referrerParams.put(keyValue[0], keyValue[1]);
                }
            }
            builder.appendQueryParameter("ref_params", JsonUtils.toJson(referrerParams).toString());
        }

        // With country targeting and abtestId "B", the target is
        // {"country":"serverLookup","abtestId":"B"}. With subid or carrierId targeting, it is
        // {"all":"true"} and any abtestId is not sent.
        Map<String, String> target = new HashMap<String, String>();
        if (!targetingParams.containsKey("subid") && !targetingParams.containsKey("carrierId")) {
            target.put("country", "serverLookup");
            if (targetingParams.containsKey("abtestId")) {
                target.put("abtestId", targetingParams.get("abtestId"));
            }
        } else {
            target.put("all", "true");
        }
        JSONObject targetJson = JsonUtils.toJson(target);
        builder.appendQueryParameter("target", targetJson.toString());
        return builder.toString();
    }

    /**
     * The configuration.json asset holds the baseline configuration used when no
     * cached configuration is available. This method returns the JSON object with
     * that file loaded.
     */
    private static JSONObject loadDefaultConfig() throws IOException, JSONException {
        InputStream inputStream = appContext.getAssets().open("configuration.json");
        String fileData = IoUtils.readStream(inputStream);
        return new JSONObject(fileData);
    }

    /**
     * Replace the AppConfig with one built from the new JSON data.
     */
    static synchronized void updateAppConfig(JSONObject json) throws JSONException {
        // If the AppConfig constructor throws, the assignment is skipped and the previous
        // appConfig stays in place.
        appConfig = new AppConfig(appContext, json);
    }

    /**
     * Check to see if the configuration data has exceeded the threshold for retrieving
     * a new set of data from the backend APIs, and if so make a request (via the
     * getConfigURL() method) and retrieve the new values.
     * @param force Set to true if we should force a refresh, otherwise false if we should
     *              only refresh according to the rules.
     */
    private static void refreshIfStale(boolean force) {
        // The check comes before everything else, so even a forced refresh is dropped while
        // another is running.
        if (refreshInProgress) return;
        long currentTime = System.currentTimeMillis();
        final long oneHour = 1000 * 60 * 60;
        final long oneDay = oneHour * 24;
        final long fiveMinutes = 1000 * 60 * 5;

        boolean debug = (appContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        long refreshInterval = debug ? fiveMinutes : oneDay;
        // A missing last_refresh_time reads as 0, which always exceeds the interval, so the first
        // check on a device refreshes.
        long lastChecked = prefs.getLong("last_refresh_time", 0);
        // In a debug build, a last refresh at 10:00 and a check at 10:06 gives 360000 ms, which is
        // more than the 300000 ms interval, so a refresh starts.
        if ((currentTime - lastChecked) > refreshInterval) {
            force = true;
        }
        if (force) {
            // The flag is set before the thread starts, so a call racing with the new thread sees
            // it already set.
            refreshInProgress = true;

            Thread refreshThread = new Thread(new ConfigRefreshTask());

            refreshThread.start();
        }
    }

    /**
     * Priority runs: ReferrerTracker's id, returned without saving; then the saved referrer
     * partner id, copied into partner_id; then a non-empty oemId param, also saved; then the saved
     * partner_id; finally ConfigFetcher's defaultPartnerId.
     */
    public static String getPartnerId() {
        ReferrerTracker.initialize(appContext);
        String referrerPartnerId = ReferrerTracker.getPartnerId();
        if (referrerPartnerId == null || TextUtils.isEmpty(referrerPartnerId)) {
            referrerPartnerId = prefs.getString(PREF_REFERRER_PARTNER_ID, null);
            if (referrerPartnerId != null && !TextUtils.isEmpty(referrerPartnerId)) {
                prefs.edit().putString(PREF_PARTNER_ID, referrerPartnerId).apply();
                return referrerPartnerId;
            } else {
                if (paramOverrides != null && paramOverrides.containsKey("oemId")) {
                    String oemId = paramOverrides.get("oemId");

                    if (oemId != null && !TextUtils.isEmpty(oemId)) {
                        prefs.edit().putString(PREF_PARTNER_ID, oemId).apply();
                        return oemId;
                    }
                }

                String id = prefs.getString(PREF_PARTNER_ID, null);

                if (id == null || TextUtils.isEmpty(id)) {
                    id = ConfigFetcher.getInstance().defaultPartnerId;
                }

                return id;
            }
        }

        return referrerPartnerId;
    }

    /**
     * Priority runs: a non-empty subId param; on ZTE devices the system-property value, even when
     * null; otherwise the saved sub id, falling back to ConfigFetcher's defaultSubId when empty.
     */
    public static String getSubId() {
        if (paramOverrides != null && paramOverrides.containsKey("subId")) {
            String subId = paramOverrides.get("subId");

            if (subId != null && !TextUtils.isEmpty(subId)) {
                return subId;
            }
        }

        String id = prefs.getString(PREF_SUB_ID, null);

        if (isZteDevice()) {
            // on ZTE devices the sub id is read from a system property and may change
            String tempId = detectSubIdFromProperty();
            // True when exactly one side is null or both differ. For example, a stored "sprint"
            // against a property-derived "boostmobile" marks the change and saves the new value,
            // while two nulls change nothing.
            if (id != null && !id.equals(tempId) || tempId != null && !tempId.equals(id)) {
                subIdChanged = true;
                prefs.edit().putString(PREF_SUB_ID, tempId).apply();
            }
            id = tempId;
        } else {
            if (id == null || TextUtils.isEmpty(id)) {
                if (isZteDevice()) {
                    id = detectSubIdFromProperty();
                } else {
                    id = ConfigFetcher.getInstance().defaultSubId;
                }
            }
        }

        return id;
    }

    private static String detectSubIdFromProperty() {
        String tempId = SystemProperties.get("ro.cdma.home.operator.alpha");
        // A missing property returns null without touching the saved sub id.
        if (tempId == null) {
            return null;
        } else {
            // Virgin devices with carrier id 823 are treated as Assurance Wireless
            if (tempId.toLowerCase().startsWith("virgin")) {
                String carrierId = SystemProperties.get("ro.home.operator.carrierid");
                if (carrierId != null && carrierId.equals("823")) {
                    tempId = "Assurance Wireless";
                }
            }

            // Strips every character other than ASCII letters and digits, then lower-cases.
            // "Assurance Wireless" becomes "assurancewireless", and "Boost Mobile!" becomes
            // "boostmobile".
            String subId = tempId.replaceAll("[^a-zA-Z\\d]", "").toLowerCase();


            prefs.edit().putString(PREF_SUB_ID, subId).apply();
            return subId;
        }

    }

    public static boolean isZteDevice() {
        // Goes through getPartnerId, so this check may write the partner id to preferences.
        // "zte_us" matches because the comparison upper-cases first.
        String partnerId = getPartnerId();
        return partnerId != null && partnerId.toUpperCase().startsWith("ZTE");
    }

    public static String getAppName() {
        return ConfigOverrides.getValue("appName", "unknown");
    }

    public static String getTrackingUrl() {
        boolean debug = (appContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        return ConfigOverrides.getValue("trackingURL",
                debug ? "https://dev-tracking.example/tr.gif" :
                        "https://tracking.example/tr.gif");
    }

    public static String getAppUpdateUrl() {
        boolean debug = (appContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        return ConfigOverrides.getValue("appUpdateURL",
                debug ? "https://dev-api.example/app-update/search-widget-resizable" :
                        "https://api.example/app-update/search-widget-resizable");
    }

    /**
     * Refresh if needed, and return the immutable instance of our AppConfig
     * object.
     */
    public static synchronized AppConfig getAppConfig() {
        // May return null when the constructor failed to load any configuration.
        refreshIfStale(false);
        return appConfig;
    }

    private static synchronized void applyPartnerConfig(PartnerConfig config) {
        if (appConfig != null) {
            // Changes only the current AppConfig object; with no config loaded, the partner's
            // ocode is dropped.
            appConfig.ocode = config.ocode;
        }
    }

    public static boolean isSubIdChanged() {
        return subIdChanged;
    }

    public static Map<String, String> getTargetingParams() {
        // The stored id is re-added on each call, so a value saved in an earlier run reaches
        // targetingParams. The returned map is the live field, not a copy.
        String abTestId = prefs.getString("abtestId", "NoTest");
        if (!"NoTest".equalsIgnoreCase(abTestId)) {
            targetingParams.put("abtestId", abTestId);
        }

        return targetingParams;
    }

    public static void setAbTestId(String statsAbTestId) {
        if (!"NoTest".equalsIgnoreCase(statsAbTestId)) {
            targetingParams.put("abtestId", statsAbTestId);
            prefs.edit().putString("abtestId", statsAbTestId).apply();
        } else if (prefs.contains("abtestId")) {
            prefs.edit().remove("abtestId").apply();
        }
    }

    private static void parsePartnerConfigs(JSONObject json) {
        try {

            // Expects {"configJson":{"partners":[...]}}. If either key is missing, the outer catch
            // leaves partnerConfigs empty.
            JSONObject configs = json.getJSONObject("configJson");
            JSONArray partners = configs.getJSONArray("partners");

            // An entry missing a field is skipped; the entries after it are still read.
            for (int i = 0; i < partners.length(); i++) {
                try {
                    JSONObject conf = partners.getJSONObject(i);

                    // The id is upper-cased here so findPartnerConfig can match any casing.
                    // Entries sharing an id are grouped in file order.
                    String partnerId = conf.getString("id").toUpperCase();
                    String ocode = conf.getString("ocode");
                    String manufacturer = conf.getString("device_manufacturer");
                    String model = conf.getString("device_model");

                    PartnerConfig partnerConfig = new PartnerConfig(partnerId, ocode, model, manufacturer);
                    List<PartnerConfig> configList = partnerConfigs.get(partnerId);
                    if (configList == null) {
                        configList = new ArrayList<PartnerConfig>();
                        partnerConfigs.put(partnerId, configList);
                    }
                    configList.add(partnerConfig);
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
        }
    }

    private static PartnerConfig findPartnerConfig(String targetId) {
        // A null or empty partner id looks up the "" key.
        if (TextUtils.isEmpty(targetId)) {
            targetId = "";
        } else {
            targetId = targetId.toUpperCase();
        }

        String device = DeviceInfo.getDevice().toUpperCase();
        String manufacturer = DeviceInfo.getManufacturer().toUpperCase();
        // A device "z988" from manufacturer "zte" gives the fallback key "Z988-ZTE", which only
        // matches a partners entry whose id is that string.
        String deviceManufacturerKey = device + "-" + manufacturer;

        PartnerConfig ret = null;
        if (partnerConfigs.containsKey(targetId)) {
            // For entries [A: model X, maker M1; B: model X, maker M2] and device X from M2, A is
            // taken first and B then wins with a break. With no model match, the first entry is
            // kept.
            ret = partnerConfigs.get(targetId).get(0);
            // an exact match wins, otherwise the last config with a matching device
            for (PartnerConfig config : partnerConfigs.get(targetId)) {
                if (config.model.equalsIgnoreCase(device)) {
                    if (config.manufacturer.equalsIgnoreCase(manufacturer)) {
                        ret = config;
                        break;
                    }
                    ret = config;
                }
            }
        } else if (partnerConfigs.containsKey(deviceManufacturerKey)) {
            // Both fallbacks take the first entry of the list without checking its model or
            // manufacturer.
            ret = partnerConfigs.get(deviceManufacturerKey).get(0);
        } else if (partnerConfigs.containsKey(device)) {
            ret = partnerConfigs.get(device).get(0);
        }

        return ret;
    }


    /**
     * @return appid
     */
    public static String getApplicationId() {
        return ConfigOverrides.getValue("APPLICATION_ID", "unknown");
    }
}
