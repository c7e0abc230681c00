/*
 * Subclasses supply getLayoutId. onCreate sets that layout right after super.onCreate and then
 * turns on the action bar's up arrow, unless usesToolbar is overridden to return false.
 */
package com.seldedex.mobile.browser;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the screen's layout and, for screens that use the action bar,
 * shows its up button.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before onCreate returns to the subclass, so a subclass can find its
        // views right after calling super.onCreate.
        setContentView(getLayoutId());
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, and the check skips the up
        // arrow in that case instead of crashing.
        if (usesToolbar() && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Identifier for the layout to be used for the activity.
     */
    public abstract int getLayoutId();

    /**
     * Whether the screen shows the action bar with its up button.
     */
    public boolean usesToolbar() {
        return true;
    }
}
