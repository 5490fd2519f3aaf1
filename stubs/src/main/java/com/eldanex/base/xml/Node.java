// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.xml;

import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;

/** An element of an XMLObject. */
public class Node {
    final Element element;

    Node(Element element) {
        this.element = element;
    }

    /** A new map: name to text of each child element that has no child elements itself. */
    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && !hasElementChild((Element) child)) {
                properties.put(((Element) child).getTagName(), child.getTextContent());
            }
        }
        return properties;
    }

    public String getTextContent() {
        return element.getTextContent();
    }

    private static boolean hasElementChild(Element element) {
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return true;
            }
        }
        return false;
    }
}
