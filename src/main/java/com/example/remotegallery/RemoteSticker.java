package com.example.remotegallery;

/**
 * One entry of the remote sticker list: the sticker image and the group (type) it belongs to.
 */
public class RemoteSticker {
    private String url;
    private String imageType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
