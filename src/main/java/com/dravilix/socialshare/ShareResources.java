package com.dravilix.socialshare;

/**
 * The resources of the share library, by the names its screens use.
 */
public class ShareResources {

    public static final class layout {
        public static final int yf_ss_act_sharesimply = R.layout.yf_ss_act_sharesimply;
    }

    public static final class string {
        public static final int yf_ss_share_copylink_result = R.string.yf_ss_share_copylink_result;
        public static final int yf_ss_share_result_success = R.string.yf_ss_share_result_success;
        public static final int yf_ss_share_result_fail = R.string.yf_ss_share_result_fail;
    }
}
