/*
 * Stand-in for the MoPub native ads SDK (an ad service, not served here): names the layout of an
 * ad view and the view in it that shows the ad's title.
 */
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;
    final int titleId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
    }

    /**
     * Only a title id is bound here; MoPub's builder also binds text, image and call-to-action
     * views.
     */
    public static final class Builder {
        private final int layoutId;
        private int titleId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
