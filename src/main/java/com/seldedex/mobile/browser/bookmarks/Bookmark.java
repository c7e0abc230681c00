/*
 * Bookmark item that adds a URL to the base fields; the two-argument constructor sets id, parent,
 * type and next node to 0.
 */
package com.seldedex.mobile.browser.bookmarks;

public final class Bookmark extends BookmarkItem {
  public String url;

  public Bookmark(String title, String url) {
    super(0, 0, 0, title, 0);
    this.url = url;
  }

  public Bookmark(int id, Integer parentId, String title, Integer nextNodeId, String url, int type) {
    super(id, parentId, type, title, nextNodeId);
    this.url = url;
  }

  @Override
  public final int hashCode() {
    return (id + 0) * 31 + title.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    // The URL is ignored, so the same id and title means equal; the title must be non-null.
    return o instanceof Bookmark && id == ((Bookmark) o).id && title.equals(((Bookmark) o).title);
  }
}
