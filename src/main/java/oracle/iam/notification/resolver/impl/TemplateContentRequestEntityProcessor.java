/*
 * Resolves request placeholders by loading the request for an ID and, for each property name found
 * as a token in the content, calling the getter that the property names on that request. Results
 * go into the shared find-and-replace map under the full token, and then the parent request, if
 * any, is processed the same way under the parent prefix.
 */
package oracle.iam.notification.resolver.impl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.resolver.spi.TemplateContentProcessor;
import oracle.iam.notification.resolver.util.TemplateContentProcessorUtil;
import oracle.iam.notification.vo.MessageContent;
import oracle.iam.request.vo.Request;

public class TemplateContentRequestEntityProcessor implements TemplateContentProcessor {   

    @Override
	public void processData(MessageContent content, String requestID, String prefix, Map<String, String> findReplaceMap,Map<String, Object> mapFromClient) throws UnresolvedNotificationDataException {
		  
		    Request request = TemplateContentProcessorUtil.getRequestDetails(requestID);
		    
		    // An unknown request ID adds nothing and also skips the parent step.
		    if(null != request) {
			
				Properties props = TemplateContentProcessorUtil.loadProperties();								
				Set<String> keySet = props.stringPropertyNames();  
				
				  String[] keys = keySet.toArray(new String[0]);
		        // process each token from PropertyFile
		        for (int i = 0; i < keys.length; i++) {
		            String key = keys[i];
		            // With prefix "$(Request." and key Status, the token searched for is
		            // "$(Request.Status)".
		            String contentToFind = prefix + key + ")";           			
		            if (TemplateContentProcessorUtil.checkMessageContentForString(content, contentToFind)) {
		                String methodName =  props.getProperty(key);
		                String value = null;
		                // Only String and Date results are used; any other type, such as a number,
		                // leaves value null.
		                Object ret = TemplateContentProcessorUtil.callMethodByReflection(request,methodName);     		                
		                if(null != ret && ret instanceof String){
		                	value = (String)ret;		                 
		                }		               
		                if(null != ret && ret instanceof Date){
		                	// Dates become month/day/year plus 24-hour time with seconds, in the
		                	// JVM's default time zone.
		                	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		                	value  = df.format((Date)ret);
		                }
		                
		                // Null, empty or unsupported results are written as N/A, so every token
		                // that is found gets a replacement.
		                if (null == value || value.isEmpty()) {
		                    value = "N/A";
		                }                
		                findReplaceMap.put(contentToFind, value);
		            }
		        }
		        processParentData(content,request,findReplaceMap,mapFromClient);
		    }
	}
    
    public void processParentData(MessageContent content, Request request, Map<String, String> findReplaceMap,Map<String, Object> mapFromClient) throws UnresolvedNotificationDataException {
    	Request parentRequest = request.getParentRequest();
    	if(null != parentRequest) {
    	       // The recursion climbs while each ancestor has a parent, and every level writes
    	       // under the same parent prefix.
    	       processData(content, parentRequest.getRequestID(), "$(Request.Parent.", findReplaceMap, mapFromClient);    		
    	}
	}

}
