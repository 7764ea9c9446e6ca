/*
 * Maps template placeholder prefixes to the processor that resolves them, built lazily on one
 * shared instance. User, manager, requester and beneficiary prefixes go to the user entity
 * processor, while request and parent request prefixes go to the request entity processor, and
 * each entry gets its own processor object. Lookups read the shared instance's map whatever
 * factory object they are called on.
 */
package oracle.iam.notification.resolver.impl;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.notification.resolver.spi.TemplateContentProcessor;

public class TemplateContentProcessorFactory {
     private static TemplateContentProcessorFactory instance = null;
     private Map<String, TemplateContentProcessor> templateContentProcessorMap = null;

     public static TemplateContentProcessorFactory getInstance() {
         if (instance == null) {
             instance = new TemplateContentProcessorFactory();
         }
         return instance;
     }

     private Map<String, TemplateContentProcessor> getTemplateContentProcessorMap() {
         if (templateContentProcessorMap == null) {
             // The map is built on first access and reused afterwards, so later calls see the same
             // entries.
             initializeTemplateContentProcessor();
         }
         return templateContentProcessorMap;
     }

     private void initializeTemplateContentProcessor() {
         templateContentProcessorMap = new HashMap<String, TemplateContentProcessor>();  
         // Auto Generated User Fields Supported
         templateContentProcessorMap.put("$(User.",new TemplateContentUserEntityProcessor());
         // Auto Generated Manager Fields Supported
         templateContentProcessorMap.put("$(User.Manager.",new TemplateContentUserEntityProcessor());
         // Auto Generated Requester Fields Supported
         templateContentProcessorMap.put("$(Requester.",new TemplateContentUserEntityProcessor());
        
        // Auto Generated Beneficiaries Fields Supported
        templateContentProcessorMap.put("$(Beneficiaries.", new TemplateContentUserEntityProcessor());
        // Auto Generated Beneficiaries Manager Fields Supported
        templateContentProcessorMap.put("$(Beneficiaries.Manager.", new TemplateContentUserEntityProcessor());
        // Auto Generated Requester Manager Fields Supported
        templateContentProcessorMap.put("$(Requester.Manager.", new TemplateContentUserEntityProcessor());
                      
         // Auto Generated Request Fields Supported
         templateContentProcessorMap.put("$(Request.", new TemplateContentRequestEntityProcessor());
         // Auto Generated Parent Request Fields Supported
         templateContentProcessorMap.put("$(Request.Parent.",new TemplateContentRequestEntityProcessor());
     }
                   
    public Map<String, TemplateContentProcessor> getTemplateContentProcessorProviders() {
         // The cast holds because initializeTemplateContentProcessor always creates the map as a
         // HashMap.
         return (HashMap<String, TemplateContentProcessor>)TemplateContentProcessorFactory.getInstance().getTemplateContentProcessorMap();
     }
     
    public TemplateContentProcessor getTemplateContentProcessorByName(String prefix) {
         // Matching is by exact key: "$(User.Manager." finds its own entry rather than the one for
         // "$(User.", and a prefix that was never registered returns null.
         return this.getTemplateContentProcessorProviders().get(prefix);
     }
    
}
