package com.dravilix.socialshare;

import java.io.Serializable;

/**
 * What is shared: handed to the share screens as a Serializable intent extra.
 */
public class ShareContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    public String imageUrl;
    public String targetUrl;

    @Override
    public String toString() {
        return "title: " + title + " content: " + content + " imageUrl: " + imageUrl + " targetUrl: " + targetUrl;
    }
}
