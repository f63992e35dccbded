// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): share content for QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
