/*
 * Mutable width and height pair. Each getter or setter touches one field, and nothing checks the
 * range, so zero or negative sizes pass through.
 */
package com.torsavio.module.basecommon.event;

public class Size {

    int width, height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
