/*
 * Holds one image's file path, which ImageAdapter loads with Glide and matches against.
 */
package com.solnero.androidtxtocr.bean;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
