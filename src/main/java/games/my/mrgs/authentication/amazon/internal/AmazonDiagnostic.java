/*
 * Collects Amazon login diagnostics. setParams records the configured parameters, which are null
 * when the module is off, and initialized marks that the real implementation finished
 * construction; the getters turn that state into text for the integration check.
 */
package games.my.mrgs.authentication.amazon.internal;

import games.my.mrgs.authentication.amazon.MRGSAmazonAuthParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

final class AmazonDiagnostic extends DiagnosticInfo {
    private static final String TAG = "MRGSAuthenticationAmazon";
    private MRGSAmazonAuthParams amazonParams;
    private boolean isAmazonInitialized;

    private AmazonDiagnostic() {}

    public void setParams(MRGSAmazonAuthParams params) {
        amazonParams = params;
    }

    public void initialized() {
        isAmazonInitialized = true;
    }

    @Override
    public String getIntegrationResult() {
        // With params set but not yet initialized, this yields "MRGSAuthenticationAmazon{", then
        // tab-indented "isEnabled: true" and "isInitialized: false" lines, then "}".
        return new StringBuilder()
                .append(TAG)
                .append("{\n")
                .append('\t')
                .append("isEnabled: ").append(amazonParams != null)
                .append('\n')
                .append('\t')
                .append("isInitialized: ").append(isAmazonInitialized)
                .append('\n')
                .append("}")
                .toString();
    }

    @Override
    public String getSettingsInfo() {
        final MRGSAmazonAuthParams params = amazonParams;
        return params != null ?
                params.toString() :
                TAG + "{ empty }";
    }

    @Override
    public boolean hasSettings() {
        // Always true, so settings text is requested even when no params were set and
        // getSettingsInfo returns the "{ empty }" form.
        return true;
    }
}
