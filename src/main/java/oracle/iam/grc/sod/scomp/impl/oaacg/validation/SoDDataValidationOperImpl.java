/*
 * Field validation that accepts a value exactly when it is not null.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.validation;

import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.SoDDataValidationOper;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;

/**
 * SoD Data Validation Oper implementation. Treats any non-null input value as valid.
 */
public class SoDDataValidationOperImpl implements SoDDataValidationOper {

	@Override
	public boolean isValid(Map prefetchData, String fieldValue,
			SystemContext oimContext, SystemContext soDEngineContext,
			CallBackIdMOper idm, SILConfigXMLRegistry configRegistry,
			Locale locale) throws SILServiceComponentException {
		// Only fieldValue decides the result: an empty string is valid and null is not. The other
		// arguments are never read, and nothing here throws despite the declared exception.
		boolean success = false;
		if(fieldValue!=null){
			success = true;
		}

		return success;
	}

}
