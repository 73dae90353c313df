/* Stand-in for Login with Amazon (a sign-in service that cannot be had here): an error it answers with. */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public enum Type {
        NOT_SIGNED_IN(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final Type type;

    public AuthError(String message, Type type) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AuthError{" + type + ", " + getMessage() + "}";
    }
}
