// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served): what a platform's share content
// carries (the setters the app fills before UMSocialService.setShareMedia).
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    protected String title;
    protected String shareContent;
    protected UMImage shareImage;
    protected String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
