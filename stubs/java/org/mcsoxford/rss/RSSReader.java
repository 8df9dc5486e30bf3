/* Stand-in for android-rss's RSSReader: fetches the feed over HTTP for real and reads the titles of its RSS <item>s. */
package org.mcsoxford.rss;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RSSReader {
    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_REDIRECTS = 5;

    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection connection = null;
        try {
            connection = open(uri);
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RSSReaderException("Cannot fetch " + uri + ": " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            throw new RSSReaderException("Cannot read the feed at " + uri + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Follows redirects itself, since HttpURLConnection does not follow one from http to https. */
    private static HttpURLConnection open(String uri) throws IOException, RSSReaderException {
        URL url = new URL(uri);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            if (status >= 300 && status < 400 && connection.getHeaderField("Location") != null) {
                url = new URL(url, connection.getHeaderField("Location"));
                connection.disconnect();
                continue;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new RSSReaderException("HTTP " + status + " from " + url);
            }
            return connection;
        }
        throw new RSSReaderException("Too many redirects from " + uri);
    }

    /**
     * Each item here gets only its first title. This is unlike android-rss, whose items also carry
     * link, description, publication date and other fields read from the feed.
     */
    private static RSSFeed parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, null);
        RSSFeed feed = new RSSFeed();
        boolean inItem = false;
        String title = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    inItem = true;
                    title = null;
                } else if (inItem && title == null && "title".equals(parser.getName())) {
                    // A title outside any item, such as the channel's, is never read, because
                    // inItem is false there.
                    title = parser.nextText().trim();
                }
            } else if (event == XmlPullParser.END_TAG && inItem && "item".equals(parser.getName())) {
                feed.addItem(new RSSItem(title));
                inItem = false;
            }
        }
        return feed;
    }
}
