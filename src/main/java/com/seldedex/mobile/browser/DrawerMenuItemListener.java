/*
 * Carries out the drawer popup's choices. It closes all tabs, closes tabs with closeTabs(true,
 * false) for the incognito item, or opens SettingsActivity through the activity held by the outer
 * click listener.
 */
package com.seldedex.mobile.browser;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.settings.SettingsActivity;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

final class DrawerMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final DrawerMenuClickListener outer;
    final TabSwitcherFragment fragment;

    DrawerMenuItemListener(DrawerMenuClickListener outer, TabSwitcherFragment fragment) {
        this.outer = outer;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.drawer_menu_close_all:
                fragment.closeAllTabs();
                break;
            case R.id.drawer_menu_close_all_incognito:
                fragment.closeTabs(true, false);
                break;
            case R.id.drawer_menu_action_settings:
                outer.activity.startActivity(new Intent(outer.activity, SettingsActivity.class));
                break;
            default:
                break;
        }

        // Every item, known or not, is reported as handled, so the popup takes no further action
        // on it.
        return true;
    }
}
