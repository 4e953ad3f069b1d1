/*
 * Gives the process one eagerly created holder whose random UUID string serves as the session id
 * for its whole lifetime.
 */
package unnamed;

import java.util.UUID;

/** Holds the id of this process's session. */
public final class SessionStore {
    private static final SessionStore INSTANCE = new SessionStore();
    private final String sessionId = UUID.randomUUID().toString();

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
