// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.xml;

/** Writes XML tags; values are escaped. */
public class XMLUtil {

    public static String xmlTag(String tag, String value) {
        return xmlStartTag(tag) + escape(value) + xmlEndTag(tag);
    }

    public static String xmlStartTag(String tag) {
        return "<" + tag + ">";
    }

    public static String xmlEndTag(String tag) {
        return "</" + tag + ">";
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
