package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A part of the SDK that MRGService loads by its class name at init.
 */
public interface MRGSModule {

    /**
     * @return true when the module is enabled
     */
    boolean init(@NonNull MRGService service,
                 @NonNull MRGServiceParams serviceParams,
                 @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsMap,
                 @NonNull Map<String, JSONObject> paramsJSON);

    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();
}
