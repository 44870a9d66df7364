package cn.m15.demo.wpalbum.utils;

public class ImageUrlUtil {

    /** The thumbnail URL of an image for a display width. */
    public static String getThumb(String url, int width) {
        // Picks the smallest bucket at least as wide as the screen, capped at 1080. Width 600
        // gives url + "_720x.webp", and width 1440 gives url + "_1080x.webp".
        if (width <= 480) {
            return url + "_480x.webp";
        } else if (width <= 720) {
            return url + "_720x.webp";
        } else {
            return url + "_1080x.webp";
        }
    }
}
