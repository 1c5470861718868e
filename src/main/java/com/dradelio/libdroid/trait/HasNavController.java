/*
 * Exposes the NavigationController held by the implementing object.
 */
package com.dradelio.libdroid.trait;

import com.dradelio.libdroid.widget.NavigationController;

public interface HasNavController {
    NavigationController getNavController();
}
