// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
