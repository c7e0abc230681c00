/*
 * Describes the shape Simple XML binds an RSS feed to: the root holds one channel, and the
 * channel's item elements, sitting inline with no wrapping list element, fill rssItems.
 */
package com.seldedex.mobile.browser.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSS 2.0 document, {@code <rss><channel><item>...}, as RSSFeedService reads it. Anything
 * else in the document is skipped.
 */
@Root(name = "rss", strict = false)
public class Rss {
    /**
     * Required by default, so a document without a channel element fails to read.
     */
    @Element(name = "channel")
    Channel mChannel;

    @Root(name = "channel", strict = false)
    static class Channel {
        /** The items in document order; empty when the channel has none. */
        @ElementList(entry = "item", inline = true, required = false)
        List<Item> rssItems = new ArrayList<>();
    }
}
