package com.example.remotegallery;

/**
 * One entry of the remote gallery list: the full image, its thumbnail and the album (type) it
 * belongs to.
 */
public class RemoteImage {
    private String url;
    private String thumbnail;
    private String imageType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
}
