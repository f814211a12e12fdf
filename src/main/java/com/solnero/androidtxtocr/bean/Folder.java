package com.solnero.androidtxtocr.bean;

import java.util.ArrayList;

public class Folder {

    private final String name;
    private final ArrayList<Image> images;

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
