package cloudgaming.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the cloud-gaming host program (the daemon that runs the game in the cloud and serves
 * its rewarded videos). It answers the Facebook gaming SDK's DAEMON_REQUEST broadcasts with
 * DAEMON_RESPONSE broadcasts: a placement it has an ad for loads, a loaded placement shows once,
 * anything else is refused with an error.
 */
public class CloudGamingHost extends BroadcastReceiver {
    private final Set<String> mOffered;
    private final Set<String> mLoaded = new HashSet<>();

    private CloudGamingHost(String[] placements) {
        mOffered = new HashSet<>(Arrays.asList(placements));
    }

    /**
     * Starts the host for the game in context with ads for the given placements, and tells the
     * game's SDK where the host is, as the host's launch of the game does.
     */
    public static CloudGamingHost start(Context context, String... placements) {
        context.getSharedPreferences("com.facebook.gamingservices.cloudgaming:preferences", Context.MODE_PRIVATE)
                .edit().putString("daemonPackageName", context.getPackageName()).commit();
        CloudGamingHost host = new CloudGamingHost(placements);
        context.registerReceiver(host, new IntentFilter("com.facebook.gamingservices.DAEMON_REQUEST"));
        return host;
    }

    @Override
    public void onReceive(Context context, Intent request) {
        String type = request.getStringExtra("type");
        String placement = request.getStringExtra("placementID");
        JSONObject reply = new JSONObject();
        try {
            reply.put("requestID", request.getStringExtra("requestID"));
            if ("loadRewardedVideo".equals(type) && mOffered.contains(placement)) {
                mLoaded.add(placement);
                reply.put("success", new JSONObject().put("placementID", placement));
            } else if ("showRewardedVideo".equals(type) && mLoaded.remove(placement)) {
                reply.put("success", new JSONObject().put("placementID", placement).put("rewarded", true));
            } else {
                reply.put("error", new JSONObject().put("code", 404).put("type", "NO_FILL")
                        .put("message", type + " refused: no ad for placement " + placement));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent("com.facebook.gamingservices.DAEMON_RESPONSE").putExtra("returnPayload", reply.toString()));
    }
}
