/*
 * Holds the string literals of the notification package as public static final fields, in
 * blank-line groups: event and locale keys, language and country names, template field keys in
 * upper and mixed case, search keys, comparator names, locale codes, Oracle Database error codes
 * and connection-pool property names. The class has no methods and no state beyond these
 * constants. Each field is a compile-time constant, so other classes copy its value in when they
 * are compiled, and a changed value takes effect there only after they are recompiled.
 */
package oracle.iam.notification.impl.util;

/**
 * Various constants used in the framework.
 */
public class Constants {
	
	public static final String NOTIFICATION 			= "NOTIFICATION";
	public static final String MODIFY 					= "MODIFY";
	
	// locale related constants
	public static final String USR_LOCALE				= "usr_locale";
	/**
	 * Two naming styles sit side by side: underscore keys such as usr_timezone and dotted keys
	 * such as user.language and user.region.
	 */
	public static final String USR_TIMEZONE 			= "usr_timezone";
	public static final String USER_LANGUAGE 			= "user.language";
	public static final String USER_REGION 				= "user.region";
	
	public static final String AVAIL_EVENT 				= "AVAIL_EVENT";
	/**
	 * EVENT_NAME further down holds the same text, EVENTNAME, so the two are equal under equals
	 * but are separate literals that must be changed together.
	 */
	public static final String EVENTNAME 				= "EVENTNAME";
	
	public static final String LOCALE_DETAIL 			= "LOCALE_DET";
	public static final String LOCALE_TEMPLATE1 		= "LOCALE_TEMPLATE1";
	
	public static final String VALUE_CHANGE 			= "VALUE_CHANGE";
	public static final String STATIC_DATA 				= "STATIC_DATA";
	
	/**
	 * Each name here has a lower-case word form and an upper-case short code, for example resource
	 * and RES, or usergroup and USRGP. These values are all distinct, so a match against one does
	 * not cover another.
	 */
	public static final String RESOURCE					= "resource";
	public static final String RES 						= "RES";
	public static final String ORGAIZATION 				= "orgaization";
	public static final String ORGAISATIOM 				= "orgaisation";
	public static final String ORGANISATION 			= "organisation";
	public static final String ORG						= "ORG";
	public static final String USER_GROUP 				= "usergroup";
	public static final String USRGP 					= "USRGP";
	
	public static final String SELECTED_DATA 			= "SELECTED_DATA";
	
	/**
	 * Each value spells out VALUE_CHANGE, an underscore and a short code from above, for example
	 * VALUE_CHANGE + _ + RES gives VALUE_CHANGE_RES. They are written as literals, not built from
	 * those fields, so editing VALUE_CHANGE leaves them unchanged.
	 */
	public static final String VALUE_CHANGE_RES			= "VALUE_CHANGE_RES";
	public static final String VALUE_CHANGE_STATIC_DATA	= "VALUE_CHANGE_STATIC_DATA";
	public static final String VALUE_CHANGE_ORG 		= "VALUE_CHANGE_ORG";
	public static final String VALUE_CHANGE_USRGP 		= "VALUE_CHANGE_USRGP";
	
	/**
	 * Languages and countries are plain upper-case words here, not the language_COUNTRY codes
	 * further down.
	 */
	public static final String ENGLISH 					= "ENGLISH";
	public static final String FRENCH 					= "FRENCH";
	public static final String GERMAN 					= "GERMAN";
	public static final String ITALIAN					= "ITALIAN";
	public static final String JAPANESE 				= "JAPANESE";
	public static final String KOREAN 					= "KOREAN";
	public static final String CHINESE 					= "CHINESE";
	public static final String SIMPLIFIED_CHINESE		= "SIMPLIFIED_CHINESE";
	public static final String TRADITIONAL_CHINESE		= "TRADITIONAL_CHINESE";
	
	public static final String FRANCE 					= "FRANCE";
	public static final String GERMANY 					= "GERMANY";
	public static final String ITALY 					= "ITALY"; 
	public static final String JAPAN 					= "JAPAN";
	public static final String KOREA 					= "KOREA";
	public static final String CHINA 					= "CHINA";
	public static final String PRC 						= "PRC";
	
	public static final String TAIWAN 					= "TAIWAN";
	public static final String UK 						= "UK";
	public static final String US 						= "US";
	public static final String CANADA 					= "CANADA";
	public static final String CANADA_FRENCH			= "CANADA_FRENCH";
	
	
	
	// templates
	public static final String TEMPLATENAME 			= "TEMPLATENAME";
	/**
	 * Upper-case template field names; the mixed-case keys below, such as Subject and Description,
	 * are different strings and do not compare equal to these.
	 */
	public static final String DESCRIPTIONTEXT 			= "DESCRIPTIONTEXT";
	public static final String MESSAGESUBJECT 			= "MESSAGESUBJECT";
	public static final String TYPE 					= "TYPE";
	public static final String SHORTMESSAGEBODY			= "SHORTMESSAGEBODY";
	public static final String LONGMESSAGEBODY 			= "LONGMESSAGEBODY";
	public static final String ENCODING 				= "ENCODING";
	public static final String LASTUPDATED 				= "LASTUPDATED";
	public static final String PERSONAL 				= "PERSONAL";
	public static final String ADDITIONAL_PERSONAL 		= "ADDITIONAL_PERSONAL";
	public static final String MESSAGE_SETTING_BY_LOCALE= "MESSAGE_SETTING_BY_LOCALE";
	
	
	public static final String SHORTMESSAGEKEY 			= "Shortmessage";
	public static final String LONGMESSAGEKEY 			= "Longmessage";
	public static final String SUBJECTKEY				= "Subject";
	public static final String DESCRIPTIONKEY 			= "Description";
	public static final String NOTIFICAITON_TEMPLATE_LASTUPDATED 			= "Lastupdated";
	public static final String LASTUSER 				= "Lastuser";
	public static final String EVENTNAMEKEY 			= "Eventname";
	public static final String ENCODINGKEY 				= "Encoding";
	public static final String CONTENTTYPE 				= "Contenttype";
	
	/**
	 * The step constants have values that match their names, STEP1 and STEP2.
	 */
	public static final String STEP1 					= "STEP1";
	public static final String STEP2 					= "STEP2";
	public static final String LOC_NAME 				= "LOC_NAME";
		
	public static final String LOCALE_TEMPLATE 			= "LOCALE_TEMPLATE";
		
	public static final String OPERATION 				= "operation";
	
	public static final String EVENT_NAME 				= "EVENTNAME";
	/**
	 * Its value is SUBJECT, which differs from MESSAGESUBJECT above.
	 */
	public static final String MESSAGE_SUBJECT 			= "SUBJECT";
	public static final String STATUS 					= "STATUS";
	
	public static final String ENABLED					= "Enabled";
	public static final String DISABLED 				= "Disabled";
	
	public static final String TEMPLATE_NAME 			= "TEMPLATE_NAME";
	public static final String SEARCH_SORTEDBY 			= "SORTEDBY";
	public static final String NOTIFICATION_TEMPLATE 	= "Notification Temmplate";
	public static final String SEARCH_SORTORDER 		= "SORTORDER";
	/**
	 * These two values keep the SEARCH_ prefix, while SORTEDBY and SORTORDER above drop it.
	 */
	public static final String SEARCH_ENDROW 			= "SEARCH_ENDROW";
	public static final String SEARCH_STARTROW 			= "SEARCH_STARTROW";
	public static final String SEARCH 					= "SEARCH";
	/**
	 * The trailing underscore only separates this name from TEMPLATE_NAME; its value is the
	 * camel-case templateName.
	 */
	public static final String TEMPLATE_NAME_ 			= "templateName";
	
	public static final String LOCALE_NAME 				= "LOCALE_NAME";
	
	public static final String RESOURCESLOOKUP 			= "RESOURCESLOOKUP";
	public static final String ORGN 	 				= "ORGN";
	public static final String USERGROUP 				= "USERGROUP";
	public static final String LOCALE 					= "LOCALE";
	
	/**
	 * Each comparator is paired with its negation. Most negations add not_ in front, as in equals
	 * and not_equals, but not before and not after use a space, so a negation cannot always be
	 * built by adding not_.
	 */
	public static final String COMPARATOR_EQUALS 		= "equals";
	public static final String COMPARATOR_NOT_EQUALS 	= "not_equals";
	
	public static final String COMPARATOR_BEFORE 		= "before";
	public static final String COMPARATOR_NOT_BEFORE 	= "not before";
	
	public static final String COMPARATOR_AFTER 		= "after";
	public static final String COMPARATOR_NOT_AFTER 	= "not after";
	
	public static final String COMPARATOR_CONTAINS 		= "contains"; 			
	public static final String COMPARATOR_DOES_NOT_CONTAINS = "not_contains"; 	
	
	public static final String COMPARATOR_BEGINS_WITH 		= "begins_with";		
	public static final String COMPARATOR_DOES_NOT_BEGINS_WITH = "not_begins_with";	
	
	public static final String COMPARATOR_ENDS_WITH 		= "ends_with"; 		
	public static final String COMPARATOR_DOES_NOT_ENDS_WITH = "not_ends_with";	
	
	public static final String COMPARATOR_IS_PRESENT 		= "present"; 		
	public static final String COMPARATOR_IS_NOT_PRESENT 	= "not_present";	
	
	/**
	 * Display names use a tilde where a space would go, as in Simplified~Chinese.
	 */
	public static final String SIMP_CHINESE					= "Simplified~Chinese";
	public static final String TRAD_CHINESE					= "Traditional~Chinese";
	public static final String BRAZILIAN_PROTUGUESE 		= "Brazilian~Portuguese";
	public static final String FRENCH_CANADIAN 				= "French~Canadian";
	
	/**
	 * These values are in the language_COUNTRY form that java.util.Locale.toString gives, for
	 * example fr_CA.
	 */
	public static final String LOCALE_FRENCH_CANADIAN		= "fr_CA";
	public static final String LOCALE_SIMP_CHINESE			= "zh_CN";
	public static final String LOCALE_TRAD_CHINESE			= "zh_TW";
	public static final String LOCALE_BRAZILIAN_PROTUGUESE 	= "pt_BR";
	
	public static final String EMAIL 						= "Email";
	
	/**
	 * Oracle Database error codes as text. ORA-00001 is the unique-constraint violation.
	 */
	public static final String DATABASE_LENGTH_ERROR_CODE = "ORA-01461";
	
	public static final String DATABASE_INTEGRITY_ERROR_CODE = "ORA-00001";

	/**
	 * All keys share the prefix ums.ucp. and end with the field name's suffix, so
	 * UMS_CLIENT_UCP_maxPoolSize maps to ums.ucp.maxPoolSize.
	 */
	public static final String UMS_CLIENT_UCP_abandonedConnectionTimeout = "ums.ucp.abandonedConnectionTimeout";
	public static final String UMS_CLIENT_UCP_connectionWaitTimeout = "ums.ucp.connectionWaitTimeout";
	public static final String UMS_CLIENT_UCP_inactiveConnectionTimeout = "ums.ucp.inactiveConnectionTimeout";
	public static final String UMS_CLIENT_UCP_initialPoolSize = "ums.ucp.initialPoolSize";
	public static final String UMS_CLIENT_UCP_maxPoolSize = "ums.ucp.maxPoolSize";
	public static final String UMS_CLIENT_UCP_minPoolSize = "ums.ucp.minPoolSize";
	public static final String UMS_CLIENT_UCP_timeoutCheckInterval = "ums.ucp.timeoutCheckInterval";
	public static final String UMS_CLIENT_UCP_connectionPoolingSupported = "ums.ucp.connectionPoolingSupported";
}
