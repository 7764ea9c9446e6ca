package oracle.iam.application.impl.spi;

import java.util.List;
import java.util.Map;

import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;

/**
 * Contains methods for reading, creating and updating the Basic and Advance
 * Configurations.
 *
 */
public interface ConfigurationManager {

	/**
	 * <code>getBasicConfig</code> gets the Basic Configuration information
	 * 
	 * @param connectorKey
	 * @throws Exception
	 */
	public List<BasicAttribute> getBasicConfig(String connectorKey) throws Exception;

	/**
	 * <code>getAdvanceConfig</code> gets the Advance Configuration information
	 * 
	 * @param connectorKey
	 */
	public List<Attribute> getAdvanceConfig(String connectorKey);

	/**
	 * <code>addBasicConfig</code> adds the Basic Configuration information
	 * 
	 */
	public long addBasicConfig(Application application);

	/**
	 * <code>addBasicConfig</code> adds the Basic Configuration information
	 * 
	 */

	public long addBasicConfig(Application application, Application baseApplication);

	

	/**
	 * <code>addAdvanceConfig</code> adds the Advance Configuration information
	 * 
	 * @param attrName
	 */
	public void addAdvanceConfig(String keyName, List<Attribute> attrName);

	/**
	 * <code>updateBasicConfig</code> updates the Basic Configuration information
	 * @param value
	 * @param basicAttributes
	 */
	public String updateBasicConfig(Long value,List<BasicAttribute> basicAttributes);

	/**
	 * Updates the Advance Configuration information
	 * 
	 */
	public Map.Entry<String, String> updateAdvanceConfig(String simpleKey, List<Attribute> electronicAdvConf, boolean addOrDelete) ;

	
}
