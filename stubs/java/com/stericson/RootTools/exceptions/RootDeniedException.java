/* Stand-in for RootTools' RootDeniedException (not served): thrown when su refuses root. */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
