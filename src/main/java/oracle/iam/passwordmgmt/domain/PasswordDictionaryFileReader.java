package oracle.iam.passwordmgmt.domain;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.iam.passwordmgmt.vo.PasswordDictionary;

/**
 * Reads a delimited word file into a lower-cased, trimmed set, cached per file path for the life
 * of the class.
 */
public class PasswordDictionaryFileReader implements PasswordDictionaryReader {

    //Caching the file contents
    private static Map<String,Set<String>> passwdDictionaryCache = new HashMap<String,Set<String> >();
    
    public Set<String> getWords(PasswordDictionary dictionary) {

        //Caching the file contents based on name.If the file is same use the same contents,else parse the file
        String dictionaryFilePath = dictionary.getPasswordDictionaryLocation();
        // Keyed by location only; two dictionaries at one path with different delimiters share the
        // first parsed result.
        if(passwdDictionaryCache.containsKey(dictionaryFilePath))
            return  passwdDictionaryCache.get(dictionaryFilePath);
        
        Set<String> dictionaryWords = parse(dictionary);
        // A failed parse throws before this point, so nothing is cached for it.
        passwdDictionaryCache.put(dictionaryFilePath, dictionaryWords);
        return dictionaryWords;
    }
    
    private Set<String> parse(PasswordDictionary dictionary) {

        Set<String> dictionaryWords = new HashSet<String>();
        StringBuffer dictionaryFileContents = new StringBuffer();
        BufferedReader reader;
        try {
            // The reader is never closed.
            reader = new BufferedReader(new FileReader(dictionary.getPasswordDictionaryLocation()));
            String currLine;
            while ((currLine = reader.readLine()) != null) {

                dictionaryFileContents.append(currLine);
                // Each line end is turned into the delimiter so that a line break also separates
                // words; e.g. "a,b" and "c" with ',' give a, b, c.
                dictionaryFileContents.append(dictionary.getDelimiter());
            }

            //Dictionary words are stored trimmed and in lower case
            StringTokenizer tokenizer = new StringTokenizer(dictionaryFileContents.toString(), new String(new char[] {dictionary.getDelimiter()}));
            while (tokenizer.hasMoreTokens()) {

                dictionaryWords.add(tokenizer.nextToken().trim().toLowerCase());
            }
        }
        catch (FileNotFoundException e) {
            //A missing dictionary file is reported to the caller
            throw new IllegalStateException("Password dictionary file not found: " + dictionary.getPasswordDictionaryLocation(), e);
        }
        catch (IOException e) {
           //An unreadable dictionary file is reported to the caller
           throw new IllegalStateException("Password dictionary file could not be read: " + dictionary.getPasswordDictionaryLocation(), e);
        }

        return dictionaryWords;
    
    }

}
