/*
 * Checked exception that wraps the reflection failure raised when the token-adding HTTP context
 * cannot be installed.
 */
package org.wildfly.httpclient.common;

public class CannotReplaceWildflyHttpContextException extends Exception {

    private static final long serialVersionUID = -8871672225766618224L;

    public CannotReplaceWildflyHttpContextException(Throwable t) {
        super(t);
    }

}
