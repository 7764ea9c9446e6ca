package oracle.iam.transUI.impl;

public class transUIEngine {
	/*
	singleton: only one instance of transUIEngine
	is shared by all callers.
    */
	private static transUIEngine obj;
	
	/*
	returns the singleton instance, creating it under a lock when needed
	*/
	public static transUIEngine getfeatureEngine() {
		
		// Once set, obj is read without the lock; the second check under the lock keeps two
		// threads from each creating an instance.
		if(obj != null) return obj;		
		synchronized(transUIEngine.class) {
		if(obj == null) obj = new transUIEngine();				
		}		
		return obj;		
	}
	
	/*
	 * Convert a string by swapping the location of first name and last
	 * name.
	 * 
	 * @param inputString string to be reversed     
	 * 
	 * @return the reversed string
	 */
	 public String reverse(String inputString){
		 
		 //Get first and last name by the index of space character
		 if(inputString.indexOf(" ") < 0) return inputString;
		 String firstname = inputString.substring(0, inputString.indexOf(" "));
		 // Everything after the first space is the last name, so "Ann Lee Ray" gives "Lee Ray
		 // Ann".
		 String lastname = inputString.substring(inputString.indexOf(" ")+1, inputString.length());
		 
		 // Put last name ahead of first name
		 String reversedString = lastname+" "+firstname;
		 
		 return reversedString;
	 }

}
