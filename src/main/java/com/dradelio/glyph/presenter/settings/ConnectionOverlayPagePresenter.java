/*
 * Declares an empty presenter class with no members or behavior.
 */
package com.dradelio.glyph.presenter.settings;

public class ConnectionOverlayPagePresenter {
}
