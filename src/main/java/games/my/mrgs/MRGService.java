package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point. initWithParams loads every module that MRGSModules lists; calling it
 * again restarts the SDK with new module instances.
 */
public final class MRGService {

    private static final MRGService INSTANCE = new MRGService();
    private static Context appContext;
    private Activity currentActivity;

    private MRGService() {}

    public static MRGService getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The activity passed to initWithParams, or null when a plain context was passed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * @param context       an Activity (kept as the current one) or any context
     * @param serviceParams the SDK's settings, such as the server address
     * @param moduleParams  modules' params, for example MRGSAmazonAuthParams.init()
     * @param modulesJson   modules' JSON config, for example {"Amazon":{"enable":true}}
     */
    public void initWithParams(@NonNull Context context, @NonNull MRGServiceParams serviceParams,
                               @NonNull List<MRGSModuleParams> moduleParams, @NonNull String modulesJson) throws JSONException {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) currentActivity = (Activity) context;
        MRGSTransferManager.init(serviceParams);
        final Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> paramsMap = new HashMap<>();
        for (MRGSModuleParams params : moduleParams) paramsMap.put(params.getClass(), params);
        final Map<String, JSONObject> paramsJSON = new HashMap<>();
        final JSONObject json = new JSONObject(modulesJson);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            paramsJSON.put(key, json.optJSONObject(key));
        }
        for (MRGSModules module : MRGSModules.values()) {
            try {
                // Module classes are package-private, so their constructors are opened here.
                final Constructor<?> constructor = Class.forName(module.className).getDeclaredConstructor();
                constructor.setAccessible(true);
                final MRGSModule instance = (MRGSModule) constructor.newInstance();
                final boolean enabled = instance.init(this, serviceParams, paramsMap, paramsJSON);
                MRGSLog.d("MRGService module " + instance.getName() + " " + instance.getVersionString() + " enabled: " + enabled);
            } catch (ReflectiveOperationException e) {
                MRGSLog.error("MRGService cannot load module " + module.moduleName + ": " + e);
            }
        }
        MRGSIntegrationCheck.check();
    }
}
