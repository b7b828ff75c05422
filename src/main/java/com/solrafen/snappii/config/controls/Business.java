/*
 * Represents a nearby business: its name, description, phone, website, place reference and
 * addresses. It also turns a server's XML answer into a BusinessesList. getBusinessesFromXml
 * parses the whole string into a DOM tree, walks each business element, and reads its tags through
 * text. Category reuses the same text helper for its own XML.
 */
package com.solrafen.snappii.config.controls;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A business found near the user: its name, description and addresses.
 */
public class Business implements Serializable {
    private String name;
    private String description;
    /**
     * Starts empty and has no setter. The getter returns the live list, and the parser appends to
     * it directly.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private String googleReference;
    private String phone;
    private String website;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * The place's reference in the places search, for its details.
     */
    public String getGoogleReference() {
        return googleReference;
    }

    public void setGoogleReference(String googleReference) {
        this.googleReference = googleReference;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The businesses of a server answer.
     */
    public static class BusinessesList {
        /**
         * Final and without a setter; getBusinessesFromXml fills it through private access, which
         * the enclosing class has.
         */
        private final List<Business> businesses = new ArrayList<>();

        public List<Business> getBusinesses() {
            return businesses;
        }
    }

    /**
     * Reads {@code <businesses><business><id/><name/><description/><phone/><website/><address>
     * <street/><latitude/><longitude/></address>..</business>..</businesses>}.
     */
    public static BusinessesList getBusinessesFromXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Leaves entity references as their own nodes in the tree instead of replacing them with
        // their replacement text.
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Searches all descendants in document order, so business elements at any depth count, not
        // just children of the root. If there are none, the result is an empty list.
        NodeList nodes = document.getElementsByTagName("business");
        BusinessesList list = new BusinessesList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Business business = new Business();
            // A missing tag yields "" rather than null, because text returns "" when nothing
            // matches.
            business.name = text(element, "name");
            business.description = text(element, "description");
            business.phone = text(element, "phone");
            business.website = text(element, "website");
            // Also a descendant search: every address element anywhere inside this business is
            // added, in document order.
            NodeList addresses = element.getElementsByTagName("address");
            for (int j = 0; j < addresses.getLength(); j++) {
                Element address = (Element) addresses.item(j);
                // A missing latitude or longitude gives "" from text, and Double.parseDouble("")
                // throws NumberFormatException. That exception leaves getBusinessesFromXml, so one
                // bad address fails the whole list.
                business.addresses.add(new Address(text(address, "street"),
                        Double.parseDouble(text(address, "latitude")), Double.parseDouble(text(address, "longitude"))));
            }
            list.businesses.add(business);
        }
        return list;
    }

    /**
     * The text of the first child element with this tag, "" when there is none.
     */
    static String text(Element parent, String tag) {
        // getElementsByTagName looks at all descendants, not just direct children. The first match
        // in document order therefore wins; for example, a "name" nested in an address is used
        // when the business has none of its own.
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
