package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSLog;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one DiagnosticInfo per class and writes them all to the SDK's log after init.
 */
public final class MRGSIntegrationCheck {

    private static final Map<Class<?>, DiagnosticInfo> infos = new LinkedHashMap<>();

    private MRGSIntegrationCheck() {}

    /**
     * The class's one instance, made on first use through its (possibly private) constructor.
     */
    public static synchronized <T extends DiagnosticInfo> T getDiagnosticInfo(Class<T> type) {
        DiagnosticInfo info = infos.get(type);
        if (info == null) {
            try {
                final Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                info = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            infos.put(type, info);
        }
        return type.cast(info);
    }

    public static synchronized void check() {
        for (DiagnosticInfo info : infos.values()) {
            MRGSLog.d(info.getIntegrationResult());
            if (info.hasSettings()) MRGSLog.d(info.getSettingsInfo());
        }
    }
}
