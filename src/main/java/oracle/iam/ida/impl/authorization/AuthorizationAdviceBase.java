package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.exception.InvalidArgumentException;

/**
 * Checks common for all access controls advices 
 */
abstract class AuthorizationAdviceBase {

	/*
	 * this abstract method will be overridden in the subclasses to provide the
	 * class name used in the log records
	*/
	abstract String getClassName();

	/**
	 * Checks if the advice target is of the expected type.
	 * @param target the advice target
	 * @param expectedType the type expected to be the advice target of a certain subtype  
	 */
	void checkAdviceTargetType(final Object target, final Class expectedType) throws InvalidArgumentException {
	    // log the entering parameters
		final String METHODNAME = "checkAdviceTargetType";
		// Guarded because building the array calls target.getClass(), which throws
		// NullPointerException on a null target before the type check can report it.
		if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
			final String[] entering = { target.getClass().getName(), expectedType.getName() };
			IDAAuthorizationUtil.logger.entering(getClassName(), METHODNAME, entering);
		}
		
		// check the advice target's runtime type
		if (!expectedType.isInstance(target)) {
			// The null branch cannot be reached by FINER logging, but it is reached otherwise,
			// since isInstance(null) is false and a null target is rejected as the wrong type.
			final String[] data = { (null == target ? null : target.getClass().getName()), expectedType.getName() };
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140003",data);
			IDAAuthorizationUtil.logger.throwing(getClassName(),METHODNAME,ex);
			throw ex;
		}
		// The exiting record is written only on success; failures log throwing instead.
		IDAAuthorizationUtil.logger.exiting(getClassName(), METHODNAME);
	}
	
	/**
	 * Checks if the argument of the advice target method is of expected type.
	 * @param method the advice target method
	 * @param arguments the arguments of the advice target method
	 * @param targetMethodParameterIdx the index of the argument to check
	 * @param isRequired whether the argument must not be null
	 * @param expectedType the target's method argument type expected such 
	 * that type subtype check will succeed 
	 * @return the argument cast to the expected type, or null if it is null and not required
	 */	
	<T> T checkAdviceArgumentRuntimeType(final Method method, 
			                             final Object[] arguments,
			                             final int targetMethodParameterIdx, 
	                                     final boolean isRequired, 
	                                     final Class<T> expectedType) throws InvalidArgumentException {
	    // log the entering parameters
		final String METHODNAME = "checkAdviceArgumentType";
		if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
			final String[] entering = { method.getName(), Integer.toString(targetMethodParameterIdx), Boolean.toString(isRequired) };
			IDAAuthorizationUtil.logger.entering(getClassName(), METHODNAME, entering);
		}
		
		// check if there is an argument at the provided index
		if (arguments.length <= targetMethodParameterIdx) {
			final String[] data = { method.getName(), Integer.toString(targetMethodParameterIdx), Integer.toString(arguments.length) };
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140004",data);
			IDAAuthorizationUtil.logger.throwing(getClassName(),METHODNAME,ex);
			throw ex;
		}
		
		final Object argument = arguments[targetMethodParameterIdx];
		// A null argument is never type-checked, so an optional argument returns null whatever
		// expectedType is.
		if (null == argument) {
			// check if the argument could be null (e.g. for assignments)
			if (isRequired) {
				final String[] data = { method.getName(), Integer.toString(targetMethodParameterIdx) };
				final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140005",data);
				IDAAuthorizationUtil.logger.throwing(getClassName(),METHODNAME,ex);
				throw ex;				
			}
			// Returns early, so the exiting record is not logged for a null optional argument.
			return null;
		}
		else {
			// check the advice target's runtime type
			if (!expectedType.isInstance(argument)) {
				final String[] data = { method.getName(), Integer.toString(targetMethodParameterIdx), expectedType.getName(), argument.getClass().getName() };
				final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140006",data);
				IDAAuthorizationUtil.logger.throwing(getClassName(),METHODNAME,ex);
				throw ex;
			}
		}
		// Cannot fail after the isInstance check above; result is non-null here, so getClass() in
		// the exiting log is safe.
		final T result = expectedType.cast(argument);
		IDAAuthorizationUtil.logger.exiting(getClassName(), METHODNAME, result.getClass().getName());
		return result;		
	}
}
