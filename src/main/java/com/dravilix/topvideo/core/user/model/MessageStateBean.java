/*
 * Mutable JSON-marked state for one message key: an unread total, the parent key and whether every
 * child has been read.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class MessageStateBean implements BaseJsonData {
    public int unReadSum;
    public String parentKey;
    public boolean childReadAll;

    public MessageStateBean() {
    }

    /**
     * Argument order differs from field order: key becomes parentKey and child becomes unReadSum.
     */
    public MessageStateBean(String key, int child, boolean childAll) {
        this.parentKey = key;
        this.unReadSum = child;
        this.childReadAll = childAll;
    }

    @Override
    public String toString() {
        return "MessageStateBean[" + //
                "unReadSum:" + unReadSum + //
                ", parentKey:" + parentKey + //
                ", childReadAll:" + childReadAll + //
                "]";
    }
}
