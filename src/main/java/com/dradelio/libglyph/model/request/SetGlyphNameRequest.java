package com.dradelio.libglyph.model.request;

/**
 * Renames the glyph. A null name is sent as an empty one.
 */
public class SetGlyphNameRequest extends AbstractGlyphRequest {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Stored as given; a null is kept here and becomes an empty name only when sent.
        this.name = name;
    }
}
