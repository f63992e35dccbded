/*
 * Describes one banner entry mapped from JSON: id, image, link, title and an optional display
 * window from st to et. BannerAd keeps only the entries whose isInPostTime is true.
 */
package com.dravilix.topvideo.core.category.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class BannerAdInfo implements BaseJsonData {
    private int id;
    private String img;
    private String link;
    private long st;    // 内容开始展示时间
    private long et;    // 内容结束展示时间
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * st and et are multiplied by 1000 before comparing with System.currentTimeMillis, so they are
     * taken as seconds, and zero leaves that side open. Example: st=100, et=0 is shown once the
     * clock passes 100000 ms and never expires.
     */
    public boolean isInPostTime() {
        return (st == 0 || (st * 1000 < System.currentTimeMillis())) && (et == 0 || (et * 1000 > System.currentTimeMillis()));
    }
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Equality looks at id only, so entries with the same id but different img, link or times
        // are equal; instanceof already rejects null.
        if(o != null && o instanceof BannerAdInfo){
            //is to be compared as id only!!
            result = ((BannerAdInfo)o).id == id;
        }
        return result;
    }

    @Override
    public String toString() {
        return "CategoryInfo id=" + id + ";title=" + title + ";img=" + img + ";link=" + link + ";st="
                + st + ";et=" + et;
    }
}
