// Stand-in for the ActionCable client library (not served): the failure given to FailedCallback.
package com.hosopy.actioncable;

public class ActionCableException extends Exception {
    public ActionCableException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
