/*
 * Receives Firebase Cloud Messaging data messages and shows a notification through WebAppActivity
 * only when the message's REGID equals this device's registration id and its messagebody is not
 * blank. The id is cached in the static WebAppActivity.registrationId, which onNewToken updates.
 * getRegistrationId reads that cache first and otherwise asks FirebaseInstanceId for a token.
 */
package tw.dorbeza.query.d;

import app.datepicker.RegisterCallback;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public String tag = "MyFirebaseMessagingService";

    public static String getRegistrationId() {
        String firebaseToken;
        String registrationId = WebAppActivity.registrationId;
        if (registrationId != null && !registrationId.equals(""))
            return WebAppActivity.registrationId;

        // With no cached id, a null or empty token is handled like a failure: a RegisterCallback
        // is attached to the asynchronous instance-id request, and "" is returned for now.
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            if (firebaseToken == null || firebaseToken.equals("")) {
                throw new Exception();
            }
        } catch (Exception e) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new RegisterCallback());
            return "";
        }
        return firebaseToken;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> receivedData = remoteMessage.getData();
            String receivedDataSubject = receivedData.get("subject");
            String receivedDataMessage = receivedData.get("messagebody");
            String receivedDataRegId = receivedData.get("REGID");
            String msgType = receivedData.get("msgType");
            // A message without REGID is always dropped, because equals(null) is false even when
            // the id is still "".
            if (!getRegistrationId().equals(receivedDataRegId)) {
                return;
            }
            if (receivedDataMessage != null && !receivedDataMessage.trim().equals("")) {
                WebAppActivity.showNotification(this, receivedDataSubject, receivedDataMessage, msgType);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        WebAppActivity.registrationId = s;
    }
}
