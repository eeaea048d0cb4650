/*
 * Detects unresolved-host failures by searching an error message's text.
 */
package app.network.resource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

public final class NetworkErrors {

    @NotNull
    public static final NetworkErrorsCompanion Companion = new NetworkErrorsCompanion(null);

    public static final class NetworkErrorsCompanion {

        private NetworkErrorsCompanion() {
        }

        public NetworkErrorsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isUnresolvedHostError(@NotNull String msg) {
            // The match is case-sensitive, since ignoreCase is passed as false.
            return StringsKt.contains(msg, "Unable to resolve host", false);
        }

    }
}
