package at.rendatia.procondroid;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Der {@link com.google.firebase.messaging.FirebaseMessagingService FirebaseMessagingService} wird für FirebaseCloudMessages benötigt
 */
public class FCMMessages extends FirebaseMessagingService {

    /**
     * Diese Funktion wird vom Firebase Service aufgerufen <br>
     * Wenn sich das Token geändert hat wird dieses hier geändert und an jeden Eintrag aus der SP übermittel
     * @param token Übermitteltes Token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("TokenRefresh", "Refreshed token: " + token);

        //Set new Token for every BMZ
        settings save = new settings(getApplicationContext());
        // The token is stored even when no BMZ exists yet. It is only sent once at least one is
        // registered.
        save.setToken(token);

        if (save.getBMZCount() > 0)
            save.sendToken();
        System.out.println(token);
    }

    /**
     * Wenn eine Nachricht ankommt oder ein Payload, werden diese hier verarbeitet <br>
     * Das Parsen übernimmt {@link FCMParser}
     * @param remoteMessage Die von Firebase übertragene Nachricht
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("FCMMessageEvent", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMMessageEvent", "Message data payload: " + remoteMessage.getData());

            // Parsing runs in the constructor. Only data payloads are processed.
            new FCMParser(this, remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads are only logged here. While the app is in the background the
            // system shows them itself.
            Log.d("FCMMessageEvent", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
