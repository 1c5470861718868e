package com.dradelio.glyph.model.response;

import com.dradelio.libdroid.network.Response;

/**
 * Base of the API server's JSON answers, {"status": "Ok"} or {"status": "Failed", "error": "..."};
 * ResponseParser fills the fields with Gson.
 */
public abstract class AbstractServerResponse implements Response {

    public enum ResponseStatus {
        Ok,
        Failed
    }

    private ResponseStatus status;
    private String error;

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    /**
     * True when the server answered Ok and the payload passes the subclass's validation.
     */
    public boolean isOk() {
        // A status that was never filled counts as not Ok. validate runs only when the status is
        // Ok.
        return status == ResponseStatus.Ok && validate();
    }

    public String getError() {
        return error;
    }

    protected abstract boolean validate();
}
