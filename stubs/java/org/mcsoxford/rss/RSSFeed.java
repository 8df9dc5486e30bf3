/* Stand-in for android-rss's RSSFeed: the items of a loaded feed, in document order. */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RSSFeed {
    private final List<RSSItem> items = new ArrayList<RSSItem>();

    void addItem(RSSItem item) {
        items.add(item);
    }

    public List<RSSItem> getItems() {
        return Collections.unmodifiableList(items);
    }
}
