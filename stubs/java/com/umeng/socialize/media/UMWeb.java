package com.umeng.socialize.media;

/** Stand-in for Umeng's UMWeb (Umeng's SDK can't be had here): a shared web page's card. */
public class UMWeb {
    /**
     * The URL is dropped here, whereas the library's UMWeb keeps it and the card details.
     */
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
