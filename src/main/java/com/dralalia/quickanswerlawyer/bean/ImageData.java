/*
 * Describes one image: id, source and compressed URIs, file name, an int type, and pixel size.
 * getScale turns the size into an aspect ratio.
 */
package com.dralalia.quickanswerlawyer.bean;

public class ImageData {
    private String id;
    private String uri;
    private String compressUri;
    private String fileName;
    private int type;
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCompressUri(String compressUri) {
        this.compressUri = compressUri;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** width / height, 1 when a size is unknown */
    public float getScale() {
        // Example: 800 by 600 gives about 1.333. The float cast keeps 600 by 800 from dropping to
        // 0 through integer division. Checking both sides first avoids dividing by zero.
        return width > 0 && height > 0 ? width / (float) height : 1f;
    }
}
