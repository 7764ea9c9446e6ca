/*
 * Keeps one lazily created Abdera instance shared by all callers; destroyInstance drops it so that
 * the next getInstance call builds a new one.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import org.apache.abdera.Abdera;

public class AbderaCreator {
	private static Abdera abderaCreater;

	private AbderaCreator() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Abdera getInstance() throws Exception {
		if (abderaCreater == null) {
			abderaCreater = new Abdera();
			if (abderaCreater == null) {
				throw new Exception(
						"Abdera Instance is not getting created. Could be an issue with the underlying classloader");
			}
		}
		return abderaCreater;
	}

	public static void destroyInstance() {
		abderaCreater = null;
	}

}
