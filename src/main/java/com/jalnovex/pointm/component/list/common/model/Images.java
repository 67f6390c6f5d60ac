/*
 * Response message wrapping a list of Image entries; the list is held exactly as given and is null
 * until set.
 */
package com.jalnovex.pointm.component.list.common.model;

import java.util.List;

public class Images extends ResMessage {
    private List<Image> images;

    public void setImages(List<Image> _val) {
        images = _val;
    }
    public List<Image> getImages() {
        return images;
    }
}
