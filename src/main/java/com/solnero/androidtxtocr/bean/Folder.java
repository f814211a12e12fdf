/*
 * Holds a list of images; the list given is kept and returned as the same object, not copied.
 */
package com.solnero.androidtxtocr.bean;

import java.util.ArrayList;

public class Folder {

    private final ArrayList<Image> images;

    public Folder(ArrayList<Image> images) {
        this.images = images;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
