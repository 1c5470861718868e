/*
 * A Binder that carries a Service reference, so a client bound to that service can get the Service
 * instance back through getService.
 */
package com.dradelio.libdroid.service;

import android.app.Service;
import android.os.Binder;

public class SimpleServiceBinder extends Binder {
    
    private final Service service;
    
    public SimpleServiceBinder(Service service) {
        this.service = service;
    }
    
    public Service getService() {
        return service;
    }
}
