/*
 * Callback that FontListAdapter uses to pass the chosen font's asset path to its owner.
 */
package com.velnevex.emoticondiyandroid.util;

public interface IFontListAdapter {

    void setSelectedFont(String fontType);
}
