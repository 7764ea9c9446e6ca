/*
 * A checked exception the seeding code uses to report failures, with constructors for no detail, a
 * message, a cause, or both.
 */
package oracle.iam.sso.oam.impl.resource.seed.exception;

public class OIMResourceSeedException extends Exception
{
	public OIMResourceSeedException()
	{
	}

	public OIMResourceSeedException(String msg)
	{
		super(msg);
	}

	public OIMResourceSeedException(Throwable throwable)
	{
		super(throwable);
	}

	public OIMResourceSeedException(String errMsg, Throwable throwable)
	{
		super(errMsg, throwable);
	}
}
