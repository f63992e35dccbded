/*
 * Map type used by XmlReader for elements that have children.
 */
package com.dravilix.base.utils.xml;

/**
 * An element with child elements: child name to child text or child node.
 */
public class XmlNode extends XmlHashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
