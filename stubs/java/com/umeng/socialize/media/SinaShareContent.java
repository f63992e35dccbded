// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): share content for Sina,
// whose image is set with setShareMedia and whose link may be given as the app web site.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public void setShareMedia(UMImage image) {
        setShareImage(image);
    }

    public void setAppWebSite(String url) {
        setTargetUrl(url);
    }
}
