/*
 * Handles a tap on the accept button of the speed-dial default-browser prompt. It enables a
 * placeholder activity component, starts the chooser intent from DefaultBrowserResolver, then
 * disables the component again. Finally it records action 1 in session analytics and hides the
 * prompt.
 */
package com.seldedex.mobile.browser.cards;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.seldedex.mobile.browser.defaultbrowser.DefaultBrowserResolver;
import com.seldedex.mobile.browser.defaultbrowser.FakeDefaultBrowserActivity;
import com.seldedex.mobile.browser.multilaser.R;

final class DefaultBrowserAcceptListener implements View.OnClickListener {
	final SpeedDialFragment owner;
	final Context context;

	DefaultBrowserAcceptListener(SpeedDialFragment owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public final void onClick(View v) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, FakeDefaultBrowserActivity.class);
		// Enable the fake default browser activity while the chooser intent is shown
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		// The enable call has to come before startActivity so the component is enabled when the
		// intent is launched. The disable runs as soon as startActivity returns, not after the
		// user has chosen.
		context.startActivity(DefaultBrowserResolver.createIntent());
		// Disable fake default browser activity again
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		// 1 marks accept; the decline listener writes 2, and onCreateView writes 0 when it shows
		// the prompt.
		owner.analytics.putSessionInt("defBrUserAction", 1);
		owner.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt).setVisibility(View.GONE);
	}
}
