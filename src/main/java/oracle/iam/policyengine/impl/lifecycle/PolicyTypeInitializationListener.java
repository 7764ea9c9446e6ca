package oracle.iam.policyengine.impl.lifecycle;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.resources.LRB;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ValueObject;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class PolicyTypeInitializationListener implements
		ServletContextListener {
	private static String CLASSNAME = PolicyTypeInitializationListener.class.getName();
	
	private static Logger logger = 
		Logger.getLogger(CLASSNAME);
	
	/**
	 * The value is wrapped in single quotes so that, when concatenated into the script below, it
	 * becomes a Groovy string literal; XML_TAIL follows the same pattern.
	 */
	private static String XML_HDR = "'<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:policy-type-definition xmlns:p=\"http://www.oracle.com/schema/oim/policytype\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.oracle.com/schema/oim/policytypex.xsd\">'";
	
	private static String XML_TAIL = "'</p:policy-type-definition>'";
	
	/**
	 * The script reads the input stream stored under "stream" and builds one PolicyType per
	 * PolicyType child element. It copies name, displayName, description and authType, then
	 * removes those and the bookkeeping attributes from the node. The remaining node is printed as
	 * XML with line breaks removed, wrapped in XML_HDR and XML_TAIL, and stored as the "metaData"
	 * attribute.
	 */
	private static String GROOVY_POLICY_TYPE_SCRIPT = 
		"def getXML(n) { def str = new ByteArrayOutputStream(); def pw = new PrintWriter(str); new XmlNodePrinter(pw, \"\").print(n);"+
        	"def s = str.toString();"+
        	"def s1 = s.replaceAll(\"[']\", \"\\\"\");"+
        	"def s2 = s.replaceAll(\"[\\r\\n]\", \"\"); "+
        	"def s3 = "+ XML_HDR+" + s2 + "+ XML_TAIL +";"+
        	"return s3;"+
		"};"+
        	"def stream = vo.get(\"stream\");"+
        	"Set<PolicyType> ptSet = new HashSet<PolicyType>();"+
        	"def pTypes = new XmlParser().parse(stream);"+
    		"for(int i = 0; i < pTypes.PolicyType.size(); i++) {"+
				"def n = pTypes.PolicyType[i];"+
				"PolicyType pt = new PolicyType();"+
				"pt.setName(n.@name);"+
				"pt.setAttribute(\"displayName\",n.@displayName);"+
				"pt.setAttribute(\"description\",n.@description);"+
				"pt.setAttribute(\"authType\", n.@authType);"+
				"n.attributes().remove('id');"+
				"n.attributes().remove('name');"+
				"n.attributes().remove('displayName');"+
				"n.attributes().remove('create');"+
				"n.attributes().remove('createById');"+
				"n.attributes().remove('update');"+
				"n.attributes().remove('updateById');"+
				"n.attributes().remove('dataLevel');"+
				"n.attributes().remove('locked');"+
				"n.attributes().remove('ownerId');"+
				"n.attributes().remove('description');"+
				"n.attributes().remove('authType');"+
				"def value = getXML(n);"+
				"pt.setAttribute(\"metaData\", value);"+
				"ptSet.add(pt);"+
			"};"+
        	"return ptSet;";
	
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		logger.entering(this.getClass().getName(), "contextInitialized");
		// No try block is needed here because initialize catches every exception itself.
		initialize();
		logger.exiting(this.getClass().getName(), "contextInitialized");
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}

	
	void initialize(){
		String method = "initialize";
		logger.entering(this.getClass().getName(), method);

		try{
			// Existing types are read once, before the loop, and the map is not updated as new
			// types are created. Types that already exist are never updated, even if their XML has
			// changed, so rerunning the listener only adds missing names.
			Map<String,PolicyType> currentPolMap = getPolicyTypesMap();
			Set<PolicyType> ptSet = getPotentialPolicyTypes();
			for(PolicyType p:ptSet){
				if(!currentPolMap.containsKey(p.getName())){
					String eid = Utils.getPolicyTypeManagerInternal().create(p);
					logger.fine(CLASSNAME + "." + 
							method + " seeded Policy Name: " + 
							p.getName() + " & ID: " + 
							eid);
				}
			}
			// The cache is reloaded only after all creates succeed; if a lookup or a create
			// throws, the catch below skips this reload.
			Utils.getPolicyTypeManagerInternal().loadPolicyTypesCache();
		} catch(Exception e){
			String[] data = new String[1];
        	data[0] = e.getMessage();
        	String msg = LRB.DEFAULT.getString("IAM-1090408", (Object[]) data);
        	logger.log(Level.SEVERE, msg, e);	
		}
	    logger.exiting(this.getClass().getName(), method);

	}
	
	private Map<String,PolicyType> getPolicyTypesMap() throws ValidationFailedException, EntitySearchException, NoSuchEntityException, AccessDeniedException  {
		Map<String,PolicyType> map = new HashMap<String,PolicyType>();
		
		// The name value "*" is passed with EQUAL, and the result is used as the full set of
		// existing types.
		SearchCriteria sc = new SearchCriteria("name","*",SearchCriteria.Operator.EQUAL);
		List<PolicyType> polList = 
			Utils.getPolicyTypeManagerInternal().search(sc, Collections.emptySet(),Collections.emptyMap());
		// A null or empty result leaves the map empty, so every parsed type is treated as new.
		if(polList != null && polList.size() > 0){
			for(PolicyType p:polList){
				// If two stored types share a name, the later one in the list replaces the earlier
				// one.
				map.put(p.getName(), p);
			}	
		}
		return map;
	}

	private Set<PolicyType> getPotentialPolicyTypes() throws Exception{
		String method = "getPotentialPolicyTypes";
		ResourcePatternResolver patternResolver = 
			new PathMatchingResourcePatternResolver();
		
		Set<PolicyType> polTypes = new HashSet<PolicyType>();

		// The classpath*: prefix collects matches from every classpath root and jar, not just the
		// first, so several modules can each contribute a file.
		Resource[] resources = patternResolver.getResources("classpath*:META-INF/policytypes/*policytypes.xml");
		logger.fine(CLASSNAME + "." + method + " groovy policy type script: "+GROOVY_POLICY_TYPE_SCRIPT);
		for (Resource r : resources) {
			logger.fine(CLASSNAME + "." + method + " loading resource: "+r.toString());
			InputStream inputStream = 
				r.getInputStream();
			ValueObject vo = new ValueObject();
			vo.put("stream",inputStream);
			// The script is given an empty set of extra imports.
			Set<String> impSet =  new HashSet<String>();
			Set<PolicyType> pTypes =
				(Set<PolicyType>)Utils.evalGroovyScript(vo,GROOVY_POLICY_TYPE_SCRIPT,impSet);
			// Types from all files are merged into one set before initialize compares them by
			// name.
			polTypes.addAll(pTypes);
			
		}
		logger.info(CLASSNAME + "." + 
				method + " potential policy types count: " + 
				polTypes.size());

		return polTypes;
	}


}
