/*
 * Application modes whose display names come from string resources, read through the shared
 * application context.
 */
package com.dradelio.glyph.model.type;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.trait.HasTranslation;

public enum ApplicationMode implements HasTranslation {

    Consumer,
    Diagnostic;

    @Override
    public String translate() {
        // This stays empty only for a constant with no case below, and both current constants have
        // one.
        String result = "";

        switch (this) {
            case Consumer:
                result = AppContextHolder.getAppContext().getString(R.string.applicationMode_consumer);
                break;
            case Diagnostic:
                result = AppContextHolder.getAppContext().getString(R.string.applicationMode_diagnostic);
                break;
        }

        return result;
    }
}
