/*
 * Response type with no fields or behaviour of its own.
 */
package com.dradelio.libdroid.network;

public class NullResponse implements Response
{
	// ===========================================================
	// = Constructors
	// ===========================================================

	public NullResponse()
	{
	}
}
