/*
 * Adapter for a strip of recommended users. createViewHolder inflates the recommend layout into a
 * RecommendViewHolder that finds the avatar and nick views and registers the item layout with
 * bindOnClick. bindViewHolder loads the avatar as a circle with a placeholder and sets the nick.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.user.model.BaseUserData;

public class UserRecommendAdapter extends BaseListViewAdapter<BaseUserData> {
    
    /**
     * Shared by every avatar load in this adapter.
     */
    private CircleCropTransformation avatarTransform;
    
    public UserRecommendAdapter(Context context) {
        super(context);
        avatarTransform = new CircleCropTransformation(this.context);
    }

    @Override
    protected void bindViewHolder(ListViewHolder holder, BaseUserData userModel, int position) {
        // Does nothing for a null model or for a holder of another type.
        if (holder != null && holder instanceof RecommendViewHolder && userModel != null) {
            RecommendViewHolder vilentHolder = (RecommendViewHolder) holder;
            ImageLoader.with(context).load(userModel.avatar).placeholder(R.drawable.yf_ic_burst_author).transform(avatarTransform).into(vilentHolder.avatar);
            // The overlay drawable appears only for users whose group is 1.
            vilentHolder.avatar.setOverDrawableVisible(userModel.group == 1);
            vilentHolder.nick.setText(userModel.nick);
        }
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_recommend, null));
    }
    
    private class RecommendViewHolder extends ListViewHolder {
        /**
         * Java runs these field initializers after super(view) returns and before the constructor
         * body, so the lookups happen once per holder.
         */
        OverImageView avatar = (OverImageView) findView(R.id.yf_user_header);
        TextView nick = (TextView) findView(R.id.yf_user_nick);
        
        public RecommendViewHolder(View view) {
            super(view);
            bindOnClick(findView(R.id.yf_user_recommend_layout));
        }
    }

}
