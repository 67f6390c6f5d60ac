/*
 * Response message carrying a single image string, built either empty or with the image already
 * set.
 */
package com.jalnovex.pointm.component.list.common.model;

public class Image extends ResMessage {
    private String image;

    public Image() {
    }

    public Image(String _image) {
        image = _image;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String _val) {
        image = _val;
    }
}
