/*
 * Serializable size data that keeps height and width as strings.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.io.Serializable;

public class MetaData implements Serializable {

    public MetaData() {
    }

    /**
     * Converts each int with String.valueOf, so MetaData(480, 640) gives height "480" and width
     * "640".
     */
    public MetaData(int h, int w) {
        height = String.valueOf(h);
        width = String.valueOf(w);
    }

    public String height;
    public String width;

}
