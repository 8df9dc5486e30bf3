/* Stand-in for android-rss's RSSItem: one feed item, of which the app reads only the title. */
package org.mcsoxford.rss;

public class RSSItem {
    private final String title;

    RSSItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
