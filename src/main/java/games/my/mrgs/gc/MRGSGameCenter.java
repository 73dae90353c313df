package games.my.mrgs.gc;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.gc.data.GCCampaignsProvider;
import games.my.mrgs.gc.requests.GCCheckCampaigns;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * The campaigns module. Its init creates the campaigns provider, which the game gets from
 * getCampaignsProvider, and joins it to the server's campaigns replies.
 */
public final class MRGSGameCenter implements MRGSModule {

    private static volatile GCCampaignsProvider provider;

    MRGSGameCenter() {}

    /**
     * The provider made by the last SDK init, or null before it.
     */
    public static GCCampaignsProvider getCampaignsProvider() {
        return provider;
    }

    @Override
    public boolean init(@NonNull MRGService service,
                        @NonNull MRGServiceParams serviceParams,
                        @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsMap,
                        @NonNull Map<String, JSONObject> paramsJSON) {
        final GCCredentials credentials = new GCCredentials(MRGService.getAppContext());
        credentials.restore();
        final GCCampaignsProvider campaigns = new GCCampaignsProvider(
                new GCStorageManager(MRGService.getAppContext()), credentials, serviceParams.isTestMode());
        MRGSTransferManager.setHandler(GCCheckCampaigns.ACTION, (reply, error) -> {
            if (error == null) campaigns.proceedData(reply);
            else campaigns.dataLoadingError();
        });
        provider = campaigns;
        return true;
    }

    @Override
    public String getName() {
        return MRGSModules.GAME_CENTER.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.15.1";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11402);
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }
}
