/*
 * Serves as both the row's click handler and the dialog's item handler. As the click handler it
 * builds a single-choice dialog of the four rendering mode names, with the stored mode
 * preselected. As the item handler it stores the chosen index under renderMode and updates the row
 * text.
 */
package com.seldedex.mobile.browser.settings;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.DialogHelper;

/**
 * Opens the rendering mode choice (normal, inverted, grayscale, inverted grayscale); a choice is
 * stored as 0 to 3 and shown in the row.
 */
final class RenderingRowClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final AdvancedSettingsFragment owner;

    RenderingRowClickListener(AdvancedSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.isAdded()) {
            String[] modes = new String[4];
            for (int mode = 0; mode < modes.length; mode++) {
                modes[mode] = owner.getRenderingModeName(mode);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setTitle(owner.getResources().getString(R.string.title_rendering));
            // The item position equals the mode index, so the stored mode marks its own entry as
            // checked.
            builder.setSingleChoiceItems(modes, owner.prefs.getRenderingMode(), this);
            AlertDialog dialog = builder.create();
            dialog.show();
            DialogHelper.DialogStyler.style(owner.getActivity(), dialog);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The tapped item's position, 0 to 3, is stored as it is; choosing closes the dialog at
        // once, with no OK button.
        owner.prefs.putInt("renderMode", which);
        owner.renderText.setText(owner.getRenderingModeName(which));
        dialog.dismiss();
    }
}
