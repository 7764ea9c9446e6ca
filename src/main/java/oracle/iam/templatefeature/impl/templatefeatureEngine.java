/*
 * Provides one shared engine instance whose only operation swaps the text before and after the
 * first space of a string.
 */
package oracle.iam.templatefeature.impl;

public class templatefeatureEngine{

private static templatefeatureEngine obj;

    /**
     * Creates the instance lazily. The unsynchronized null check is repeated under the class lock
     * so that two first callers cannot each create one.
     */
    public  static templatefeatureEngine getfeatureEngine(){
        if(obj !=null) {
            return  obj;
        }
        synchronized(templatefeatureEngine.class){
            if (obj == null){
                obj =new templatefeatureEngine();
            }
        }
        return obj;
    }

    public String reverse (String inputString){
     // For "Jane Doe", indexOf returns 4, giving "Jane" and "Doe" and the result "Doe Jane". Input
     // without a space makes indexOf return -1, and the substring call then throws.
     String firstname=inputString.substring(0,inputString.indexOf(" "));
     String lastname=inputString.substring(inputString.indexOf(" ")+1,inputString.length());
     String reversedString=lastname+" "+firstname;
    
    return reversedString;
    }

}
