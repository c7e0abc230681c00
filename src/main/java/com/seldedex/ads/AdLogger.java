/*
 * Sends "AdStep" analytics events for one ad unit, tagging each event with a funnel id that a
 * request shares with the impressions and clicks that follow it. recordRequest must come first. It
 * sets the start time and the recordRequested flag, and every call after the first starts a new
 * funnel id. recordImpression and recordClick check that flag. Every step goes through
 * logFunnelStep, which builds the attribute map. The argument checks throw only in non-release
 * builds and do nothing otherwise.
 */
package com.seldedex.ads;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.seldedex.android.support.Analytics;
import com.seldedex.android.support.ConfigOverrides;

import java.util.Map;
import java.util.UUID;

public class AdLogger {
  private static final String TAG = AdLogger.class.getSimpleName();

  /**
   * True for any BUILD_TYPE other than "release", including when the key is absent, because
   * "release".equals(null) is false.
   */
  private static final boolean debuggable = !"release".equals(ConfigOverrides.overrides.get("BUILD_TYPE"));

  private final Context context;

  private final String adUnitId;

  public final String adUnitName;

  private final int adCount;

  /**
   * Stays 0 until the first recordRequest; the "et" attribute is measured from it.
   */
  private long startTime = 0L;

  private String funnelId;

  public boolean recordRequested = false;

  private AdLogger(Context context, String adUnitId, String adUnitName, int adCount, String funnelId) {
    checkNotNull(context, "context must not be null");
    checkNotNull(adUnitId, "adUnitId must not be null");
    checkNotNull(adUnitName, "adUnitName must not be null");
    checkNotNull(funnelId, "funnelId cannot be null");
    // In release builds this check is skipped, so any count is accepted.
    checkArgument(adCount > 0, "Cannot load zero ads");
    this.context = context;
    this.adUnitId = adUnitId;
    this.adUnitName = adUnitName;
    this.adCount = adCount;
    this.funnelId = funnelId;
  }

  public static AdLogger create(Context context, String adUnitId, String adUnitName, int adCount) {
    // The first recordRequest keeps this random id; only later requests replace it.
    return new AdLogger(context, adUnitId, adUnitName, adCount, UUID.randomUUID().toString());
  }

  public final void recordRequest() {
    if (recordRequested) {
      // Every repeated request starts a new funnel.
      funnelId = UUID.randomUUID().toString();
    }
    // For example, a request at 1000 ms and an impression at 3500 ms give "et" = "2500".
    startTime = System.currentTimeMillis();
    recordRequested = true;
    logFunnelStep("request");
  }

  public final void recordImpression() {
    checkArgument(recordRequested, "recordRequest must be called before any other ad logger methods: " + adUnitName);
    logFunnelStep("impression");
  }

  public final void recordClick() {
    checkArgument(recordRequested, "recordRequest must be called before any other ad logger methods: " + adUnitName);
    logFunnelStep("click");
  }

  public final void logFunnelStep(String funnelStep) {
    // Sized for exactly the seven attributes put below.
    Map<String, String> eventAttributes = new ArrayMap<>(7);
    eventAttributes.put("aui", adUnitId);
    eventAttributes.put("aun", adUnitName);
    eventAttributes.put("fi", funnelId);
    // The clock is read separately here and for "et", so the two readings can differ slightly.
    eventAttributes.put("mdtm", String.valueOf(System.currentTimeMillis()));
    eventAttributes.put("brs", String.valueOf(adCount));
    eventAttributes.put("fs", funnelStep);
    eventAttributes.put("et", String.valueOf(System.currentTimeMillis() - startTime));
    Analytics.getInstance(context).logEvent(context, "AdStep", eventAttributes);
  }

  /**
   * Has no effect when debuggable is false.
   */
  private static void checkNotNull(Object object, String message) {
    if (debuggable && object == null) {
      throw new NullPointerException(message);
    }
  }

  /**
   * Public and static, so other classes can use the same build-dependent check.
   */
  public static void checkArgument(boolean expression, String message) {
    if (debuggable && !expression) {
      throw new RuntimeException(message);
    }
  }
}
