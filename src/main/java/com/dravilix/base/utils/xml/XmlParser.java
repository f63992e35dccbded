/*
 * Parses an XML string by handing its bytes to XmlReader and returning the resulting XmlHashMap;
 * any exception is printed and yields null.
 */
package com.dravilix.base.utils.xml;

import com.dravilix.base.utils.http.IDataParser;

/**
 * <p>xml解析实现类<p>
 */
public class XmlParser implements IDataParser {

    @Override
    public Object parseData(String data) {
        XmlReader reader = new XmlReader();
        XmlHashMap<String, Object> map;
        try {
            // getBytes() encodes with the platform default charset.
            reader.parse(data.toString().getBytes());
            map = reader.getMap();
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

}
