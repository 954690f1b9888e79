/*
 * Callback interface that receives a selected color as an int.
 */
package com.velnevex.emoticondiyandroid.util;

public interface IColorGridAdapter {

    void setSelectedColor(int color);
}
