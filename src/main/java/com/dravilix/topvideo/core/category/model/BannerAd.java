/*
 * Holds a JSON-mapped banner group: an integer cid, a list of BannerAdInfo entries, and a closed
 * flag that Jackson neither reads nor writes, so it lives only in this object. getAvailableInfos
 * filters the entries by each one's isInPostTime window and yields nothing while the banner is
 * closed.
 */
package com.dravilix.topvideo.core.category.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dravilix.base.utils.json.BaseJsonData;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerAd implements BaseJsonData {
    private int cid;
    private List<BannerAdInfo> info;
    @JsonIgnore
    private boolean closed;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public List<BannerAdInfo> getInfo() {
        return info;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Builds a new list on each call and returns an empty list, never null, when closed, when info
     * is null or empty, or when no entry is inside its time window.
     */
    public List<BannerAdInfo> getAvailableInfos() {
        List<BannerAdInfo> availableInfos = new ArrayList<>();
        if (!closed && info != null && !info.isEmpty()) {
            for (BannerAdInfo adInfo : info) {
                if (adInfo.isInPostTime()) {
                    availableInfos.add(adInfo);
                }
            }
        }
        return availableInfos;
    }

    public void setInfo(List<BannerAdInfo> info) {
        this.info = info;
    }

    @Override
    public String toString() {
        String result = "BannerAd ";
        result += " cid=" + cid + "isClosed=" + closed;

        return result;
    }
}
