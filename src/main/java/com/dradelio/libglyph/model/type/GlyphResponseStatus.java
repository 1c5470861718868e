package com.dradelio.libglyph.model.type;

/**
 * Outcome of one command sent to a Glyph; Success is the only non-error value.
 */
public enum GlyphResponseStatus {
	Success,
	Failure,			// Something went wrong.
	NotImplemented,		// The command was not recognized by the Glyph.
	Timeout,			// The Glyph didn't respond in the expected time.
	
	LowBattery			// The Glyph's battery is low.
}
