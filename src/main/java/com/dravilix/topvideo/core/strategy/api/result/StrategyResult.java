/*
 * Holds the strategy settings decoded from the encrypted strategy response, including nested tip,
 * activity and share objects. Each int field keeps the starting value given here until the parser
 * sets it, while my_activity, my_wallet, the nested objects and share_list start as null.
 */
package com.dravilix.topvideo.core.strategy.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class StrategyResult implements BaseJsonData {
    public int playtype = 1;// (0/1) 默认全景
    public int lixianbtn = 1;// (0/1) 默认显示
    public int mianliuliang = 1;// (0/1) 默认显示
    public int subject_destory_time = 0;// 主题自动销毁时间 默认不自动销毁
    public int bh = 0; // 背景色 默认黑色背景
    public String my_activity = null; // 默认tab选中状态
    public int record_video_type = 0; // 自动发布或转码上传 默认转码
    public int record_type = 0; // 拍摄声音限制 默认全部
    public int upload_retry_times = 0; // 上传视频重试次数
    public UserNewTip my_atips; // 我追踪的上新提示
    public UserNewTip my_wallet_tips; // 我的钱包上新提示
    public String my_wallet; // 我的钱包标题
    public ActivityInfo activity; // 活动配置
    public ShareEvent share; // 分享活动
    /**
     * Has no default, so any code reading it must handle null when the response did not include
     * it.
     */
    public List<String> share_list;

    /**
     * Nested objects print through their own toString, so one log line shows the whole settings
     * tree.
     */
    @Override
    public String toString() {
        return "StrategyResult{" +
                "playtype=" + playtype +
                ", lixianbtn=" + lixianbtn +
                ", mianliuliang=" + mianliuliang +
                ", subject_destory_time=" + subject_destory_time +
                ", bh=" + bh +
                ", my_activity='" + my_activity + '\'' +
                ", record_video_type=" + record_video_type +
                ", record_type=" + record_type +
                ", upload_retry_times=" + upload_retry_times +
                ", my_atips=" + my_atips +
                ", my_wallet_tips=" + my_wallet_tips +
                ", my_wallet='" + my_wallet + '\'' +
                ", activity=" + activity +
                ", share=" + share +
                ", share_list=" + share_list +
                '}';
    }
}
