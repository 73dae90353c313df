package games.my.mrgs.authentication.amazon.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.authentication.amazon.MRGSAmazon;
import games.my.mrgs.authentication.amazon.MRGSAmazonAuthParams;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

final class MRGSAuthenticationAmazonModule implements MRGSModule {

    /**
     * Key handed to AmazonImpl for its token storage.
     */
    private final String encryptString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

    /**
     * This method creates the Amazon instance during SDK initialization.
     * @param service current instance of MRGService
     * @param serviceParams the current instance of MRGServiceParams
     * @param paramsMap the current instance of Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> with modules parameters
     * @param paramsJSON the current instance of Map<String, JSONObject> with modules JSONs
     * @return true if the module parameters are found, false if not
     */
    @Override
    public boolean init(@NonNull final MRGService service,
                        @NonNull final MRGServiceParams serviceParams,
                        @NonNull final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsMap,
                        @NonNull final Map<String, JSONObject> paramsJSON) {
        final MRGSAmazonAuthParams params = AmazonUtils.findAmazonParams(paramsMap, paramsJSON);
        // Params, possibly null, reach the diagnostic before the early return, so a disabled
        // module is still reported.
        MRGSIntegrationCheck
                .getDiagnosticInfo(AmazonDiagnostic.class)
                .setParams(params);
        // No params means Amazon stays disabled and the wrapper keeps its AmazonFake.
        if (params == null) return false;
        final AmazonImpl amazon = AmazonImpl.newInstance(encryptString);
        // Assumes MRGSAmazon.getInstance() returns an AmazonWrapper. Any other type throws
        // ClassCastException here.
        AmazonWrapper amazonWrapper = (AmazonWrapper) MRGSAmazon.getInstance();
        amazonWrapper.setBase(amazon);
        return true;
    }

    @Override
    public String getName() {
        return MRGSModules.AUTHENTICATION_AMAZON.moduleName;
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
        // For example, "6.15.1:11402".
        return getVersion() + ":" + getBuild();
    }
}
