package com.seldedex.mobile.browser.cards;

import android.view.View;

final class SearchBoxClickListener implements View.OnClickListener {
	final SpeedDialFragment owner;

	SearchBoxClickListener(SpeedDialFragment owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		// A click on the fragment's root collapses every searchbox card. Only the "searchbox" case
		// ever sets a callback for that type, so the cast holds.
		for (String id : owner.components.keySet()) {
			CardInfo c = owner.components.get(id);
			// if component type is not searchbox, or callback is null
			if ((!"searchbox".equalsIgnoreCase(c.type)) || (c.callback == null)){
				continue;
			}
			((SearchCardView) c.callback).collapse();
		}
	}
}
