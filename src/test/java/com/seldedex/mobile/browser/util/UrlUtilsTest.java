package com.seldedex.mobile.browser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @Test
    public void domainOfAUrlOrHostLosesItsWww() {
        // the speed dial and the URL bar tell search pages by this domain
        assertEquals("mysearch.com", UrlUtils.extractDomain("http://www.mysearch.com/web?q=a"));
        assertEquals("a.example.com", UrlUtils.extractDomain("a.example.com"));
        assertNull(UrlUtils.extractDomain("file:///sdcard/page.mht"));
        assertEquals("mysearch.com.png", UrlUtils.toFileName("https://www.mysearch.com/"));
    }
}
