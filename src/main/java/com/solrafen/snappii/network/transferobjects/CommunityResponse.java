/*
 * Holds one response to a community question and turns the getResponses XML into a list of them:
 * the DOM parser reads the whole body, each response element becomes one object, and childText
 * fills each field from the first matching descendant.
 */
package com.solrafen.snappii.network.transferobjects;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A response to a community question.
 */
public class CommunityResponse {

    /**
     * A string here, while CommunityQuestion uses an int id.
     */
    private String id;
    private String text;
    private String date;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Reads the getResponses answer:
     * {@code <responses><response><id/><text/><date/><user><name/></user></response>...</responses>}.
     * A body that is not such XML throws IllegalArgumentException.
     */
    public static List<CommunityResponse> getResponsesFromXml(String xml) {
        List<CommunityResponse> responses = new ArrayList<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded rather than replaced by their text.
            dbf.setExpandEntityReferences(false);
            Document document = dbf.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Matches response elements at any depth of the document, in document order.
            NodeList list = document.getElementsByTagName("response");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                CommunityResponse response = new CommunityResponse();
                response.setId(childText(element, "id"));
                response.setText(childText(element, "text"));
                response.setDate(childText(element, "date"));
                User user = new User();
                // The name is looked up under the whole response element, not only under user, so
                // the first name descendant anywhere inside wins.
                user.setName(childText(element, "name"));
                response.setUser(user);
                responses.add(response);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read responses", e);
        }
        return responses;
    }

    private static String childText(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // Null when the tag is absent; for example <response><id>7</id></response> gives id "7"
        // and null text, date and name.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }
}
