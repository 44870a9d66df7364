package cn.m15.demo.wpalbum.utils;

public class ImageUrlUtil {

    /** The thumbnail URL of an image for a display width. */
    public static String getThumb(String url, int width) {
        String returnVal;
        // Picks the smallest bucket at least as wide as the screen, capped at 1080. Width 600
        // gives url + "_720x.webp", and width 1440 gives url + "_1080x.webp".
        if (width <= 480) {
            returnVal = url + "_480x.webp";
        } else if (width <= 720) {
            returnVal = url + "_720x.webp";
        } else {
            returnVal = url + "_1080x.webp";
        }
        return returnVal;
    }
}
