/*
 * Treats touches on the URL bar's right-hand icon as a button. On release, if the bar has text and
 * the delete icon shows, it stops loading or clears the URL. Otherwise it starts voice input when
 * enabled, asking for microphone permission first. Touches in the icon area are consumed, and all
 * other touches go on to the URL bar.
 */
package com.seldedex.mobile.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

final class SearchBoxTouchListener implements View.OnTouchListener {
    final BrowserActivity activity;
    final boolean voiceEnabled;

    SearchBoxTouchListener(BrowserActivity activity, boolean voiceEnabled) {
        this.activity = activity;
        this.voiceEnabled = voiceEnabled;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // true when the touch lands on the right-hand compound drawable
        boolean onRightIcon;
        // Index 2 of getCompoundDrawables is the right drawable. The hit zone starts at the width
        // minus the right padding minus the icon width: a width of 1000, padding of 20 and icon of
        // 48 put it at x > 932.
        if (this.activity.urlBar.getCompoundDrawables()[2] != null && event.getX() > (float) (this.activity.urlBar.getWidth() - this.activity.urlBar.getPaddingRight() - this.activity.rightIcon.getIntrinsicWidth())) {
            onRightIcon = true;
        } else {
            onRightIcon = false;
        }

        if (onRightIcon) {
            // Only the release acts; down and move events in the zone are still consumed below.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!this.activity.urlBar.getText().toString().isEmpty() && this.activity.rightIcon.equals(this.activity.deleteIcon)) {
                    this.activity.stopLoadingOrClearUrl();
                } else if (this.voiceEnabled && !this.activity.paused) {
                    // If RECORD_AUDIO is not granted, the permission is requested with request
                    // code 1, and listening does not start on this tap.
                    if (ContextCompat.checkSelfPermission(this.activity.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this.activity.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    } else {
                        this.activity.voiceRecognizer.startListening();
                    }
                }
            }
            // Consuming every event in the icon zone keeps the URL bar from handling it as an
            // ordinary text touch.
            return true;
        } else {
            return false;
        }
    }
}
