package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The SDK's settings: the address of the SDK's server and the test mode.
 */
public final class MRGServiceParams {

    private final String serverUrl;
    private final boolean testMode;

    public MRGServiceParams(@NonNull String serverUrl, boolean testMode) {
        this.serverUrl = serverUrl;
        this.testMode = testMode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
