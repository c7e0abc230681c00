/*
 * Builds and shows the drawer's popup menu on each click, anchored to the clicked view. The tab
 * switcher fragment's incognito flag chooses which close-all item appears, and item clicks go to a
 * DrawerMenuItemListener holding the same fragment.
 */
package com.seldedex.mobile.browser;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

final class DrawerMenuClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    DrawerMenuClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View anchor) {
        // The fragment must exist under tab_switcher_fragment, since its incognito field is read
        // right after.
        TabSwitcherFragment fragment = (TabSwitcherFragment)activity.getSupportFragmentManager().findFragmentById(R.id.tab_switcher_fragment);
        // The popup lines up with the anchor's end edge.
        PopupMenu popupMenu = new PopupMenu(activity, anchor, Gravity.END);
        popupMenu.getMenuInflater().inflate(R.menu.drawer_menu, popupMenu.getMenu());
        // Exactly one of the two close-all items is visible: the incognito one in incognito mode,
        // the plain one otherwise.
        if(fragment.incognito) {
            popupMenu.getMenu().findItem(R.id.drawer_menu_close_all).setVisible(false);
            popupMenu.getMenu().findItem(R.id.drawer_menu_close_all_incognito).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.drawer_menu_close_all).setVisible(true);
            popupMenu.getMenu().findItem(R.id.drawer_menu_close_all_incognito).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new DrawerMenuItemListener(this, fragment));
        popupMenu.show();
    }
}
