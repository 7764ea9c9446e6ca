package oracle.iam.notification.provider;

import java.util.HashMap;

import oracle.iam.notification.exception.NotificationProviderException;

/**
 * A channel that the notification service sends messages through, such as e-mail.
 */
public interface NotificationProvider {

    /**
     * The name the provider is registered under.
     */
    String getName();

    /**
     * A provider can be registered and still not enabled; callers check this before sending.
     */
    boolean isEnabled();

    /**
     * Sends one message, given as the payload of the provider's channel.
     */
    void sendNotification(Object payload) throws NotificationProviderException;

    /**
     * The provider's settings by name; reading them can fail like sending does.
     */
    HashMap<String, Object> getProviderConfigurations() throws NotificationProviderException;
}
