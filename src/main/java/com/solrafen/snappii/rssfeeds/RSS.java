/*
 * Reads an RSS document from a stream with the DOM parser and keeps the result as a Channel: every
 * item element becomes an RssItem of title, link, description and enclosure image, and the first
 * title element found gives the channel's title.
 */
package com.solrafen.snappii.rssfeeds;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An RSS 2.0 feed: {@code <rss><channel><title/><item><title/><link/><description/>
 * <enclosure url=".."/></item>..</channel></rss>}.
 */
public class RSS {
    /**
     * Null until parse succeeds; each parse replaces it.
     */
    private Channel channel;

    /**
     * Reads the feed; a document that is not XML throws.
     */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        // Searches every descendant of the root, so items are found at any depth.
        NodeList nodes = root.getElementsByTagName("item");
        List<RssItem> items = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            NodeList enclosure = item.getElementsByTagName("enclosure");
            // Only the first enclosure counts; with none, or none with a url attribute, the image
            // is empty.
            String image = enclosure.getLength() > 0 ? ((Element) enclosure.item(0)).getAttribute("url") : "";
            items.add(new RssItem(text(item, "title"), text(item, "link").trim(), text(item, "description"), image));
        }
        // The first title in document order: with
        // <channel><title>News</title><item><title>A</title></item> the channel title is News, but
        // with no channel title it would be A.
        NodeList titles = root.getElementsByTagName("title");
        channel = new Channel(titles.getLength() > 0 ? titles.item(0).getTextContent() : "", items.toArray(new RssItem[0]));
    }

    public Channel getChannel() {
        return channel;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Gives an empty string instead of null, so the trim of a missing link cannot fail.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /**
     * The feed's channel: its title and items in feed order.
     */
    public static class Channel {
        private final String title;
        private final RssItem[] items;

        Channel(String title, RssItem[] items) {
            this.title = title;
            this.items = items;
        }

        public String getTitle() {
            return title;
        }

        public RssItem[] getItems() {
            return items;
        }
    }
}
