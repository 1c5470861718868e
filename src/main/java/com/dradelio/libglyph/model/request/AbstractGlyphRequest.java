package com.dradelio.libglyph.model.request;

/**
 * Base class for requests made by the SDK user.
 */
public abstract class AbstractGlyphRequest {
    /**
     * Carries a value shared by every request type.
     */
    private int act;

    public int getAct() {
        return act;
    }

    public void setAct(int act) {
        this.act = act;
    }
}
