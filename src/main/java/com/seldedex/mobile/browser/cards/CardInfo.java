package com.seldedex.mobile.browser.cards;

import android.os.Bundle;

public final class CardInfo {
    final String title;
    final String url;
    final Bundle extras;
    /**
     * Stays null until a card is attached after construction.
     */
    SpeedDialCardHost callback;

    public CardInfo(String title, String url, Bundle extras) {
        this.title = title;
        this.url = url;
        this.extras = extras;
    }
}
