/*
 * Loads a Facebook rewarded video for a placement, shows it once loading succeeds, and reports
 * each outcome through an IFacebookAdWrapperCallback. Init must run first because both SDK calls
 * use the static context it stores. Every failure path calls AdError with a descriptive message
 * and the errorType "Error". The successful path calls AdLoaded and then AdCompleted.
 */
package games.my.heart.facebookads;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppAdLibrary;

/*
Wrapper Java class for InAppAdLibrary from Facebook SDK for Android
*/

public class FacebookAdWrapper {
    private static Context mContext;

    public static void Init(Context context) {
        mContext = context;
    }

    public static void ShowAd(String placementID, IFacebookAdWrapperCallback callback) {
        try {
            Log.d("FacebookAdWrapper", "ShowAd");
            // Exceptions thrown synchronously by the load call are caught by the outer handler and
            // reported with a "Load error:" prefix.
            InAppAdLibrary.loadRewardedVideo(mContext, placementID, new DaemonRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (response == null) {
                        callback.AdError("Load error: response is NULL", AdErrorType.Error.name());
                    } else if (response.getError() != null) {
                        FacebookRequestError error = response.getError();
                        callback.AdError(
                                "Load error: status_code=" + error.getRequestStatusCode()
                                        + ", error_code=" + error.getErrorCode()
                                        + ", sub_code=" + error.getSubErrorCode()
                                        + ", error_type=" + error.getErrorType()
                                        + ", error_msg=" + error.getErrorMessage(),
                                AdErrorType.Error.name());
                    } else if (response.getJSONObject() != null) {
                        try {
                            // AdLoaded is reported before the show request, so a show failure can
                            // follow an AdLoaded call.
                            callback.AdLoaded();

                            // The show step reuses the same placement and applies the same null,
                            // error and missing-body checks as the load step, with "Show"
                            // messages.
                            InAppAdLibrary.showRewardedVideo(mContext, placementID, new DaemonRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse showResponse) {
                                    if (showResponse == null) {
                                        callback.AdError("Show error: response is NULL", AdErrorType.Error.name());
                                    } else if (showResponse.getError() != null) {
                                        FacebookRequestError showError = showResponse.getError();
                                        callback.AdError(
                                                "Show error: status_code=" + showError.getRequestStatusCode()
                                                        + ", error_code=" + showError.getErrorCode()
                                                        + ", sub_code=" + showError.getSubErrorCode()
                                                        + ", error_type=" + showError.getErrorType()
                                                        + ", error_msg=" + showError.getErrorMessage(),
                                                AdErrorType.Error.name());
                                    } else if (showResponse.getJSONObject() != null) {
                                        callback.AdCompleted();
                                    } else {
                                        callback.AdError("Show unknown error: no response obj", AdErrorType.Error.name());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception thrown by AdLoaded is caught here too, so it is
                            // reported as a "Show error:".
                            callback.AdError("Show error: " + e.getLocalizedMessage(), AdErrorType.Error.name());
                        }
                    } else {
                        callback.AdError("Load unknown error: no response obj", AdErrorType.Error.name());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.AdError("Load error: " + e.getLocalizedMessage(), AdErrorType.Error.name());
        }
    }
}
