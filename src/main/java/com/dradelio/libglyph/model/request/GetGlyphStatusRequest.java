/*
 * Request with no members beyond the act value it inherits.
 */
package com.dradelio.libglyph.model.request;

public class GetGlyphStatusRequest extends AbstractGlyphRequest {
}
