/*
 * Builds the map sent as the campaigns request. The constructor stores the action under
 * MRGSTransferManager.ACTION, which is the key the transfer manager reads to choose the URL path
 * and the reply handler. Each Builder setter puts one field and returns the builder, so calls
 * chain. Calling a setter twice overwrites the earlier value. build hands out the builder's own
 * instance, not a copy, so builder calls made after build still change that request.
 */
package games.my.mrgs.gc.requests;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * The campaigns request: the player's identity and, in test mode, the test settings.
 */
@Deprecated
public final class GCCheckCampaigns extends MRGSMap {

    public static final String ACTION = "campaigns";

    private GCCheckCampaigns() {
        // Without this entry MRGSTransferManager could not route the request, because it reads the
        // action key both for the URL path and for the handler lookup.
        put(MRGSTransferManager.ACTION, ACTION);
    }

    public static final class Builder {
        /**
         * Each builder owns exactly one request, made eagerly, and build always returns that same
         * object.
         */
        private final GCCheckCampaigns request = new GCCheckCampaigns();

        public Builder setID(String gcId) {
            request.put("gc_id", gcId);
            return this;
        }

        public Builder ignoreUser(boolean ignore) {
            request.put("ignore_user", ignore);
            return this;
        }

        public Builder testMode(boolean testMode) {
            request.put("test", testMode);
            return this;
        }

        public Builder setSocial(String social) {
            request.put("social", social);
            return this;
        }

        public Builder setUserId(String userId) {
            request.put("user_id", userId);
            return this;
        }

        public Builder setToken(String token) {
            request.put("token", token);
            return this;
        }

        /**
         * Asks the server for fresh data rather than a cached answer.
         */
        public Builder sendNow(boolean now) {
            request.put("send_now", now);
            return this;
        }

        public GCCheckCampaigns build() {
            return request;
        }
    }
}
