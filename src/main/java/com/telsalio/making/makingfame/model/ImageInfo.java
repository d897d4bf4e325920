/*
 * Pixel bounds of one picture as ImageUtils.getImageSize fills them; a 300 by 200 picture gives
 * size 300, width 300 and height 200.
 */
package com.telsalio.making.makingfame.model;

public class ImageInfo {
    /**
     * The longer side in pixels.
     */
    public int size;
    public int width;
    public int height;

    public ImageInfo(int size, int width, int height) {
        this.size = size;
        this.width = width;
        this.height = height;
    }
}
