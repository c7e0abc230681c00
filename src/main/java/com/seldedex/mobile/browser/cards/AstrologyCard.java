/*
 * Horoscope card fed by an RSS feed: it loads items in the background, maps a stored or picked
 * birthday to a zodiac sign, and shows that sign's item text with a sign image. The card stays
 * gone until a load returns items, and the sign view opens by itself only when a birthday is
 * stored. The click listeners in this package read and write its fields and call showSign(),
 * setSignViewState() and logClick(). Views and clicks are reported with the sign name, or "Not
 * Set" when no birthday exists.
 */
package com.seldedex.mobile.browser.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldedex.mobile.browser.analytics.UsageTracker;
import com.seldedex.mobile.browser.multilaser.R;
import com.seldedex.mobile.browser.rss.Item;
import com.seldedex.mobile.browser.util.UrlUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AstrologyCard extends RssCard {
    View birthdayView;
    View signView;
    /**
     * day, month and year hold the chosen date, with month zero-based as Calendar.MONTH returns
     * it; they start at today when no birthday is stored.
     */
    int day;
    int month;
    /**
     * Sign end dates in insertion order, so findSign() can take the first end date not before the
     * birthday.
     */
    private Map<Calendar, ZodiacSign> signDates;
    String signName;
    ImageView signImage;
    SharedPreferences preferences;
    private ScrollView scrollView;
    private DateFormat dateFormat;
    /**
     * While false, the card reports "Not Set" and does not open the sign view after a load.
     */
    boolean hasBirthday;
    /**
     * Set while a feed load runs, so onPageChanged() does not start a second one.
     */
    private boolean loading;
    int year;

    public AstrologyCard(Context context, Bundle bundle, ScrollView scrollView) {
        super(context, bundle);
        this.dateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
        this.scrollView = scrollView;
        this.signDates = new LinkedHashMap();
        // Example: a 15 January birthday has month 0, so showSign() builds 15 February, which is
        // on or before the Capricorn entry (month 1 is February, day 20) and yields Capricorn.
        int i = GregorianCalendar.getInstance().get(Calendar.YEAR);
        // Last day of each sign, with months counted from one to match the lookup in showSign()
        this.signDates.put(new GregorianCalendar(i, 1, 20), ZodiacSign.Capricorn);
        this.signDates.put(new GregorianCalendar(i, 2, 19), ZodiacSign.Aquarius);
        this.signDates.put(new GregorianCalendar(i, 3, 20), ZodiacSign.Pisces);
        this.signDates.put(new GregorianCalendar(i, 4, 20), ZodiacSign.Aries);
        this.signDates.put(new GregorianCalendar(i, 5, 21), ZodiacSign.Taurus);
        this.signDates.put(new GregorianCalendar(i, 6, 21), ZodiacSign.Gemini);
        this.signDates.put(new GregorianCalendar(i, 7, 22), ZodiacSign.Cancer);
        this.signDates.put(new GregorianCalendar(i, 8, 21), ZodiacSign.Leo);
        this.signDates.put(new GregorianCalendar(i, 9, 23), ZodiacSign.Virgo);
        this.signDates.put(new GregorianCalendar(i, 10, 23), ZodiacSign.Libra);
        this.signDates.put(new GregorianCalendar(i, 11, 22), ZodiacSign.Scorpio);
        // Month 12 rolls over to January of the next year, so this entry sorts after all others. A
        // 25 December birthday becomes 25 January next year, passes every entry, and findSign()
        // falls back to Capricorn.
        this.signDates.put(new GregorianCalendar(i, 12, 22), ZodiacSign.Sagittarius);
        this.dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        this.preferences = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Zero means no birthday is stored, and today's date is used instead.
        long birthday = this.preferences.getLong("selectedBirthday", 0L);
        Calendar calendar = Calendar.getInstance();
        if (birthday != 0) {
            calendar.setTimeInMillis(birthday);
            this.hasBirthday = true;
        }
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        LayoutInflater.from(context).inflate(R.layout.astrology_card, this);
        this.cardView = (CardView) findViewById(R.id.rss_card);
        this.birthdayView = findViewById(R.id.astro_birthday);
        this.signView = findViewById(R.id.astro_sign);
        this.signView.setVisibility(View.GONE);
        this.signImage = (ImageView) findViewById(R.id.astro_image);
        findViewById(R.id.astro_more).setOnClickListener(new SignMoreClickListener(this));
        findViewById(R.id.astro_less).setOnClickListener(new SignLessClickListener(this));
        View.OnClickListener pickDateClickListener = new PickDateClickListener(this);
        findViewById(R.id.astro_pick_date).setOnClickListener(pickDateClickListener);
        findViewById(R.id.astro_back).setOnClickListener(new BackClickListener(this));
        setVisibility(View.GONE);
    }

    /**
     * Does nothing until items have loaded. It shifts the zero-based month to the one-based scheme
     * of signDates and finds the sign. It then shows the name and detail text from the first item
     * whose title contains the sign name. When no title matches, the name and detail views keep
     * their earlier text, but the image still changes.
     */
    final void showSign() {
        if (this.items != null) {
            this.birthdayView.setVisibility(View.GONE);
            this.signView.setVisibility(View.VISIBLE);
            ZodiacSign sign = findSign(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), this.month + 1, this.day));
            this.signName = String.valueOf(sign);
            for (Item item : this.items) {
                String title = item.getTitle();
                if (!TextUtils.isEmpty(title) && title.contains(this.signName)) {
                    ((TextView) findViewById(R.id.astro_sign_name)).setText(this.signName);
                    String description = Html.fromHtml(item.getDescription()).toString();
                    // Only the text before the first line break is kept; a description with no
                    // break is used whole.
                    String firstLine = description.contains("\n") ? description.substring(0, description.indexOf("\n")) : description;
                    ((TextView) findViewById(R.id.astro_sign_detail)).setText(firstLine);
                    break;
                }
            }
            // Every ZodiacSign has a case below, so imageRes is nonzero afterwards. A new constant
            // without a case would reach the exception.
            int imageRes = 0;
            switch (sign) {
                case Aries:
                    imageRes = R.drawable.astro_aries;
                    break;
                case Taurus:
                    imageRes = R.drawable.astro_taurus;
                    break;
                case Gemini:
                    imageRes = R.drawable.astro_gemini;
                    break;
                case Cancer:
                    imageRes = R.drawable.astro_cancer;
                    break;
                case Leo:
                    imageRes = R.drawable.astro_leo;
                    break;
                case Virgo:
                    imageRes = R.drawable.astro_virgo;
                    break;
                case Libra:
                    imageRes = R.drawable.astro_libra;
                    break;
                case Scorpio:
                    imageRes = R.drawable.astro_scorpio;
                    break;
                case Sagittarius:
                    imageRes = R.drawable.astro_sagittarius;
                    break;
                case Capricorn:
                    imageRes = R.drawable.astro_capricorn;
                    break;
                case Aquarius:
                    imageRes = R.drawable.astro_aquarius;
                    break;
                case Pisces:
                    imageRes = R.drawable.astro_pisces;
                    break;
            }
            Picasso.with(this.context).load(imageRes).fit().centerInside().into(this.signImage, null);
            // Translucent white tint over the sign image
            this.signImage.setColorFilter(0x26FFFFFF, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Starts a load only when the card is not paused and no load is running, and then only if
     * nothing has loaded yet or the page number is odd. Example: page 3 reloads even with items
     * present; page 2 loads only while items is still null.
     */
    @Override
    public final void onPageChanged(int page) {
        if (!this.paused && (this.items == null || (page & 1) == 1) && !this.loading) {
            this.loading = true;
            new RssLoadTask().execute(new Void[0]);
        }
    }

    /**
     * Checks for an impression on hiding only if none has been sent yet.
     */
    @Override
    public final synchronized void onCardHidden() {
        if (!this.impressionSent) {
            maybeLogImpression();
        }
    }

    /**
     * Checks on every show, so each showing that finds the image visible records another view.
     */
    @Override
    public final void onCardShown() {
        maybeLogImpression();
    }

    /**
     * Records a view only when the sign image lies in the visible part of the scroll view, then
     * marks the impression as sent.
     */
    protected final void maybeLogImpression() {
        if (UrlUtils.isVisibleInScrollView(this.signImage, this.scrollView)) {
            UsageTracker.getInstance().recordView(this.cardId, this.hasBirthday ? this.signName : "Not Set", 1);
            this.impressionSent = true;
        }
    }

    protected final void logClick() {
        UsageTracker.getInstance().recordClick(this.cardId, this.hasBirthday ? this.signName : "Not Set", 1);
    }

    /**
     * Expanded shows the less button, allows up to 50 detail lines and lets the card wrap its
     * content. Collapsed shows the more button, two lines and the fixed card height.
     */
    final void setSignViewState(boolean expanded) {
        findViewById(R.id.astro_more).setVisibility(expanded ? View.GONE : View.VISIBLE);
        findViewById(R.id.astro_less).setVisibility(expanded ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.astro_sign_detail)).setMaxLines(expanded ? 50 : 2);
        this.cardView.getLayoutParams().height = expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) getResources().getDimension(R.dimen.astro_card_height);
    }

    /**
     * Returns the sign of the first end date, in map order, that falls on or after the given date.
     * Dates past every entry give Capricorn.
     */
    private ZodiacSign findSign(Calendar calendar) {
        long timeInMillis = calendar.getTimeInMillis();
        for (Calendar signEnd : this.signDates.keySet()) {
            if (timeInMillis <= signEnd.getTimeInMillis()) {
                return this.signDates.get(signEnd);
            }
        }
        return ZodiacSign.Capricorn;
    }

    enum ZodiacSign {
        Aries,
        Taurus,
        Gemini,
        Cancer,
        Leo,
        Virgo,
        Libra,
        Scorpio,
        Sagittarius,
        Capricorn,
        Aquarius,
        Pisces
    }

    /**
     * Reads the feed off the main thread; onPostExecute then applies the result on the UI thread.
     */
    private final class RssLoadTask extends AsyncTask {
        private RssLoadTask() {
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return AstrologyCard.this.rssDao.getRSSItems(AstrologyCard.this.feedUrls, AstrologyCard.this.feedCount, AstrologyCard.this.dateFormat);
        }

        @Override
        protected final void onPostExecute(Object o) {
            List<Item> list = (List) o;
            super.onPostExecute(list);
            // A null or empty result hides the card and keeps any earlier items.
            if (list == null || list.isEmpty()) {
                AstrologyCard.this.setVisibility(View.GONE);
            } else {
                AstrologyCard.this.items = list;
                if (!AstrologyCard.this.hidden) {
                    AstrologyCard.this.setVisibility(View.VISIBLE);
                }
                // The sign view opens automatically only once a birthday has been stored.
                if (AstrologyCard.this.hasBirthday) {
                    AstrologyCard.this.showSign();
                }
                AstrologyCard.this.maybeLogImpression();
            }
            // Cleared on every outcome, so the next page change can load again.
            AstrologyCard.this.loading = false;
        }
    }
}
