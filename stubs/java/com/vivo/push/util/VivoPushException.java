// Stand-in for vivo's VivoPushException: push could not be initialised.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
