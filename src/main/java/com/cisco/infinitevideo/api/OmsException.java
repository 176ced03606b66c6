/*
 * IOException raised for failed back-end HTTP requests, carrying a readable message.
 */
package com.cisco.infinitevideo.api;

import java.io.IOException;

public class OmsException extends IOException {

    public OmsException( String msg )
    {
        super(msg);
    }
}
