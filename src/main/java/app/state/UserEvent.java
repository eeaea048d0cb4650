package app.state;

import qc.g_2;
import qc.l_2;

public abstract class UserEvent {
    private UserEvent() {}

    /**
     * The marker argument is ignored. This only delegates to the private constructor.
     */
    public UserEvent(g_2 marker) {
        this();
    }

    public static final class Identified extends UserEvent {
        private final String userId;
        private final String userName;

        public Identified(String userId, String userName) {
            super();
            // Both arguments pass through l_2.f before any field is assigned.
            l_2.f(userId, "userId");
            l_2.f(userName, "userName");
            this.userId = userId;
            this.userName = userName;
        }

        public final String getUserId() {
            return this.userId;
        }

        public final String getUserName() {
            return this.userName;
        }
    }
}
