/*
 * Animates a card's left and right margins frame by frame and calls requestLayout on the search
 * card so each new margin takes effect.
 */
package com.seldedex.mobile.browser.cards;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CardMarginAnimation extends Animation {
    final SearchCardView searchCard;
    final boolean expanding;
    final ViewGroup.MarginLayoutParams params;
    final float startLeft;
    final float endLeft;
    final float startRight;
    final float endRight;

    CardMarginAnimation(SearchCardView searchCard, boolean expanding, ViewGroup.MarginLayoutParams params, float startLeft, float endLeft, float startRight, float endRight) {
        this.searchCard = searchCard;
        this.expanding = expanding;
        this.params = params;
        this.startLeft = startLeft;
        this.endLeft = endLeft;
        this.startRight = startRight;
        this.endRight = endRight;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Expanding runs from start to start minus end: with a current margin of 16 and end 16,
        // t=0.5 gives 8 and t=1 gives 0. Collapsing ignores the start values and grows from 0 to
        // end. Results are truncated to int.
        if (expanding) {
            params.leftMargin = (int) (startLeft - endLeft * interpolatedTime);
            params.rightMargin = (int) (startRight - endRight * interpolatedTime);
        } else {
            params.leftMargin = (int) (endLeft * interpolatedTime);
            params.rightMargin = (int) (endRight * interpolatedTime);
        }
        searchCard.card.requestLayout();
    }
}
