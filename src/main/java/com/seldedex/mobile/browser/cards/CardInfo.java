/*
 * Carries a card's type, name and extras; the constructor leaves callback null.
 */
package com.seldedex.mobile.browser.cards;

import android.os.Bundle;

public final class CardInfo {
    final String type;
    final String name;
    final Bundle extras;
    SpeedDialCardHost callback;

    public CardInfo(String type, String name, Bundle extras) {
        this.type = type;
        this.name = name;
        this.extras = extras;
    }
}
