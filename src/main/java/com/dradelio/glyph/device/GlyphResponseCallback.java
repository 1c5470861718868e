/*
 * Typed reply handler that can fan one device response out to extra handlers kept in a lazily
 * created set. onDeviceResponse is the entry point: it sorts the incoming response into an empty
 * reply, a typed reply or null, calls this handler's own method first, then the same method on
 * every added handler. Empty replies go to onEmptyResponse, which by default reports null to
 * onResponse.
 */
package com.dradelio.glyph.device;

import com.dradelio.libglyph.model.response.AbstractGlyphResponse;
import com.dradelio.libglyph.model.response.EmptyGlyphResponse;

import java.util.HashSet;

public abstract class GlyphResponseCallback<T extends AbstractGlyphResponse> {

    private static final String TAG = GlyphResponseCallback.class.getSimpleName();

    /**
     * Created on first add; null means no extra handlers. Being a HashSet, adding a handler
     * already present has no effect, and the order handlers are called in is not fixed.
     */
    private HashSet<GlyphResponseCallback<T>> composite;

    /**
     * Default maps an empty reply to onResponse(null), so subclasses that don't override it see
     * empty and missing replies alike.
     */
    protected void onEmptyResponse(final EmptyGlyphResponse response) {
        onResponse(null);
    }

    protected abstract void onResponse(final T response);

    public void add(final GlyphResponseCallback<T> callback) {
        if (composite == null) {
            composite = new HashSet<>();
        }
        composite.add(callback);
    }

    @SuppressWarnings("unused")
    public void remove(final GlyphResponseCallback<T> callback) {
        if (composite != null) {
            composite.remove(callback);
        }
    }

    public final void onDeviceResponse(final AbstractGlyphResponse response) {
        EmptyGlyphResponse emptyResponse = null;
        T realResponse = null;
        boolean valid = true;

        if (response != null) {
            if (response instanceof EmptyGlyphResponse) {
                emptyResponse = (EmptyGlyphResponse)response;
            }
            else {
                // Unchecked cast relying on erasure: any non-empty response is treated as T
                // without a runtime type check here.
                @SuppressWarnings("unchecked")
                final T localResponse = (T) response;
                realResponse = localResponse;
            }
        }

        // An empty reply goes to onEmptyResponse on this handler and then on each added handler.
        if (emptyResponse != null) {
            onEmptyResponse(emptyResponse);

            if (composite != null) {
                for (final GlyphResponseCallback<T> callback : composite) {
                    callback.onEmptyResponse(emptyResponse);
                }
            }
        }
        else {
            // A null response reaches onResponse as null.
            if ((realResponse != null) && (valid)) {
                onResponse(realResponse);
            }
            else {
                onResponse(null);
            }

            // Added handlers receive the same response, or null, after this handler has run.
            if (composite != null) {
                for (final GlyphResponseCallback<T> callback : composite) {
                    if ((realResponse != null) && (valid)) {
                        callback.onResponse(realResponse);
                    }
                    else {
                        callback.onResponse(null);
                    }
                }
            }
        }
    }

}
