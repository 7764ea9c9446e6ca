/*
 * Fans login-session events out to listener plug-ins. At construction the plugin registry is
 * queried once for every plug-in registered under the ClientLoginSessionListener interface name,
 * and the resulting instances are kept in a list. Each created or destroyed event is then logged
 * and passed to every listener in that list, in the order the registry returned them.
 */
package oracle.iam.platformservice.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platformservice.api.ClientLoginSessionListener;
import oracle.iam.platformservice.api.ClientLoginSessionService;

public class ClientLoginSessionServiceImpl implements ClientLoginSessionService {
	
	/**
	 * Reference to all ClientLoginSessionListeners.
	 */
	private List<ClientLoginSessionListener> clientLoginSessionListeners = getClientLoginSessionListeners();

	@Override
	public void loginSessionCreated(String userLogin) {
		__.LOGGER.log(Level.FINE, "Login Session Created for user " + userLogin);

        // A listener that throws ends the loop, so listeners after it do not receive the event.
        for (ClientLoginSessionListener clientLoginSessionListener : clientLoginSessionListeners) {
            clientLoginSessionListener.loginSessionCreated(userLogin);
        }
	}

	@Override
	public void loginSessionDestroyed(String userLogin) {
		__.LOGGER.log(Level.FINE, "Login Session Destroyed for user " + userLogin);

        for (ClientLoginSessionListener clientLoginSessionListener : clientLoginSessionListeners) {
            clientLoginSessionListener.loginSessionDestroyed(userLogin);
        }
	}

	public List<ClientLoginSessionListener> getClientLoginSessionListeners() {
		List<ClientLoginSessionListener> clientLoginSessionListeners = new ArrayList<ClientLoginSessionListener>();
		try {

			PluginRegistry registry = Platform
					.getService(PluginRegistry.class);
			List<Plugin> clientLoginSessionListenerPlugins = registry
					.getPlugins(ClientLoginSessionListener.class.getName());

			// Add each listener
			for (Plugin clientLoginSessionListenerPlugin : clientLoginSessionListenerPlugins) {

				clientLoginSessionListeners
						.add((ClientLoginSessionListener) clientLoginSessionListenerPlugin
								.getInstance());

			}

		} catch (PluginException plugworkException) {
			// On a registry failure the warning is logged and the listeners added before the
			// failure are still returned, possibly none.
			__.LOGGER.log(Level.WARNING,"Error while accessing plugin store", plugworkException);
		}
	
	return clientLoginSessionListeners;
	}

}
