package com.dravilix.topvideo.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravilix.topvideo.core.video.model.TopVideo;

import java.util.List;

/**
 * List of the loaded videos on the test screen, one name per row.
 */
public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private List<TopVideo> data;

    public VideoListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TopVideo> data) {
        this.data = data;
    }

    public TopVideo getVideo(int position) {
        return (data != null && position >= 0 && position < data.size()) ? data.get(position) : null;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TopVideo video = getVideo(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(video != null ? video.name : null);
        return convertView;
    }
}
