/*
 * Resolves user and organization placeholders for one login or a comma-separated list of logins.
 * It looks up each user and that user's organization, then for every user and organization
 * attribute whose token appears in the content, stores a value computed from the whole set into
 * the shared find-and-replace map. Beneficiary and requester prefixes also start a nested pass
 * over each user's manager, and a Count token receives the number of listed logins.
 */
package oracle.iam.notification.resolver.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.resolver.spi.TemplateContentProcessor;
import oracle.iam.notification.resolver.util.TemplateContentProcessorConstants;
import oracle.iam.notification.resolver.util.TemplateContentProcessorUtil;
import oracle.iam.notification.vo.MessageContent;

public class TemplateContentUserEntityProcessor implements TemplateContentProcessor {    

    @Override
	public void processData(MessageContent content, String userLogin, String prefix, Map<String, String> findReplaceMap,Map<String, Object> mapFromClient)
			throws UnresolvedNotificationDataException { 
		    Set<Identity> users = new HashSet<Identity>();
		    Set<Identity> organizations = new HashSet<Identity>();
		    // Convert comma-separated userLogin to set of users and their organizations
		    String[] beneficiariesList = userLogin.split(",");
		    for(int j=0;j<beneficiariesList.length; j++) {
		    	String beneficiaryLogin = beneficiariesList[j];
		    	User user = TemplateContentProcessorUtil.getUserDetails(beneficiaryLogin);
		    	if(null != user) {
		    		users.add(user);
		    		if(!organizations.contains(TemplateContentProcessorUtil.getOrgForUser(user))) {
		    			organizations.add(TemplateContentProcessorUtil.getOrgForUser(user));
		    		}
		    	}		    		
		    }		    		    
		    // process each user field (identity attributes returned by each user)
		    for (String key : TemplateContentProcessorUtil.getEntityAttributeSet(Constants.Entity.USER)) {
		    	// The manager pass runs inside this branch, and the Manager Login token itself is
		    	// still resolved by the normal step after it.
		    	if(key.equalsIgnoreCase("Manager Login")) {
		    		// Process Manager Tag ONLY When Manager Login is encountered
		    	     for(Identity user : users) {
		    	    	String managerLogin  = (String)user.getAttribute("Manager Login");
		    	    	// Only the beneficiary and requester prefixes map to a manager prefix; for
		    	    	// any other, including "$(User." or a manager prefix on the nested call,
		    	    	// it stays empty and no deeper pass runs, so nesting stops after one
		    	    	// level.
		    	    	String managerPrefix ="";
		    	    	// Set Prefix based on Beneficiary ($Beneficiaries.Manager) OR Requester ($Requester.Manager)
		    	    	if(prefix.equalsIgnoreCase("$(Beneficiaries.")) {
		    	    		managerPrefix = "$(Beneficiaries.Manager.";
		    	    	} 
		    	    	if(prefix.equalsIgnoreCase("$(Requester.")) {
		    	    		managerPrefix = "$(Requester.Manager.";
		    	    	}
		    	    	// With several users, each manager writes to the same tokens, so the last
		    	    	// manager processed supplies the values.
		    	    	if(null != managerLogin && !managerPrefix.isEmpty() && null != managerPrefix) 
		    	    		processData(content,managerLogin,managerPrefix,findReplaceMap,mapFromClient);
		    	     }
		    	
		    	}
		    	// Keys listed as obsolete are never resolved.
		    	if(!TemplateContentProcessorConstants.OBSELETE_KEYS.contains(key)) {
		        String contentToFind = prefix + key + ")";
		        if (TemplateContentProcessorUtil.checkMessageContentForString(content, contentToFind)) {
		            String value = TemplateContentProcessorUtil.getValueToBeReplaced(key, users);
		            findReplaceMap.put(contentToFind, value);
		        }
		    } 
		    }		    
		    // process each field of organization 
		    for (String key : TemplateContentProcessorUtil.getEntityAttributeSet(Constants.Entity.ORGANIZATION)) {
		    	if(!TemplateContentProcessorConstants.OBSELETE_KEYS.contains(key)) {
		        String contentToFind = prefix + key + ")";
		        if (TemplateContentProcessorUtil.checkMessageContentForString(content, contentToFind)) {
		            String value = TemplateContentProcessorUtil.getValueToBeReplaced(key, organizations);
		            findReplaceMap.put(contentToFind, value);
		        }
		    	}
		    }
		    
		    // count of beneficiaries users
		            String contentToFind = prefix + "Count" + ")";
		    if (TemplateContentProcessorUtil.
		            checkMessageContentForString(content, contentToFind)) {
		            // For "a,b,c" the count is 3 even if one login had no matching user.
		            findReplaceMap.put(contentToFind,  Integer.toString(beneficiariesList.length));
		            
		    }
		 
	}    
    		
}
