/*
 * Declares one no-argument method, translate, that returns a String.
 */
package com.dradelio.libdroid.trait;

public interface HasTranslation {

    String translate();

}
