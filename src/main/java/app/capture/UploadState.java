/*
 * Models the stages of an upload as nested subclasses. Idle and Cancelled carry no data, Upload
 * carries the file together with the base URL and API key needed to send it, and Success and Retry
 * each carry an AlprItem. Every carried field is final and is checked for null in its constructor.
 */
package app.capture;

import java.io.File;

import app.zentevia.model.AlprItem;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class UploadState {

    private UploadState() {
    }

    /**
     * Nested subclasses pass null for the marker parameter to reach the private no-argument
     * constructor; the marker value itself is never used.
     */
    public UploadState(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class Idle extends UploadState {

        public Idle() {
            super(null);
        }

    }

    /**
     * All three values are required non-null, but empty strings are not rejected here.
     */
    public static final class Upload extends UploadState {

        private final File file;
        private final String baseUrl;
        private final String apiKey;

        public Upload(File file, String baseUrl, String apiKey) {
            super(null);
            Intrinsics.checkNotNullParameter(file, "file");
            Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
            Intrinsics.checkNotNullParameter(apiKey, "apiKey");
            this.file = file;
            this.baseUrl = baseUrl;
            this.apiKey = apiKey;
        }

        public final String getApiKey() {
            return this.apiKey;
        }

        public final String getBaseUrl() {
            return this.baseUrl;
        }

        public final File getFile() {
            return this.file;
        }
    }

    public static final class Success extends UploadState {

        private final AlprItem lpr;

        public Success(AlprItem lpr) {
            super(null);
            Intrinsics.checkNotNullParameter(lpr, "lpr");
            this.lpr = lpr;
        }

        public final AlprItem getLpr() {
            return this.lpr;
        }

    }

    /**
     * Has the same shape as Success; only the subclass type separates an item to resend from a
     * finished one.
     */
    public static final class Retry extends UploadState {

        private final AlprItem lpr;

        public Retry(AlprItem lpr) {
            super(null);
            Intrinsics.checkNotNullParameter(lpr, "lpr");
            this.lpr = lpr;
        }

        public final AlprItem getLpr() {
            return this.lpr;
        }

    }

    public static final class Cancelled extends UploadState {

        public Cancelled() {
            super(null);
        }

    }

}
