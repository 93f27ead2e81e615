/*
 * Holds one process-wide session id, created lazily; newSessionId replaces it with a random
 * upper-case UUID and returns it.
 */
package app.env;

import java.util.Locale;
import java.util.UUID;

public final class SessionId {
    private String sessionId;
    private static SessionId instance = null;

    private SessionId() {
    }

    public static SessionId getInstance() {
        if (instance == null) {
            instance = new SessionId();
        }
        return instance;
    }

    public final String newSessionId() {
        this.sessionId = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        return this.sessionId;
    }
}
