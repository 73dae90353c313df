package games.my.mrgs.internal.integration;

/**
 * A module's report for the integration check.
 */
public abstract class DiagnosticInfo {

    public abstract String getIntegrationResult();

    public abstract String getSettingsInfo();

    public abstract boolean hasSettings();
}
