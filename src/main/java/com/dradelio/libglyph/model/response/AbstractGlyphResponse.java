package com.dradelio.libglyph.model.response;

import com.dradelio.libglyph.model.type.GlyphResponseStatus;

/**
 * Base class for responses received from glyph. The status stays null until it is set.
 */
public abstract class AbstractGlyphResponse {
    /**
     * The act of the request this response answers.
     */
    private int act;
    private GlyphResponseStatus status;
    /**
     * Null unless setMessage was called.
     */
    private String message;

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        // Defaults to 0 until set.
        this.act = act;
    }

    public GlyphResponseStatus getStatus() {
        return status;
    }

    public void setStatus(GlyphResponseStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
