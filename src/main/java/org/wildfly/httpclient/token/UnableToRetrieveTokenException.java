/*
 * Checked exception signalling that a token could not be obtained, built from either a cause or a
 * message.
 */
package org.wildfly.httpclient.token;

public class UnableToRetrieveTokenException extends Exception {

    private static final long serialVersionUID = 1116962575140471307L;

    public UnableToRetrieveTokenException(Throwable t) {
        super(t);
    }

    public UnableToRetrieveTokenException(String message) {
        super(message);
    }

}
