package games.my.mrgs;

import android.os.Bundle;

import games.my.mrgs.internal.MRGSTransferManager;

/**
 * Tells the SDK's server about sign-ins.
 */
public final class MRGSSocial {

    private MRGSSocial() {}

    public static void onLogin(String socialId) {
        final MRGSMap request = new MRGSMap();
        request.put(MRGSTransferManager.ACTION, "login");
        request.put("social", socialId);
        MRGSTransferManager.addToSendingBuffer(request);
    }

    public static void setUserInfo(Bundle info) {
        final MRGSMap request = new MRGSMap();
        for (String key : info.keySet()) request.put(key, info.get(key));
        request.put(MRGSTransferManager.ACTION, "userInfo");
        MRGSTransferManager.addToSendingBuffer(request);
    }
}
