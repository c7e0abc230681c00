package com.seldedex.mobile.browser.bookmarks;

public abstract class BookmarkItem {

  /** Identifier of the item */
  public int id;

  /** Identifier of the parent item */
  Integer parentId;

  /** Type used to distinguish between bookmarks and folders */
  int type;

  /** Title of the item */
  public String title;

  /** Identifier of the next item in the chain; 0 for the tail, null when out of the chain */
  Integer nextNodeId;

  /** Base constructor for {@link BookmarkItem} with all params defined. */
  public BookmarkItem(int id, Integer parentId, int type, String title, Integer nextNodeId) {
    this.id = id;
    this.parentId = parentId;
    this.type = type;
    this.title = title;
    this.nextNodeId = nextNodeId;
  }

  /** Returns whether the BookmarkItem is a read-only config bookmark, based on its type */
  public final boolean isReadOnly() {
    return type == 2;
  }

  /** Returns whether the BookmarkItem is a config bookmark, read-only or not, based on its type */
  public final boolean isFromConfig() {
    return (type == 3) || isReadOnly();
  }

  @Override
  public int hashCode() {
    return (id + 0) * 31 + title.hashCode();
  }

  /**
   * Equality uses id and title only; type, parent and next node are ignored. title must be
   * non-null.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof BookmarkItem) {
      BookmarkItem item = (BookmarkItem) o;
      return (id == item.id && title.equals(item.title));
    } else {
      return false;
    }
  }
}
