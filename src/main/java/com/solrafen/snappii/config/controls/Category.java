/*
 * Represents a business category with an id and name. It parses an XML list of categories using
 * Business.text for each tag, so a missing tag gives "" rather than null.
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
 * A category of nearby businesses.
 */
public class Category implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads {@code <categories><category><id/><name/></category>..</categories>}.
     */
    public static List<Category> getCategoriesFromXml(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // A descendant search: category elements at any depth count, in document order. A document
        // without any yields an empty list, while unparsable XML throws out of the method.
        NodeList nodes = document.getElementsByTagName("category");
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Category category = new Category();
            category.id = Business.text(element, "id");
            category.name = Business.text(element, "name");
            categories.add(category);
        }
        return categories;
    }
}
