/*
 * Empty interface declaring no members, so implementing it requires no methods.
 */
package com.dradelio.libdroid.network;

public interface Response {

}
