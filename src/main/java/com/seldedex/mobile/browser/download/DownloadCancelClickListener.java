/*
 * Its click behaviour is inherited from DismissListener; this class adds only a reference to the
 * DownloadHelper it is given.
 */
package com.seldedex.mobile.browser.download;

import com.seldedex.mobile.browser.util.DismissListener;

/**
 * Closes the dialog that offers to enable the Download Manager.
 */
public final class DownloadCancelClickListener extends DismissListener {
    final DownloadHelper helper;

    public DownloadCancelClickListener(DownloadHelper helper) {
        this.helper = helper;
    }
}
