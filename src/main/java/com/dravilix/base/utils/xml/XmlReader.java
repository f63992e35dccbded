/*
 * Builds the tree with three stacks kept in step: the map each finished element goes into, the
 * node collecting an open element's children, and the buffer collecting its text. A start tag
 * pushes onto all three. An end tag pops them and stores the element under its name in the
 * enclosing map, which for the outermost element is the root. Attributes are not read. getMap
 * returns null until parse has run, and each parse replaces the previous result.
 */
package com.dravilix.base.utils.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an XML document into an {@link XmlHashMap}: an element with children becomes an
 * {@link XmlNode}, a leaf element its text; the second and later siblings of the same name are
 * stored as name1, name2, ...
 */
public class XmlReader {

    private XmlHashMap<String, Object> map;

    public void parse(byte[] data) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(data), null);
        XmlHashMap<String, Object> root = new XmlHashMap<String, Object>();
        Deque<XmlHashMap<String, Object>> parents = new ArrayDeque<XmlHashMap<String, Object>>();
        Deque<XmlNode> nodes = new ArrayDeque<XmlNode>();
        Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        parents.push(root);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    XmlNode node = new XmlNode();
                    nodes.push(node);
                    texts.push(new StringBuilder());
                    parents.push(node);
                    break;
                case XmlPullParser.TEXT:
                    // Text outside any open element, such as whitespace before the first tag, is
                    // dropped.
                    if (!texts.isEmpty()) {
                        texts.peek().append(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    parents.pop();
                    XmlNode done = nodes.pop();
                    String text = texts.pop().toString().trim();
                    // An element with no children stores its trimmed text, so <a> x </a> becomes
                    // "x"; otherwise its node is stored and any text mixed between its children is
                    // dropped.
                    put(parents.peek(), parser.getName(), done.isEmpty() ? text : done);
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        map = root;
    }

    /**
     * Finds the first free key by appending 1, 2 and so on, so three <item> siblings become item,
     * item1 and item2. parent is never null because root stays at the bottom of the stack.
     */
    private static void put(XmlHashMap<String, Object> parent, String name, Object value) {
        String key = name;
        int index = 1;
        while (parent.containsKey(key)) {
            key = name + index++;
        }
        parent.put(key, value);
    }

    public XmlHashMap<String, Object> getMap() {
        return map;
    }
}
