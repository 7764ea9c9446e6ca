package oracle.iam.conf;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Turns the compliance (identity audit) views on and off when the system property that enables
 * identity audit changes. The view definitions are not part of this code base, so the calls only
 * record the change in the log.
 */
public class ComplianceConfigUtil {

	private static final Logger LOGGER = SuperLogger.getLogger();

	/**
	 * Both methods only write an INFO entry, so calling either again, or in any order, has no
	 * other effect.
	 */
	public void createComplianceViews() {
		LOGGER.log(Level.INFO, "Compliance views enabled");
	}

	public void deleteComplianceViews() {
		LOGGER.log(Level.INFO, "Compliance views disabled");
	}
}
