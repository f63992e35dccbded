/*
 * Group header row for a sticky-headers list. Both constructors set style to
 * ITEM_TYPE_GROUP_TITLE. The copying constructor takes seven fields from the source group, and the
 * other sets only the title.
 */
package com.dravilix.topvideo.core.series.model;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class StickyHeaderModel extends SeriesGroupModel implements StickyHeader {
    public StickyHeaderModel(SeriesGroupModel model){
        this.showTitle = model.showTitle;
        this.id = model.id;
        this.sid = model.sid;
        this.num = model.num;
        this.htmlContent = model.htmlContent;
        this.has_more = model.has_more;
        this.more_url = model.more_url;
        this.style = SeriesDataModel.ITEM_TYPE_GROUP_TITLE;
    }

    public StickyHeaderModel(String showTitle) {
        super();
        this.showTitle = showTitle;
        this.style = SeriesDataModel.ITEM_TYPE_GROUP_TITLE;
    }
}
