// Stand-in for Conviva 2.x SDK com.conviva.api.ConvivaException (not served by any registry).
package com.conviva.api;

public class ConvivaException extends Exception {

    public ConvivaException(String message) {
        super(message);
    }
}
