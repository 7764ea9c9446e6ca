/*
 * Finds the IT resource instance named "Directory Server" through the Thor IT resource operations
 * API and reads its parameter rows into a string map. Both methods repeat the same steps: build a
 * utility factory, obtain the operations interface, search by name, take the key from the result,
 * then fetch that instance's parameters. getOVDInfo keeps only a "Server URL" value under the key
 * "ovd_url", while getOVDCompleteInfo maps every parameter name to its value. Both return an empty
 * map when no key is found or when any step throws.
 */
package oracle.iam.platform.emmbeans.impl;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;
import Thor.API.tcUtilityFactory;

import com.thortech.xl.util.tcUtilityFactoryInternal;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.emmbeans.api.OVDInfoProvider;

public class OVDInfoProviderImpl implements OVDInfoProvider {

	public Map<String, String> getOVDInfo() {
		Map<String, String> ovdInfoMap = new HashMap<String, String>();

		try {

			tcUtilityFactory utilFactory = new tcUtilityFactoryInternal(null,
					"xelsysadm");
			tcITResourceInstanceOperationsIntf res = (tcITResourceInstanceOperationsIntf) utilFactory
					.getUtility("Thor.API.Operations.tcITResourceInstanceOperationsIntf");

			Map<String, String> map = new HashMap<String, String>();
			// Search filter, keyed by result-set column name, that narrows instances to the one
			// named "Directory Server".
			map.put("IT Resources Type Definition.Server Type", "%");
			map.put("IT Resources.Name", "Directory Server");
			tcResultSet rset = res.findITResourceInstances(map);
			// Only the key on the result set's current row is used, so a search matching several
			// instances still yields one.
			String key = rset.getStringValue("IT Resources.Key");

			// A null or empty key means no matching instance, so the empty map is returned.
			if ((null == key) || (0 == key.length())) {
				return ovdInfoMap;
			}

			tcResultSet resultSet = res.getITResourceInstanceParameters(Long
					.parseLong(key));
			int count = resultSet.getRowCount();

			// Every column of every parameter row is compared to "Server URL" ignoring case, so a
			// match in any column stores that row's value; a later matching row replaces an
			// earlier one.
			for (int i = 0; i < count; ++i) {
				resultSet.goToRow(i);
				String[] colArr = resultSet.getColumnNames();
				for (String each : colArr) {
					if (resultSet.getStringValue(each).equalsIgnoreCase(
							"Server URL")) {
						String ovdUrl = resultSet
								.getStringValue("IT Resources Type Parameter Value.Value");
						System.out
								.println("returning the ovd url value : "
										+ ovdUrl);
						ovdInfoMap.put("ovd_url", ovdUrl);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards whatever was already collected and returns a fresh empty map.
			return new HashMap<String, String>();
		}
		return ovdInfoMap;
	}

	public Map<String, String> getOVDCompleteInfo() {
		Map<String, String> ovdInfoMap = new HashMap<String, String>();
		try {
			tcUtilityFactory utilFactory = new tcUtilityFactoryInternal(null,
					"xelsysadm");
			tcITResourceInstanceOperationsIntf res = (tcITResourceInstanceOperationsIntf) utilFactory
					.getUtility("Thor.API.Operations.tcITResourceInstanceOperationsIntf");
			Map<String, String> map = new HashMap<String, String>();
			map.put("IT Resources Type Definition.Server Type", "%");
			map.put("IT Resources.Name", "Directory Server");
			tcResultSet rset = res.findITResourceInstances(map);

			String key = rset.getStringValue("IT Resources.Key");

			if ((null == key) || (0 == key.length())) {
				return ovdInfoMap;
			}
			tcResultSet resultSet = res.getITResourceInstanceParameters(Long
					.parseLong(key));
			int resultSetCount = resultSet.getRowCount();
			for (int resultIndex = 0; resultIndex < resultSetCount; ++resultIndex) {
				resultSet.goToRow(resultIndex);
				// Parameter names become keys, so if two rows share a name the later row's value
				// wins.
				ovdInfoMap
						.put(resultSet
								.getStringValue("IT Resources Type Parameter.Name"),
								resultSet
										.getStringValue("IT Resources Type Parameter Value.Value"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, String>();
		}
		return ovdInfoMap;
	}
}
