/*
 * Declares a single accessor returning the object's title string.
 */
package com.dradelio.libdroid.trait;

public interface HasTitle {

    String getTitle();

}
