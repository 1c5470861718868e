/*
 * A server response that accepts any content as valid.
 */
package com.dradelio.glyph.model.response;

public class EmptyResponse extends AbstractServerResponse {

    @Override
    protected boolean validate() {
        return true;
    }
}
