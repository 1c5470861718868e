/*
 * Response declaring nothing beyond what its superclass holds.
 */
package com.dradelio.libglyph.model.response;

public class SetIpdResponse extends AbstractGlyphResponse {
}
