/*
 * Describes requests as immutable nested subclasses with only String fields. HistoryRequest
 * carries a user id, a start date and a filter type. DetailRequest identifies one record by yard
 * code and id. CollectAction adds a collection type, an amount and a proof URL to that same yard
 * code and id pair. Each constructor rejects null arguments but performs no other validation.
 */
package app.drarerex;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class DrareRexAction {

    private DrareRexAction() {
    }

    /**
     * Subclasses reach the private constructor through this one by passing null for the marker.
     */
    public DrareRexAction(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class HistoryRequest extends DrareRexAction {

        private final String userId;
        private final String fromDate;
        private final String filterType;

        /**
         * fromDate and filterType are stored as raw strings, so their format is neither parsed nor
         * checked here; empty strings are accepted.
         */
        public HistoryRequest(String userId, String fromDate, String filterType) {
            super(null);
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(fromDate, "fromDate");
            Intrinsics.checkNotNullParameter(filterType, "filterType");
            this.userId = userId;
            this.fromDate = fromDate;
            this.filterType = filterType;
        }

        public final String getFilterType() {
            return this.filterType;
        }

        public final String getFromDate() {
            return this.fromDate;
        }

        public final String getUserId() {
            return this.userId;
        }
    }

    public static final class DetailRequest extends DrareRexAction {

        private final String yardCode;
        private final String id;

        /**
         * A record is addressed by the yardCode and id pair, the same pair that CollectAction
         * uses.
         */
        public DetailRequest(String yardCode, String id) {
            super(null);
            Intrinsics.checkNotNullParameter(yardCode, "yardCode");
            Intrinsics.checkNotNullParameter(id, "id");
            this.yardCode = yardCode;
            this.id = id;
        }

        public final String getId() {
            return this.id;
        }

        public final String getYardCode() {
            return this.yardCode;
        }
    }

    public static final class CollectAction extends DrareRexAction {

        private final String yardCode;
        private final String id;
        private final String collectionType;
        /**
         * The amount stays a String, so numeric format and range are not checked here.
         */
        private final String collectedAmount;
        /**
         * Must be non-null, although an empty string passes the check.
         */
        private final String proofUrl;

        public CollectAction(String yardCode, String id, String collectionType, String collectedAmount, String proofUrl) {
            super(null);
            Intrinsics.checkNotNullParameter(yardCode, "yardCode");
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(collectionType, "collectionType");
            Intrinsics.checkNotNullParameter(collectedAmount, "collectedAmount");
            Intrinsics.checkNotNullParameter(proofUrl, "proofUrl");
            this.yardCode = yardCode;
            this.id = id;
            this.collectionType = collectionType;
            this.collectedAmount = collectedAmount;
            this.proofUrl = proofUrl;
        }

        public final String getCollectedAmount() {
            return this.collectedAmount;
        }

        public final String getCollectionType() {
            return this.collectionType;
        }

        public final String getId() {
            return this.id;
        }

        public final String getProofUrl() {
            return this.proofUrl;
        }

        public final String getYardCode() {
            return this.yardCode;
        }
    }

}
