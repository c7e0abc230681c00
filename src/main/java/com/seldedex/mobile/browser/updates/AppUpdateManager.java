/*
 * Singleton ActivityUpdateListener built on the application context. Each of the three update
 * events first reports its own code to the inherited updateManager, then shows a two-button prompt
 * built by showPrompt. The accept button reports the event's own action and Later always reports
 * 2, both through UpdateActionClickListener, which also closes the prompt.
 */
package com.seldedex.mobile.browser.updates;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldedex.android.support.update.ActivityUpdateListener;
import com.seldedex.mobile.browser.multilaser.R;

/**
 * Shows the update prompts of the support library's update flow over the browser screen and
 * passes the user's answers to UpdateManager.handleAction.
 */
public final class AppUpdateManager extends ActivityUpdateListener {
    private static AppUpdateManager instance;

    private AppUpdateManager(Context context) {
        super(context);
    }

    public static synchronized AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity; the context
            // passed on later calls is ignored.
            instance = new AppUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * An update is available: Update starts it (1), Later defers it (2).
     */
    @Override
    public void handleUpdateAvailable(Activity activity) {
        // Reported before the prompt is shown, so it is sent even when showPrompt returns early.
        updateManager.handleAction(0);
        showPrompt(activity, R.string.update_available_title, R.string.update_available_message,
                R.string.update_accept, 1);
    }

    /**
     * The download failed: Try again downloads once more (5), Later defers the update (2).
     */
    @Override
    public void handleDownloadFailed(Activity activity) {
        updateManager.handleAction(6);
        showPrompt(activity, R.string.download_failed, R.string.update_failed_message,
                R.string.try_again, 5);
    }

    /**
     * The update is downloaded: Install installs it (4), Later defers it (2).
     */
    @Override
    public void handleInstallReady(Activity activity) {
        updateManager.handleAction(3);
        showPrompt(activity, R.string.update_ready_title, R.string.update_ready_message,
                R.string.update_install, 4);
    }

    private void showPrompt(Activity activity, int title, int message, int acceptText, int acceptAction) {
        // A finishing activity gets no prompt, so neither button can report anything.
        if (activity.isFinishing()) {
            return;
        }
        // Inflated without a parent since the dialog takes the view through setView.
        View view = activity.getLayoutInflater().inflate(R.layout.update_layout, null);
        ((TextView) view.findViewById(R.id.page_title)).setText(title);
        ((TextView) view.findViewById(R.id.page_message)).setText(message);
        // The dialog is created before the buttons are wired so each listener can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        Button accept = (Button) view.findViewById(R.id.accept_btn);
        accept.setText(acceptText);
        accept.setOnClickListener(new UpdateActionClickListener(updateManager, dialog, acceptAction));
        Button dismiss = (Button) view.findViewById(R.id.dismiss_btn);
        dismiss.setText(R.string.update_later);
        // The same Later code 2 is used by every prompt.
        dismiss.setOnClickListener(new UpdateActionClickListener(updateManager, dialog, 2));
        dialog.show();
    }
}
