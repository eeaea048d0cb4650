/*
 * Base type for user events whose constructors are reachable only through subclasses; Identified
 * carries a user id and a user name that must both be non-null.
 */
package app.state;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class UserEvent {
    /**
     * Being private, this constructor can be called only from classes nested in UserEvent, which
     * is how Identified's super() call reaches it.
     */
    private UserEvent() {}

    public UserEvent(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Identified extends UserEvent {
        private final String userId;
        private final String userName;

        public Identified(String userId, String userName) {
            super();
            // Both arguments pass through Intrinsics.checkNotNullParameter before any field is assigned.
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(userName, "userName");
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
