/*
 * Fades the activity's mode icon out and back in with an alpha animation; every run creates a
 * fresh animation and starts it on that view.
 */
package com.seldedex.mobile.browser;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Blinks the mode icon twice, so the user notices it once the toolbar has slid away.
 */
final class ModeIconHintRunnable implements Runnable {
    final BrowserActivity activity;

    ModeIconHintRunnable(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Animation blink = new AlphaAnimation(1.0f, 0.2f);
        blink.setDuration(300L);
        blink.setRepeatMode(Animation.REVERSE);
        // Three repeats with REVERSE give four 300 ms plays, 1.0 to 0.2, back to 1.0, to 0.2, back
        // to 1.0, ending fully opaque after 1.2 s.
        blink.setRepeatCount(3);
        activity.modeIcon.startAnimation(blink);
    }
}
