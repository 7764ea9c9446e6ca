/*
 * Turns a JDBC Blob into a String by reading all of its bytes and decoding them as UTF-8, logging
 * method entry, the input value, the decoded text and method exit.
 */
package oracle.iam.oimcommon.utils;

import java.sql.Blob;
import java.util.logging.Logger;

import oracle.iam.platform.entitymgr.vo.TransformationIntf;
import oracle.iam.platform.utils.logging.SuperLogger;

public class TransformBlob implements TransformationIntf {
	private static final String CLASSNAME = TransformBlob.class.getName();
	private final static Logger logger = SuperLogger.getLogger();
	
	@Override
	public Object transform(Object value) throws Exception {
		final String METHODNAME = "transform";
		logger.entering(CLASSNAME, METHODNAME);
		logger.fine("Transform object: " + value);
		// The value must be a Blob or the cast throws ClassCastException; Blob.getBytes counts
		// positions from 1, and the length is cast to int before reading.
		Blob tmpBlob = (Blob)value;
		//Convert blob to byte array
		byte[] blobAsBytes = tmpBlob.getBytes(1, (int)tmpBlob.length());
		//Convert byte array to string
		String blobAsString = new String(blobAsBytes, "UTF-8");
		logger.fine("BlobAsString: " + blobAsString);
		logger.exiting(CLASSNAME, METHODNAME, blobAsString);
		return blobAsString;
	}
}
