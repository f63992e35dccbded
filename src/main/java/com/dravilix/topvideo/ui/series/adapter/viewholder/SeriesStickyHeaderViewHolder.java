/*
 * Fills a group's title row: the label text, a more marker shown when the group reports more, and
 * a tap on the row that opens the group's more_url.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.utils.SchemeHandler;

public class SeriesStickyHeaderViewHolder extends ViewHolder implements View.OnClickListener{

    // The holder is raw, so the untyped item is bound as a group here
    @Override
    public void bind(Object data) {
        bindGroup((SeriesGroupModel) data);
    }

    public SeriesStickyHeaderViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_group_title);
    }

    public void bindGroup(SeriesGroupModel data){
        super.bind(data);
        // A null listener is passed when more_url is empty, which clears any listener that an
        // earlier bind on this recycled holder set.
        setText(R.id.label, data.showTitle)
                .setVisible(R.id.more, data.hasMore())
                .setClickListener(R.id.series_group_label_layout, TextUtils.isEmpty(data.more_url) ? null : this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.series_group_label_layout:
                // Only the title row is registered with this listener, so other ids fall to the
                // default case and do nothing.
                SchemeHandler.openUrl(context, ((SeriesGroupModel) data).more_url);
                break;
            default:
                break;
        }
    }
}
