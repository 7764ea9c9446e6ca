/*
 * Looks up resource objects and provisioned process-form data through platform services for an
 * approval-policy UI helper. Three lookups query the object operations service by object key or
 * name and read the "Objects.Name" and "Objects.Key" columns. The fourth resolves a provisioning
 * instance key to its order key and then reads every column of that order's process form. No state
 * is kept between calls, and each method fetches its service afresh. The first three methods catch
 * any Exception, log a warning with the input and return null, an empty collection or a partly
 * filled one, while getObjKeyAndName catches only two API exception types.
 */
package oracle.iam.requestactions.plugins.ui;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.ejb.beansimpl.tcFormInstanceOperationsBean;
import com.thortech.xl.ejb.beansimpl.tcProvisioningOperationsBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.plugins.ApprovalPolicyUIHelper;

public class ApprovalPolicyUIHelperImpl implements ApprovalPolicyUIHelper, Serializable {

	@Override
	public String getResourceName(String objkey) {
		// Stays null when the lookup throws, so callers must be ready for a null name.
		String resname = null;
		Map<String, String> objattrmap = new HashMap<String, String>();
		objattrmap.put("OBJ_KEY", objkey);
		try {
			tcObjectOperationsIntf objops = Platform.getService(tcObjectOperationsIntf.class);
			tcResultSet objresultset = objops.findObjects(objattrmap);
			// Reads from the result set's current row without calling goToRow, unlike the
			// multi-row loops below.
			resname = objresultset.getStringValue("Objects.Name");
		} catch (Exception ex) {

			Object params[] = { objkey };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050511", params);
		}
		return resname;
	}

	@Override
	public Set<String> getResourceKeys(String resName) {

		Map<String, String> objattrmap = new HashMap<String, String>();
		// A set, so duplicate keys collapse to one. It is empty when nothing matches or the search
		// fails.
		Set<String> reskeys = new HashSet<String>();
		objattrmap.put("OBJ_NAME", resName);
		try {
			tcObjectOperationsIntf objops = Platform.getService(tcObjectOperationsIntf.class);
			tcResultSet objresultset = objops.findObjects(objattrmap);
			// goToRow must come before each read because getStringValue reads the current row. For
			// example, 3 matching objects visit rows 0, 1 and 2.
			for (int i = 0; i < objresultset.getTotalRowCount(); i++) {
				objresultset.goToRow(i);
				reskeys.add(objresultset.getStringValue("Objects.Key"));
			}
		} catch (Exception ex) {
			Object params[] = { resName };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050511", params);
		}
		return reskeys;
	}

	@Override
	public Map<String, String> getResourceAttr(String entitykey) {
		// Filled one column at a time, so a failure partway through still returns the entries
		// added so far.
		Map<String, String> resourceexistingdata = new HashMap<String, String>();
		try {
			tcProvisioningOperationsBean oiuobj = Platform
					.getService(tcProvisioningOperationsBean.class);
			// entitykey must parse as a long. A NumberFormatException is caught below and logged
			// with the key.
			tcResultSet resultset = oiuobj.getUserProvisioningProcessInformation(Long.parseLong(entitykey));
			// The order key taken from the provisioning record selects the process form instance
			// read next.
			long orckey = resultset.getLongValue("orc_key");

			tcFormInstanceOperationsBean processformobj = Platform
					.getService(tcFormInstanceOperationsBean.class);

			resultset = processformobj.getProcessFormData(orckey);
			String[] columnnames = resultset.getColumnNames();
			for (int i = 0; i < columnnames.length; i++) {
				// The values are the stored field values read as strings.
				resourceexistingdata.put(columnnames[i], resultset.getStringValue(columnnames[i]));
			}
		} catch (Exception ex) {
			Object params[] = { entitykey };
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050512", params);

		}
		return resourceexistingdata;
	}

	@Override
	public Map<String, String> getObjKeyAndName(String objsearch) {

		// Keyed by object key, so objects that share a name still get separate entries.
		Map<String, String> objmap = new HashMap<String, String>();
		Map<String, String> objattrmap = new HashMap<String, String>();
		objattrmap.put("OBJ_NAME", objsearch);

		try {
			tcObjectOperationsIntf objops = Platform.getService(tcObjectOperationsIntf.class);
			tcResultSet objresultset = objops.findObjects(objattrmap);
			for (int i = 0; i < objresultset.getTotalRowCount(); i++) {
				objresultset.goToRow(i);
				objmap.put(objresultset.getStringValue("Objects.Key"), objresultset.getStringValue("Objects.Name"));
			}
		} catch (tcAPIException tcapiex) {
			// Only these two exception types are caught here. Any other runtime exception reaches
			// the caller, unlike in the sibling methods.
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050513", tcapiex);
		} catch (tcColumnNotFoundException tccolex) {
			RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050513", tccolex);
		}
		return objmap;
	}
}
