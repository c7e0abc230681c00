package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.util.UrlUtils;

import java.io.File;

/**
 * Shows the partner account specific icon on speed dial page. This icon too
 * serves as a speed dial card.
 */
final public class PartnerIconView extends ImageView implements SpeedDialCardHost {

    private String partnerIconPath;
    private int widthInDP;
    private int heightInDP;
    // When the view is the only component visible in a page, we want it to be centered vertically
    private boolean centerInScreen;

    /**
     * Reads layout options from the bundle. A null bundle leaves the path null, so the view is
     * hidden.
     */
    public PartnerIconView(Context context, Bundle cardElement) {

        super(context);

        if (cardElement != null) {
            centerInScreen = cardElement.getBoolean("centerInScreen", false);
            partnerIconPath = cardElement.getString("partnerIconPath");
            widthInDP = cardElement.getInt("widthInDP");
            heightInDP = cardElement.getInt("heightInDP");
        }

        // With no path or no file on disk, the view is only set to GONE and gets no layout params
        // of its own.
        File partnerIconFile = partnerIconPath != null ? new File(partnerIconPath) : null;
        if (partnerIconFile == null || !partnerIconFile.exists()) {
            setVisibility(GONE);
        } else {
            // Using the width and height passed in the bundle for partner logos

            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Missing or non-positive widthInDP keeps WRAP_CONTENT, because Bundle.getInt returns
            // 0 for an absent key.
            if (widthInDP > 0) {
                width = UrlUtils.dpToPx(widthInDP);
            }

            // The default height comes from partner_logo_size and is replaced only by a positive
            // heightInDP.
            int height = getResources().getDimensionPixelSize(R.dimen.partner_logo_size);
            if (heightInDP > 0) {
                height = UrlUtils.dpToPx(heightInDP);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            setContentDescription(getResources().getString(R.string.partner_icon_content_desc));

            // Adds 40dp of horizontal padding on both sides, with no vertical padding.
            int textCardPadding = UrlUtils.dpToPx(40);
            setPadding(textCardPadding, 0, textCardPadding, 0);

            setImageBitmap(BitmapFactory.decodeFile(partnerIconFile.getPath()));

            // These must run after setLayoutParams because both edit those params. applyMargins
            // casts them to MarginLayoutParams, which LinearLayout.LayoutParams is.
            applyHeight();
            applyMargins();
        }
    }

    @Override
    public void onPageChanged(int currentPage) {
    }

    @Override
    public void onRefresh() {
        UrlUtils.show(this);
    }

    @Override
    public void hideCard() {
        UrlUtils.hide(this);
    }

    @Override
    public void onCardShown() {
        applyHeight();
        applyMargins();
    }

    @Override
    public void onCardHidden() {
    }

    /**
     * Applies the horizontal speed dial card margins.
     */
    private void applyMargins() {
        final int horizontalSpacing = (int) getResources().getDimension(R.dimen.speeddial_card_margin_horizontal);
        // The cast relies on the params being MarginLayoutParams, as set in the constructor.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = horizontalSpacing;
        params.rightMargin = horizontalSpacing;
        requestLayout();
    }

    /**
     * Subtract the content height, defined in dp, from the screen height
     * and use half of the rest as the view height.
     */
    private void applyHeight() {
        if (centerInScreen) {
            ViewGroup.LayoutParams params = getLayoutParams();
            final Context appContext = getContext().getApplicationContext();
            // Subtracting a total of 258dp of content height.
            final int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
            final int totalContentHeightDPs = 258;
            final int totalContentHeightPixels = UrlUtils.dpToPx(totalContentHeightDPs);
            // If dpToPx gives 774px for 258dp, a 1920px screen gives (1920 - 774) / 2 = 573px.
            // Integer division truncates.
            final int cardHeight = (screenHeight - totalContentHeightPixels) / 2;
            params.height = cardHeight;
            setLayoutParams(params);
        }
    }

    @Override
    public void onCardEnabled() {
    }

    @Override
    public void onCardDisabled() {
    }

    @Override
    public void setEditable(boolean editable) {
    }

    @Override
    public CardView getCardView() {
        // This view has no CardView, so callers always get null.
        return null;
    }
}
