/*
 * Checked exception whose four constructors pass the message and cause straight to Exception.
 */
package oracle.iam.wsschema.exception;

public class SPMLException extends Exception
{
	public SPMLException()
	{
		super();
	}

	public SPMLException(String message)
	{
		super(message);
	}

	public SPMLException(Throwable cause)
	{
		super(cause);
	}

	public SPMLException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
