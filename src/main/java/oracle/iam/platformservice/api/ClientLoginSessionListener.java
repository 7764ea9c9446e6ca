package oracle.iam.platformservice.api;

/**
 * A plug-in told when a client's login session starts and ends.
 */
public interface ClientLoginSessionListener {

    /**
     * Only the login name is passed and no session id, so two sessions of the same login cannot be
     * told apart.
     */
    void loginSessionCreated(String userLogin);

    void loginSessionDestroyed(String userLogin);
}
