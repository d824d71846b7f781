// Stand-in for the app's HTTP server: its login sessions (the ETEAMSID tokens) and the one-time
// tokens of a team switch, kept in memory.
package standin.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions by token. A login opens one; a logout closes it; a team switch opens one for the
 * target employee after the passport check granted a change token.
 */
public final class Sessions {

    /** How long a change token of a team switch stays valid. */
    private static final long CHANGE_TOKEN_MILLIS = 5 * 60 * 1000L;

    /** A signed-in account in one team. */
    public static final class Session {
        public final String token;
        public final String username;
        public final String cid;
        public final String employeeId;
        public final long createdAt;
        private String imToken;

        Session(String token, String username, String cid, String employeeId) {
            this.token = token;
            this.username = username;
            this.cid = cid;
            this.employeeId = employeeId;
            this.createdAt = System.currentTimeMillis();
        }
    }

    /** A granted team switch: which session may switch to which employee, until when. */
    static final class ChangeGrant {
        final String fromToken;
        final String employeeId;
        final long expiresAt;

        ChangeGrant(String fromToken, String employeeId, long expiresAt) {
            this.fromToken = fromToken;
            this.employeeId = employeeId;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, ChangeGrant> changeGrants = new ConcurrentHashMap<>();

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public Session open(String username, String cid, String employeeId) {
        Session session = new Session(newToken(), username, cid, employeeId);
        sessions.put(session.token, session);
        return session;
    }

    /** @return the open session of that token, null when there is none */
    public Session get(String token) {
        return token == null || token.isEmpty() ? null : sessions.get(token);
    }

    /** @return whether the token named an open session (now closed) */
    public boolean close(String token) {
        if (token == null) {
            return false;
        }
        for (Map.Entry<String, ChangeGrant> entry : changeGrants.entrySet()) {
            if (entry.getValue().fromToken.equals(token)) {
                changeGrants.remove(entry.getKey());
            }
        }
        return sessions.remove(token) != null;
    }

    public int openCount() {
        return sessions.size();
    }

    /** The IM token of the session, made on first use. */
    public synchronized String imToken(Session session) {
        if (session.imToken == null) {
            session.imToken = "im" + newToken();
        }
        return session.imToken;
    }

    /** Grants the session a switch to the employee; returns the change token. */
    String grantChange(Session session, String employeeId) {
        String changeToken = newToken();
        changeGrants.put(changeToken, new ChangeGrant(session.token, employeeId,
                System.currentTimeMillis() + CHANGE_TOKEN_MILLIS));
        return changeToken;
    }

    /** Takes (uses up) a change token; null when it is unknown or expired. */
    ChangeGrant takeChange(String changeToken) {
        ChangeGrant grant = changeToken == null ? null : changeGrants.remove(changeToken);
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return grant;
    }
}
