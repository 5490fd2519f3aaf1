// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A parsed XML document (JDK DOM). Paths are slash paths of element names; a path whose first step is
 * not the root's name is read from the root, so "/content/x" and "/message/content/x" both work.
 */
public class XMLObject {
    private final Element root;

    public XMLObject(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
        }
    }

    /** The elements at path in document order (empty when none). */
    public List<Node> getNodes(String path) {
        List<Element> current = new ArrayList<>();
        current.add(root);
        String[] steps = path.split("/");
        boolean first = true;
        for (String step : steps) {
            if (step.isEmpty()) {
                continue;
            }
            if (first && step.equals(root.getTagName())) {
                first = false;
                continue;
            }
            first = false;
            List<Element> next = new ArrayList<>();
            for (Element element : current) {
                for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element && ((Element) child).getTagName().equals(step)) {
                        next.add((Element) child);
                    }
                }
            }
            current = next;
        }
        List<Node> nodes = new ArrayList<>();
        for (Element element : current) {
            nodes.add(new Node(element));
        }
        return nodes;
    }

    /** The first element at path, or null. */
    public Node getNode(String path) {
        List<Node> nodes = getNodes(path);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** The text of the first element at path, or null. */
    public String getNodeText(String path) {
        Node node = getNode(path);
        return node == null ? null : node.getTextContent();
    }

    /** The XML of the first element at path, or null. */
    public String toString(String path) {
        Node node = getNode(path);
        return node == null ? null : serialize(node.element);
    }

    @Override
    public String toString() {
        return serialize(root);
    }

    private static String serialize(Element element) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("cannot write XML: " + e.getMessage(), e);
        }
    }
}
