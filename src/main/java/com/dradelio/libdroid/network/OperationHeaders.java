/*
 * Header name-to-value map, returned by operations as their extra request headers.
 */
package com.dradelio.libdroid.network;

import java.util.HashMap;

public class OperationHeaders extends HashMap<String, String>
{
}
