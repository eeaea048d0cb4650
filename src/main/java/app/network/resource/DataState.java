/*
 * Immutable view state made of an optional one-shot message, a loading flag and optional one-shot
 * data. Message and data are wrapped in Event so an observer consumes each only once. The
 * companion builds the three usual states: success, error and loading, and equality, hashCode and
 * toString cover all three fields.
 */
package app.network.resource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View state holding a one-time message, a loading flag and one-time data while data is fetched.
 *
 * @param <T> Data type that we are fetching.
 */
public final class DataState<T> {

    @NotNull
    public static final DataStateCompanion Companion = new DataStateCompanion(null);

    private Event<T> data;

    private boolean loading; //default to 'false'

    private Event<String> message;

    public DataState(Event<String> message, boolean loading, Event<T> data) {
        this.message = message;
        this.loading = loading;
        this.data = data;
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public DataState(Event message, boolean loading, Event data, int mask, DefaultConstructorMarker marker) {
        // With mask 7 (bits 1, 2 and 4 all set) every argument is replaced, giving a null message,
        // loading false and null data, which is what the no-argument constructor uses.
        this((mask & 1) != 0 ? null : message, (mask & 2) != 0 ? false : loading, (mask & 4) != 0 ? null : data);
    }

    public final Event<T> getData() {
        return this.data;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final Event<String> getMessage() {
        return this.message;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DataState)) {
            return false;
        } else {
            DataState that = (DataState) other;
            // Event does not override equals, so two states are equal only if they hold the same
            // Event instances or both hold null.
            if (!Intrinsics.areEqual(this.message, that.message)) {
                return false;
            } else if (this.loading != that.loading) {
                return false;
            } else if (!Intrinsics.areEqual(this.data, that.data)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses a 31-multiplier hash; for example a null message, loading true and null data gives
     * (0*31+1)*31+0 = 31.
     */
    public int hashCode() {
        int messageHash = this.message == null ? 0 : this.message.hashCode();
        int result = messageHash * 31;
        byte loadingHash = (byte) (this.loading ? 1 : 0);
        int withLoading = result + loadingHash;
        result = withLoading * 31;
        int dataHash = this.data != null ? this.data.hashCode() : 0;
        return result + dataHash;
    }

    @NotNull
    public String toString() {
        return "DataState(message=" + this.message + ",loading=" + this.loading + ",data=" + this.data + ")";
    }

    public DataState() {
        this((Event) null, false, (Event) null, 7, (DefaultConstructorMarker) null);
    }

    public static final class DataStateCompanion {

        private DataStateCompanion() {
        }

        public DataStateCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final <T> DataState<T> success(String message, T data) {
            // A null message or null data yields a null Event for that field, so observers receive
            // nothing for it.
            return new DataState(Event.Companion.createStringOrNull(message),
                    false,
                    Event.Companion.createOrNull(data));
        }

        @NotNull
        public final <T> DataState<T> error(@NotNull String message) {
            // Error states carry only the message, with loading off and no data.
            return new DataState<>(new Event<>(message), false, null);
        }

        public final <T> DataState<T> loading(boolean isLoading) {
            // Loading states carry neither a message nor data.
            return new DataState<>(null, isLoading, null);
        }

    }
}
