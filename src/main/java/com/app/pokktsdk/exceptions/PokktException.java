/*
 * Checked exception for failures in the SDK's own work, carrying only a message.
 */
package com.app.pokktsdk.exceptions;

/**
 * A failure of the SDK's own work, such as a creative file that is not there.
 */
public class PokktException extends Exception {

    public PokktException(String message) {
        super(message);
    }
}
