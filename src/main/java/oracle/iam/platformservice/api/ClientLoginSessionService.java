package oracle.iam.platformservice.api;

import java.util.List;

/**
 * The login sessions of clients, handed to the registered session listeners.
 */
public interface ClientLoginSessionService {

    /**
     * Has the same signatures as ClientLoginSessionListener, but does not extend it.
     */
    void loginSessionCreated(String userLogin);

    void loginSessionDestroyed(String userLogin);

    List<ClientLoginSessionListener> getClientLoginSessionListeners();
}
