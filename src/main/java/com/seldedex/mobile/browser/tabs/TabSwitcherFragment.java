/*
 * Shows one TabStack from the TabManager singleton, chosen by the incognito flag, through a
 * TabListAdapter whose rows call back into selectTab and closeTab. Every change to the stack is
 * followed by refreshTabs so the list matches. Actions that leave the list end in showBrowser,
 * which either closes the hosting drawer or starts the matching browser activity and finishes this
 * one.
 */
package com.seldedex.mobile.browser.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldedex.mobile.browser.BrowserActivity;
import com.seldedex.mobile.browser.BrowserViewCallbacks;
import com.seldedex.mobile.browser.IncognitoActivity;
import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.preferences.BrowserPreferences;

/**
 * Lists the open tabs of one kind, regular or incognito: a tap selects a tab, the close button
 * closes it. It sits in the browser's drawer or in TabSwitcherActivity.
 */
public class TabSwitcherFragment extends Fragment {

    /** Whether the incognito tabs are listed. */
    public boolean incognito;
    private TabListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made again after a rotation lists the same kind of tabs.
        if (savedInstanceState != null) {
            incognito = savedInstanceState.getBoolean("incognito");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here and read back in onCreate; without it a recreated fragment would keep the
        // default false and list regular tabs.
        outState.putBoolean("incognito", incognito);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_switcher, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.tab_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter exists only from here on; refreshTabs before this does nothing.
        adapter = new TabListAdapter(this);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stacks are shared through the singleton and may have changed while this fragment was
        // away, so the list is redrawn on every resume.
        refreshTabs();
    }

    final TabStack getTabs() {
        return TabManager.getInstance().getTabs(incognito);
    }

    /**
     * Lists the incognito tabs, or the regular ones.
     */
    public void setIncognitoMode(boolean incognito) {
        this.incognito = incognito;
        refreshTabs();
    }

    /**
     * Shows the tabs as they are now.
     */
    public void refreshTabs() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void closeAllTabs() {
        closeTabs(true, true);
    }

    /**
     * Closes every incognito tab and/or every regular tab, then returns to the browser.
     */
    public void closeTabs(boolean closeIncognito, boolean closeRegular) {
        TabManager tabManager = TabManager.getInstance();
        if (closeIncognito) {
            // Incognito tabs are cleared without clearing history; regular tabs clear it only when
            // the pref says so.
            tabManager.getTabs(true).clear(false);
        }
        if (closeRegular) {
            tabManager.getTabs(false).clear(
                    BrowserPreferences.getInstance(getActivity()).shouldClearHistory());
        }
        refreshTabs();
        showBrowser();
    }

    final void selectTab(int position) {
        getTabs().selectedIndex = position;
        refreshTabs();
        showBrowser();
    }

    final void closeTab(int position) {
        TabStack tabs = getTabs();
        // History is cleared only for a regular tab and only when the pref is on.
        tabs.removeTab(position, !incognito
                && BrowserPreferences.getInstance(getActivity()).shouldClearHistory());
        refreshTabs();
        // The switcher stays open after a close unless that was the last tab.
        if (tabs.size() == 0) {
            showBrowser();
        }
    }

    /**
     * Back to the browser, which then shows the selected tab: in the drawer by closing it,
     * otherwise by bringing the browser screen of these tabs to the front.
     */
    private void showBrowser() {
        Activity activity = getActivity();
        // A host that implements BrowserViewCallbacks has the list in its drawer; any other
        // activity is the stand-alone switcher.
        if (activity instanceof BrowserViewCallbacks) {
            ((BrowserViewCallbacks) activity).closeDrawer();
        } else if (activity != null) {
            activity.startActivity(BrowserActivity.newInternalIntent(activity,
                    incognito ? IncognitoActivity.class : MainActivity.class));
            // Finishing removes the switcher from the back stack, so Back does not return to it.
            activity.finish();
        }
    }
}
