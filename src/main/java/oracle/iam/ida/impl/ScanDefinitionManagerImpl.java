/*
 * Manages scan definitions through a ScanDefinitionManagerInternal service that is looked up from
 * Platform once and shared by all instances through a static field. Create first asks the service
 * for a definition with the same name and refuses with AlreadyExistsException when one is found.
 * Every other operation forwards its arguments directly and returns the service's result. Any
 * other exception is converted by IDAUtil.logAndConstructServerException into an
 * IDAEngineException and thrown; unlike the policy violation managers, there is no entry or exit
 * logging.
 */
package oracle.iam.ida.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.ida.api.ScanDefinitionManager;
import oracle.iam.ida.exception.AlreadyExistsException;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.internal.api.ScanDefinitionManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanDefinitionManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

public class ScanDefinitionManagerImpl implements ScanDefinitionManager {

	// ~ Static Fields/Initializers
	// ---------------------------------------------------------------------------------------

	public static final String CLASSNAME = ScanDefinitionManagerImpl.class.getName();

	/**
	 * Static, so one cached service is shared by every instance and thread; it stays null until
	 * getScanDefinitionManagerInternal first runs.
	 */
	private static ScanDefinitionManagerInternal internalManager;

	public static final Logger logger = SuperLogger.getLogger();

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------

	public static ScanDefinitionManagerInternal getScanDefinitionManagerInternal() {

		// The first call stores the Platform service, and all later calls, from any instance,
		// return that same reference.
		if (internalManager == null) {
			internalManager = Platform.getService(ScanDefinitionManagerInternal.class);
		}

		return internalManager;
	}

	@Override
	public ScanDefinitionManagerResult create(ScanDefinition scanDefinition) throws IDAEngineException, AlreadyExistsException {

		final String METHODNAME = "create";

		try {
			
			/*
			 * Validate to see if the name already exists
			 */
			ScanDefinition existingDefinition = getScanDefinitionManagerInternal().getScanDefinitionByName(scanDefinition.getName());
			
			// A non-null result means the name is taken; the error carries key IAM-8160001 with
			// the duplicate name as its only argument. A null scanDefinition fails at getName
			// inside this try and so reaches the caller wrapped as an IDAEngineException.
			if(existingDefinition != null) {
				throw new AlreadyExistsException("IAM-8160001", new String[]{scanDefinition.getName()});			
			}
			
			return getScanDefinitionManagerInternal().create(scanDefinition);

		} catch(AlreadyExistsException aee) {
			// This catch must come before catch (Exception), or the duplicate-name error raised
			// above would be wrapped into a generic server exception; here it is only logged as
			// thrown and passed on unchanged.
			logger.throwing(CLASSNAME, METHODNAME, aee);
			throw aee;
		}catch (Exception e) {

			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}

	}

	@Override
	public ScanDefinitionManagerResult delete(String scanDefinitionId) throws IDAEngineException {

		final String METHODNAME = "delete";

		try {

			return getScanDefinitionManagerInternal().delete(scanDefinitionId);

		} catch (Exception e) {

			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}

	}

	@Override
	public ScanDefinitionManagerResult modify(ScanDefinition scanDefinition) throws IDAEngineException {

		final String METHODNAME = "modify";

		try {

			return getScanDefinitionManagerInternal().modify(scanDefinition);

		} catch (Exception e) {

			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}
	}

	@Override
	public ScanDefinition getDetails(String scanDefinitionId, Set<String> retAttrs) throws IDAEngineException {

		final String METHODNAME = "getDetails";

		try {

			return getScanDefinitionManagerInternal().getDetails(scanDefinitionId, retAttrs);

		} catch (Exception e) {

			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}
	}

	@Override
	public List<ScanDefinition> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws IDAEngineException {

		final String METHODNAME = "search";

		try {

			return getScanDefinitionManagerInternal().search(criteria, retAttrs, configParams);

		} catch (Exception e) {
			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}
	}

	@Override
	public List<ScanDefinition> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean includeScanRunCount)
			throws IDAEngineException {

		final String METHODNAME = "search";

		try {
			
			// Both search overloads use the label search, so their log entries and wrapped
			// exceptions cannot be told apart; this one also passes includeScanRunCount through.
			return getScanDefinitionManagerInternal().search(criteria, retAttrs, configParams,includeScanRunCount);
			
		}catch(Exception e) {
			throw IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
		}

	}

}
