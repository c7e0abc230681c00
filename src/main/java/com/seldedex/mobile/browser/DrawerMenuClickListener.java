package com.seldedex.mobile.browser;

import android.os.Build;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

import com.seldedex.mobile.browser.util.UrlUtils;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.tabs.TabSwitcherFragment;

/**
 * Shows the drawer's overflow menu anchored to the tapped view.
 */
final class DrawerMenuClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    DrawerMenuClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View anchor) {
        TabSwitcherFragment fragment = (TabSwitcherFragment)activity.getSupportFragmentManager().a(R.id.tab_switcher_fragment);
        android.support.v7.widget.al popupMenu = new android.support.v7.widget.al(activity, anchor);
        popupMenu.b().inflate(R.menu.drawer_menu, popupMenu.a);
        // Incognito shows the incognito close-all item in place of the regular one; exactly one of
        // the two is visible.
        if(fragment.incognito) {
            popupMenu.a.findItem(R.id.drawer_menu_close_all).setVisible(false);
            popupMenu.a.findItem(R.id.drawer_menu_close_all_incognito).setVisible(true);
        } else {
            popupMenu.a.findItem(R.id.drawer_menu_close_all).setVisible(true);
            popupMenu.a.findItem(R.id.drawer_menu_close_all_incognito).setVisible(false);
        }

        popupMenu.c = new DrawerMenuItemListener(this, fragment);
        popupMenu.b.d();
        // shift the shown popup so that it lines up with the anchor
        if(popupMenu.a() instanceof ListPopupWindow.b) {
            ListPopupWindow.b listPopup = (ListPopupWindow.b)popupMenu.a();
            // Below API 21 the popup is only raised by the anchor height.
            if(Build.VERSION.SDK_INT < 21) {
                listPopup.a().a(-anchor.getHeight());
            } else {
                // If dpToPx doubles its input, a 48px-high, 96px-wide anchor gives a vertical
                // offset of 14 - 48 = -34 and a horizontal one of 96 - 24 - e.
                int verticalOffset = UrlUtils.dpToPx(7);
                int horizontalOffset = UrlUtils.dpToPx(12);
                listPopup.a().a(verticalOffset + -anchor.getHeight());
                listPopup.a().f_3 = -listPopup.a().e - horizontalOffset + anchor.getWidth();
            }

            listPopup.a().b();
        }

    }
}
