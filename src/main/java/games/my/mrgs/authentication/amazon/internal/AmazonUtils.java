/*
 * Helpers that decide whether Amazon login is configured and that turn an Amazon authorize result
 * into an MRGS token. Explicit module params win over the JSON config, and the JSON enables the
 * module only when its "Amazon" object has enable set to true.
 */
package games.my.mrgs.authentication.amazon.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.amazon.MRGSAmazonAuthParams;
import games.my.mrgs.authentication.internal.AuthToken;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class AmazonUtils {

    private static final String J_AMAZON = "Amazon";

    private static final String J_ENABLE = "enable";

    private AmazonUtils() {}

    @Nullable
    static MRGSAmazonAuthParams findAmazonParams(Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> params,
                                                 Map<String, JSONObject> jsonModules) {
        boolean hasParams = params.containsKey(MRGSAmazonAuthParams.class);
        // A key that is present but mapped to null returns null rather than falling back to the
        // JSON.
        return  hasParams ?
                (MRGSAmazonAuthParams) params.get(MRGSAmazonAuthParams.class) :
                parseAmazonAuth(jsonModules.get(J_AMAZON));
    }

    @Nullable
    static MRGSAmazonAuthParams parseAmazonAuth(@Nullable JSONObject jsonObject) {
        return jsonObject != null &&
                jsonObject.optBoolean(J_ENABLE, false) ?
                MRGSAmazonAuthParams.init() :
                null;
    }

    public static MRGSAccessToken tokenFrom(@NonNull final AuthorizeResult result) {
        // The expiry is not taken from the result; one hour is added instead, so a timeUnix of
        // 1000 gives 4600.
        final long expirationDate = MRGS.timeUnix() + TimeUnit.HOURS.toSeconds(1);
        return AuthToken.builder("amazon")
                .withAccessToken(result.getAccessToken())
                .withExpirationDate(expirationDate)
                .build();
    }
}
