/*
 * Maps an RSS item onto a plain object with the Simple XML framework. Annotated fields are filled
 * during parsing, unknown elements are ignored because strict is false, and every element is
 * optional, so a missing tag leaves its field unset. Media content and thumbnails are inline lists
 * because an item can repeat those tags without a wrapper element. feedUrl and imgUrl carry no
 * annotation and are filled only through their setters. The getters return the parsed strings
 * unchanged.
 */
package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * One news item: an RSS 2.0 {@code <item>} as RSSFeedService reads it, or a row of rss_items.
 * Elements are matched by local name, so {@code content:encoded} is "encoded" and
 * {@code media:content} is "content". feedUrl and imgUrl are not read from the XML.
 */
@Root(name = "item", strict = false)
public class Item {
    @Element(name = "title", required = false)
    private String title;

    @Element(name = "link", required = false)
    private String link;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "pubDate", required = false)
    private String pubDate;

    /**
     * The update date has no setter, so it comes only from the XML.
     */
    @Element(name = "updated", required = false)
    private String updateDate;

    @Element(name = "encoded", required = false)
    private String contentEncoded;

    /**
     * inline = true lets repeated content elements sit directly in the item, with no wrapping list
     * element.
     */
    @ElementList(entry = "content", inline = true, required = false)
    private List<Media> mediaContent;

    @ElementList(entry = "thumbnail", inline = true, required = false)
    private List<Media> mediaThumbnail;

    @Element(name = "image", required = false)
    private Image image;

    /**
     * A single enclosure is read, and the Media class takes only its url attribute.
     */
    @Element(name = "enclosure", required = false)
    private Media enclosure;

    private String feedUrl;
    private String imgUrl;

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getContentEncoded() {
        return contentEncoded;
    }

    public List<Media> getMediaContent() {
        return mediaContent;
    }

    public List<Media> getMediaThumbnail() {
        return mediaThumbnail;
    }

    public Image getImage() {
        return image;
    }

    public Media getEnclosure() {
        return enclosure;
    }

    /**
     * An element that names its file in a url attribute: media:content, media:thumbnail,
     * enclosure.
     */
    @Root(strict = false)
    public static class Media {
        /**
         * Only the url attribute is read; other attributes and any text are ignored because strict
         * is false.
         */
        @Attribute(name = "url", required = false)
        private String link;

        public String getLink() {
            return link;
        }
    }

    /** An item's {@code <image>}, with a link or a url element. */
    @Root(name = "image", strict = false)
    public static class Image {
        /**
         * Both child elements are optional, and either may be null depending on which one the feed
         * uses.
         */
        @Element(name = "link", required = false)
        private String link;

        @Element(name = "url", required = false)
        private String urlTag;

        public String getLink() {
            return link;
        }

        public String getUrlTag() {
            return urlTag;
        }
    }
}
