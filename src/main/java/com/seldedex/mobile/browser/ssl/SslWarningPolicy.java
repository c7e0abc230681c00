package com.seldedex.mobile.browser.ssl;

import android.content.Context;

import com.seldedex.mobile.browser.util.UrlUtils;
import com.seldedex.mobile.browser.multilaser.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Uses local policy to decide on SSL warnings that should be displayed to the
 * user based on the calling host name.
 */
public final class SslWarningPolicy {

  private static SslWarningPolicy instance;

  public HashSet<String> hostSuffixes = new HashSet<String>();
  public HashSet<String> allowedHosts = new HashSet<String>();
  public Map<Number, String> errorMessages = new HashMap<Number, String>();

  /**
   * Maps each SslError code to its message text, resolved once from the resources of the first
   * context.
   */
  private SslWarningPolicy(final Context context) {
    errorMessages.put(android.net.http.SslError.SSL_DATE_INVALID,
        context.getResources().getString(R.string.ssl_date_invalid));
    errorMessages.put(android.net.http.SslError.SSL_EXPIRED,
        context.getResources().getString(R.string.ssl_expired));
    errorMessages.put(android.net.http.SslError.SSL_IDMISMATCH,
        context.getResources().getString(R.string.ssl_idmismatch));
    errorMessages.put(android.net.http.SslError.SSL_INVALID,
        context.getResources().getString(R.string.ssl_invalid));
    errorMessages.put(android.net.http.SslError.SSL_NOTYETVALID,
        context.getResources().getString(R.string.ssl_notyetvalid));
    errorMessages.put(android.net.http.SslError.SSL_UNTRUSTED,
        context.getResources().getString(R.string.ssl_untrusted));
  }

  /**
   * Only the first caller's context is used, and later calls return the same instance.
   */
  public static SslWarningPolicy getInstance(final Context context) {
    if (null == instance) {
      instance = new SslWarningPolicy(context);
    }

    return instance;
  }

  /**
   * Answers TRUE if the domain suffix of the supplied host name is in our list,
   * or FALSE if not.
   *
   * @param host
   *          The host name whose suffix we want to check.
   *
   * @return TRUE if the host name was matched or FALSE if not.
   */
  public final boolean matchesSuffix(final String host) {
    if (host != null) {
      // Putting a leading dot on both sides means the suffix example.com matches example.com and
      // a.example.com but not badexample.com. Only the host is lowercased.
      final String nhost = "." + UrlUtils.extractDomain(host).toLowerCase();
      for (final String suffix1 : hostSuffixes) {
        final String suffix = "." + suffix1;
        if (nhost.endsWith(suffix)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Is the specified host name one we always allow?
   *
   * @param host
   *          The host name or URL to check for.
   * @return TRUE if this host name is always allowed, or FALSE if not.
   */
  public final boolean isAllowedHost(final String host) {
    // A host name or a full URL is reduced to its lower-cased domain, the form allowedHosts holds.
    final String domain = UrlUtils.extractDomain(host);
    return domain != null && allowedHosts.contains(domain.toLowerCase());
  }
}
