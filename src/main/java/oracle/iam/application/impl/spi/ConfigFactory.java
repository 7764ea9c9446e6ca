/*
 * Hands out one shared factory and one shared instance of each of three configuration managers,
 * building each lazily on its first request. Each getter returns the static field at once when it
 * is set; otherwise it locks and checks again before constructing, so a thread that waited for the
 * lock returns the instance another thread just built. The managers sit in static fields, so every
 * caller gets the same objects.
 */
package oracle.iam.application.impl.spi;

import oracle.iam.application.impl.ConfigurationManagerImpl;
import oracle.iam.application.impl.ProvisioningConfigManagerImpl;
import oracle.iam.application.impl.ReconciliationConfigManagerImpl;

public class ConfigFactory {

	private static ConfigFactory configFactory = null;
	private static ProvisioningConfigManagerImpl provConfigManager = null;
	private static ConfigurationManagerImpl configManager = null;
	private static ReconciliationConfigManagerImpl reconConfigManager = null;

	private ConfigFactory() {

	}

	public static ConfigFactory getInstance() {

		if (configFactory != null) {

			return configFactory;
		}

		synchronized (ConfigFactory.class) {

			if (configFactory == null) {

				configFactory = new ConfigFactory();
			}
		}
		return configFactory;
	}

	public ConfigurationManager getConfigurationManager() {

		if (configManager != null) {

			return configManager;
		}

		// The lock is the implementation's class object, not the factory, so each manager's
		// creation is guarded by its own monitor and the three can be built at the same time.
		synchronized (ConfigurationManagerImpl.class) {

			if (configManager == null) {
				configManager = new ConfigurationManagerImpl();
			}
		}
		return configManager;
	}

	public ProvisioningConfigManager getProvisioningConfig() {

		if (provConfigManager != null) {

			return provConfigManager;
		}

		synchronized (ProvisioningConfigManagerImpl.class) {

			if (provConfigManager == null) {
				provConfigManager = new ProvisioningConfigManagerImpl();
			}
		}
		return provConfigManager;
	}

	public ReconciliationConfigManager getReconciliationConfigManager() {

		if (reconConfigManager != null) {

			return reconConfigManager;
		}

		synchronized (ReconciliationConfigManagerImpl.class) {

			if (reconConfigManager == null) {
				reconConfigManager = new ReconciliationConfigManagerImpl();
			}
		}
		return reconConfigManager;

	}

}
