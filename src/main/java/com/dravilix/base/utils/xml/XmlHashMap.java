package com.dravilix.base.utils.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed XML tree: repeated sibling elements are stored under the base key for the first one,
 * then key+1, key+2 and so on.
 */
public class XmlHashMap<K, V> extends HashMap<K, V> implements Map<K, V> {

    private static final long serialVersionUID = -814238145128956406L;

    private Map<Object, Object> map;

    /**
     * 获取出List.根据key, value为List的 数据封装类
     * 
     * @param data 数据
     * @param parent XmlHashMap节点名称
     * @return 数据List
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getListByKey(XmlHashMap<String, Object> data, String parent) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        // A null input yields null, while an empty map yields an empty list.
        if (null == data) {
            result = null;
        } else {
            int size = data.size();
            if (size > 0) {
                Map<String, String> temp = (Map<String, String>) data.get(parent);
                if (temp != null) {
                    result.add(temp);
                }

                // Probes parent, parent1 … parent(size-1), so it can never find more siblings than
                // the map has entries; missing indices are skipped, so the list holds no nulls.
                for (int i = 1; i < size; i++) {
                    Map<String, String> sibling = (Map<String, String>) data.get(parent + i);
                    if (sibling != null) {
                        result.add(sibling);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取出List. 根据key, value为List的数据封装类
     * 
     * @param data 节点路径
     * @param parent
     *            XmlHashMap节点名称
     * @return 数据List
     */
    @SuppressWarnings("unchecked")
    public List<XmlNode> getListByKey(final String data, final String parent) {

        List<XmlNode> node = new ArrayList<XmlNode>();

        Object obj = getObjectByKey(data);

        // An empty-string node value counts as absent, like null, and gives a null list rather
        // than an empty one.
        if (("").equals(obj) || null == obj) {
            node = null;
        } else {
            Map<String, XmlNode> m = (Map<String, XmlNode>) obj;
            int size = m.size();

            if (size > 0) {
                XmlNode x = m.get(parent);
                if (null != x) {
                    node.add(x);
                }

                // As in the overload above, missing indices are skipped, so the list holds no
                // nulls.
                for (int i = 1; i < size; i++) {
                    XmlNode xn = m.get(parent + i);
                    if (null != xn) {
                        node.add(xn);
                    }
                }
            }
        }
        return node;
    }


    /*
     * 方法描述 根据key获取节点值
     * 
     * @param key xml 字节点key
     * @return value
     */
    @SuppressWarnings("unchecked")
    public Object getObjectByKey(final String key) {
        // A path such as "a/b/c" walks a then b as nested maps and returns the value of c; empty
        // segments such as a leading "/" are skipped.
        try {
            String[] k = key.split("/");
            for (int i = 0; i < k.length - 1; i++) {
                // An empty root map stops the walk, so the last segment is then looked up at the
                // root.
                if (isEmpty()) {
                    break;
                }
                if (!("").equals(k[i])) {
                    if (null == map) {
                        map = (Map<Object, Object>) this.get(k[i]);
                    } else {
                        map = (Map<Object, Object>) map.get(k[i]);
                    }
                }
            }
            String str = k[k.length - 1];
            if (null != map) {
                return map.get(str);
            } else {
                return this.get(str);
            }
        } catch (Exception e) {
            // A null key or a non-map node on the path throws, which is caught and returned as
            // null.
            e.printStackTrace();
            return null;
        } finally {
            // The walk cursor is an instance field, so it must be cleared after every lookup or
            // the next call would start mid-tree; it also makes concurrent lookups on one instance
            // interfere.
            map = null;
        }
    }

    /**
     * 根据key, value为String的 数据封装类
     * 
     * @param key xml 字节点key
     * @return 根据key值获取String字段内容
     */
    public String getStringBykey(final String key) {
        Object o = getObjectByKey(key);
        // Both a missing value and the literal text "null" come back as "", so callers never
        // receive null.
        if (null != o && !"null".equals(o.toString())) {
            return o.toString();
        } else {
            return "";
        }
    }
}
