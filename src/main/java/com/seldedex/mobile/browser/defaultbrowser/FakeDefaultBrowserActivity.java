/*
 * An activity that finishes during onCreate, before any content is set, so launching it leaves no
 * visible screen.
 */
package com.seldedex.mobile.browser.defaultbrowser;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second handler of web links, disabled in the manifest. The default-browser prompt enables it
 * only while it asks the system to open a link: with two handlers of this app the system cannot
 * keep a preferred browser and shows its chooser, where the user can make this browser the
 * default. Picked itself, it opens nothing.
 */
public class FakeDefaultBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before finish, or the platform throws SuperNotCalledException.
        super.onCreate(savedInstanceState);
        finish();
    }
}
