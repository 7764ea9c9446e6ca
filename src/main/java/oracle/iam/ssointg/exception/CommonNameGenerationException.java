package oracle.iam.ssointg.exception;

/**
 * Thrown when a common name can't be generated or checked by a common name policy. It carries the
 * error code of the message and the parameters of that message.
 */
public class CommonNameGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	private String[] parameters;

	public CommonNameGenerationException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public CommonNameGenerationException(String message, Throwable cause, String errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * Unlike the other constructors, this one takes the cause first and sets no error code, so
	 * getErrorCode returns null.
	 */
	public CommonNameGenerationException(Throwable cause, String message) {
		super(message, cause);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String[] getParameters() {
		return parameters;
	}

	/**
	 * The array is kept as given, not copied; getParameters returns null until this is called.
	 */
	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}
}
