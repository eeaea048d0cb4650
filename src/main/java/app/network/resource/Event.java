package app.network.resource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class will help us to notify the user only the first
 * time if we return it the same data twice
 *
 * @param <T> Data we would like to present to the use.
 */
public final class Event<T> {

    @NotNull
    public static final EventCompanion Companion = new EventCompanion(null);

    private T content;
    private boolean hasBeenHandled;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns content on the first call only and null on every later call. Null content therefore
     * looks the same as already handled.
     */
    @Nullable
    public final T getContentIfNotHandled() {
        if (this.hasBeenHandled) {
            return null;
        }
        this.hasBeenHandled = true;
        return this.content;
    }

    @NotNull
    public String toString() {
        return "Event(content=" + this.content + ",hasBeenHandled=" + this.hasBeenHandled + ")";
    }

    public static final class EventCompanion {

        private EventCompanion() {
        }

        public EventCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Null content gives no Event, so observers see no event at all.
         */
        public final <T> Event<T> createOrNull(T content) {
            return content != null ? new Event<>(content) : null;
        }

        public final Event<String> createStringOrNull(String content) {
            return content != null ? new Event<>(content) : null;
        }

    }
}
