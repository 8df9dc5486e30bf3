/* Stand-in for android-rss's RSSReaderException: the feed could not be fetched or read. */
package org.mcsoxford.rss;

public class RSSReaderException extends Exception {
    public RSSReaderException(String message) {
        super(message);
    }

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
