/*
 * Handles the decline button of the default-browser prompt: it records action 2, hides the prompt,
 * and stores showDefaultBrowserPrompt as false so that onCreateView no longer inflates the prompt.
 */
package com.seldedex.mobile.browser.cards;

import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;

final class DefaultBrowserDeclineListener implements View.OnClickListener {
	final SpeedDialFragment owner;

	DefaultBrowserDeclineListener(SpeedDialFragment owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.analytics.putSessionInt("defBrUserAction", 2);
		owner.componentsContainer.findViewById(R.id.speed_dial_def_browser_prompt)
				.setVisibility(View.GONE);
		owner.preferences.putBoolean("showDefaultBrowserPrompt", false);
	}
}
