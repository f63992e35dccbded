/*
 * Data holder for a promotional activity in the strategy response: a link, an image, a time window
 * and nested integer ranges; both times start at -1 and is_close at false until the parser fills
 * them.
 */
package com.dravilix.topvideo.core.strategy.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class ActivityInfo implements BaseJsonData {
    private static final String TAG = "ActivityInfo";

    public String url;
    public String img;
    public long end_time = -1l;
    public boolean is_close = false;
    public long start_time = -1l;

    public List<List<Integer>> range;

    /**
     * Two activities are equal when url, img, both times and range all match, with null matching
     * only null; is_close is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityInfo that = (ActivityInfo) o;

        if (end_time != that.end_time) return false;
        if (start_time != that.start_time) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (img != null ? !img.equals(that.img) : that.img != null) return false;
        return !(range != null ? !range.equals(that.range) : that.range != null);
    }

    /**
     * Combines url, img, end_time and is_close with the usual multiply-by-31 scheme, folding the
     * long end_time to an int by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (img != null ? img.hashCode() : 0);
        result = 31 * result + (int) (end_time ^ (end_time >>> 32));
        result = 31 * result + (is_close ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ActivityInfo{" +
                "url='" + url + '\'' +
                ", img='" + img + '\'' +
                ", end_time=" + end_time +
                ", is_close=" + is_close +
                ", start_time=" + start_time +
                ", range=" + range +
                '}';
    }
}
