/*
 * Supplies the scheduler with the class loader from tcADPClassLoader; if obtaining it throws, the
 * error is logged as SEVERE and null is returned instead.
 */
package oracle.iam.scheduler.customexceptionloader.impl;

import com.thortech.xl.dataobj.tcADPClassLoader;

import java.util.logging.Level;

import oracle.iam.scheduler.api.CustomExceptionLoader;

public class CustomExceptionLoaderImpl implements CustomExceptionLoader {

	@Override
	public ClassLoader getClassLoader() {
		try {
			ClassLoader cl = tcADPClassLoader.getClassLoader();
			return cl;
		} catch (Exception e) {
			LoggerHolder.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}

	}
}
