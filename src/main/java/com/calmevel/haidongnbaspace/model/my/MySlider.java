/*
 * A list item of the slider type that carries its height.
 */
package com.calmevel.haidongnbaspace.model.my;

public class MySlider extends MyBaseItem {


    public int height;


    public MySlider(int height) {
        this.type = TYPE_SLIDER;
        this.height = height;
    }

}
