// Stand-in for the notification hub client library (not served). There is no hub server here: a
// registration gets an id computed from the hub name and the device token.
package notificationhub;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationHubClient {
    private final String hubName;

    public NotificationHubClient(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
    }

    public Registration register(String token) {
        return new Registration(UUID.nameUUIDFromBytes((hubName + "|" + token).getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static class Registration {
        private final String registrationId;

        Registration(String registrationId) {
            this.registrationId = registrationId;
        }

        public String getRegistrationId() {
            return registrationId;
        }
    }
}
