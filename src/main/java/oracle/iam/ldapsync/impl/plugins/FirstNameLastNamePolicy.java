package oracle.iam.ldapsync.impl.plugins;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.ldapsync.api.CommonNamePolicy;
import oracle.iam.ldapsync.exception.CommonNameGenerationException;
import oracle.iam.ldapsync.impl.util.CommonNameGenerationUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;

/**
 * Generates a common name from first name and last name. Will incorporate
 * the middle initial if the name formed from first name and last name is
 * not unique. If that also does not work, a combination of first name,
 * last name and a sequence of alphabets between a-z will be used.
 * A space character (' ') is used to join the name components, which are
 * not trimmed individually; the composed common name is trimmed at the end.
 */
public class FirstNameLastNamePolicy implements CommonNamePolicy {
	
	/**
	 * Key looked up in the CommonNamePolicy resource bundle by getDescription.
	 */
	private final String DESCRIPTION_KEY = "FIRST_NAME_LAST_NAME_POLICY_DESCRIPTION";

	private final String SEPARATOR = " ";
	
	private char[] allAlphabets = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
	
	
	/**
	 * Given a map of user data generates a common name.
	 * @param userData User data as a map.
	 * @return A valid unique common name based on the logic.
	 * @throws CommonNameGenerationException
	 */
	@Override
	public String getCommonNameFromPolicy(Map<String, Object> userData) throws CommonNameGenerationException {
		String firstName = (String) userData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
		String lastName = (String) userData.get(UserManagerConstants.AttributeName.LASTNAME.getId());
		String middleName = (String) userData.get(UserManagerConstants.AttributeName.MIDDLENAME.getId());
		String existingCommonName = (String) userData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
		
		// Removed rather than read, so EXISTING_DATA is taken out of the caller's map and a second
		// call on the same map sees no existing data.
		Map<String, Object> existingData = (Map<String, Object>) userData.remove("EXISTING_DATA");
		
		
		// A missing first name is treated as empty, so "Doe" as the last name alone can still
		// produce the common name " Doe", which is trimmed to "Doe".
		if (firstName == null) {
			firstName = "";
		} //firstname could be null in the event it is not getting modified
		
		// On an update where first and last name are unchanged, ignoring case, the stored common
		// name is kept as it is, without any uniqueness check.
		if (existingData != null) {
			String oldFirstName = (String) existingData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
			String oldLastName = (String) existingData.get(UserManagerConstants.AttributeName.LASTNAME.getId());
			if (oldFirstName == null) {
				oldFirstName = "";
			}
			if (oldFirstName != null && oldFirstName.equalsIgnoreCase(firstName)) {
				if (oldLastName != null && oldLastName.equalsIgnoreCase(lastName)) {
					return existingCommonName;
				}
			}
		}
		if (firstName == null) {
			String policy = "oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy".substring( 
				"oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy".lastIndexOf(".") + 1);
			String message = "IAM-3010185" + ":" 
				+ LRB.DEFAULT.getString("IAM-3010185", 
					new Object[] {AttributeName.COMMONNAME.getId(),
						AttributeName.FIRSTNAME.getId(),
						policy});
			message += ":" + AttributeName.COMMONNAME.getId() + ":" + AttributeName.FIRSTNAME.getId()
				+ ":" + policy;
			CommonNameGenerationException exception = new CommonNameGenerationException(
					message, "IAM-3010185");
			exception.setParameters(new String[] { AttributeName.COMMONNAME.getId(),
					AttributeName.FIRSTNAME.getId(),
					policy });
			throw exception;
		} else {
			// A last name is mandatory; null or empty fails with IAM-3010185, and the last name
			// attribute is named as the missing one.
			if (lastName == null || lastName.length() == 0) {
				String policy = "oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy".substring( 
					"oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy".lastIndexOf(".") + 1);
				String message = "IAM-3010185" + ":" + LRB.DEFAULT.getString("IAM-3010185", 
					new Object[] { AttributeName.COMMONNAME.getId(),
						AttributeName.LASTNAME.getId(),
						policy });
				message += ":" + AttributeName.COMMONNAME.getId() + ":" + AttributeName.LASTNAME.getId()
					+ ":" + policy;
				CommonNameGenerationException exception = new CommonNameGenerationException(
					message, 
					"IAM-3010185");
				exception.setParameters( new String[] { AttributeName.COMMONNAME.getId(),
					AttributeName.LASTNAME.getId(),
					policy });
				throw exception;
			} else {
				// The middle initial is tried only once, and only when a non-empty middle name is
				// supplied.
				boolean canUseMiddleInitial = false;
				if (middleName != null && middleName.length() > 0) {
					canUseMiddleInitial = true;
				}
				String commonName = null;
				String middleAlphabets = null;
				int middleAlphabetsLength = 1;
				int index = 0;
				boolean useRandomAlphabet = false;
				boolean commonNameGenerated = false;
				try {
					// The utility is given the whole map, so this checks the common name value
					// already in userData. If that value is free, it is kept and the loop below
					// never runs.
					if (existingCommonName != null && !existingCommonName.isEmpty()) {
						if (!CommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
							commonName = existingCommonName;
							commonNameGenerated = true;
						}
					}					
					// The candidates are tried in order: "First Last", then "First M Last", then
					// "First a Last", "First b Last" ... "First z Last", then "First ab Last",
					// "First bc Last" and so on.
					while (!commonNameGenerated) {
						if (!useRandomAlphabet) {
							//first iteration where you don't need middle name or alphabets
							commonName = firstName.concat(SEPARATOR).concat(lastName);
							//in the next iteration use middle name or alphabets until you generate a unique common name
							useRandomAlphabet = true;
						} else {
							if (canUseMiddleInitial) {
								commonName = firstName.concat(SEPARATOR).concat(
										middleName.substring(0, 1)).concat(SEPARATOR).concat(lastName);
								canUseMiddleInitial = false;
							} else {
								// The index and length advance only after a candidate is rejected,
								// so a run is never generated twice.
								middleAlphabets = generateMiddleAlphabets(middleAlphabetsLength, index);
								commonName = firstName.concat(SEPARATOR).concat(middleAlphabets)
									.concat(SEPARATOR).concat(lastName);
							}
						}
						// The candidate must be written into userData before the check, because
						// isCommonNameExistingOrReserved reads it from the map. On return, the map
						// holds the last candidate tried.
						userData.put(AttributeName.COMMONNAME.getId(), commonName.trim());
						if (!commonNameGenerated && 
								CommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
							//Middle alphabets are taken as consecutive runs of the alphabet.
							//Once all runs of the current length are used up, the length grows
							//by one: single letters first, then two letters, then three ...
							if (!canUseMiddleInitial) {
								//if the set of alphabets for this iteration is exhausted
								// increase the count of alphabets to be used and reset the index
								// to start
								if (index + middleAlphabetsLength < 26) {
									index++;
								} else {
									index = 0;
									middleAlphabetsLength++;
									// Runs grow from 1 up to 25 letters; reaching 26 stops the
									// search with IAM-3010186.
									if (middleAlphabetsLength == 26) {
										//Give up once the run would span the whole alphabet.
										String message = "IAM-3010186" + ":" + LRB.DEFAULT
											.getString("IAM-3010186", 
												new Object[] { AttributeName.COMMONNAME.getId()} );
										CommonNameGenerationException exp = new CommonNameGenerationException(
											message, 
											"IAM-3010186");
										exp.setParameters( new String[] { AttributeName.COMMONNAME.getId()});
										throw exp;
									}
								}
							}
						} else {
							commonNameGenerated = true;
						}
					}
				} catch (Exception e) {
					// Every failure in the loop, including the IAM-3010186 above, reaches the
					// caller as IAM-3010183, with the original message passed as a parameter.
					CommonNameGenerationException exp = new CommonNameGenerationException(
						e.getMessage(),	"IAM-3010183");
					exp.setParameters( new String[] { AttributeName.COMMONNAME.getId(), LDAPSyncUtil.extractErrorMessage(e.getMessage()) });
					throw exp;
				}
				return commonName.trim();
			}
		}
	}

	/**
	 * Checks if a common name is valid or not for the given user data.
	 * @param commonName The common name value to be validated.
	 * @param userData The user data as a map.
	 * @return True if common name is valid, false otherwise.
	 */
	@Override
	public boolean isCommonNameValid(String commonName, Map<String, Object> userData) {
		// The check is purely textual; it does not look at uniqueness.
		return isCommonNameLexicallyValid(commonName, userData);
	}
	
	/**
	 * Returns a run of consecutive alphabets.
	 * @param middleAlphabetsLength Number of alphabets in the run.
	 * @param index Position in the alphabet where the run starts.
	 * @return The alphabets as a string.
	 */
	private String generateMiddleAlphabets(int middleAlphabetsLength, int index) {
		// The caller must keep index + middleAlphabetsLength at or below 26, the size of
		// allAlphabets.
		char[] alphabets = new char[middleAlphabetsLength];
		int j = index;
		for(int i=0; i<middleAlphabetsLength; ++i) {
			alphabets[i]  = allAlphabets[i+j];
		}
		return new String(alphabets);
	} 
	

	/**
	 * Checks if a common name is valid or not.
	 * The first token must equal the first name and the last token the last name,
	 * ignoring case. Anything between them must consist of letters only.
	 * No external service call happens. 
	 * @param commonName The common name
	 * @param userData Map containing fields of the user.
	 * @return True if valid common name, false if otherwise.
	 */
	private boolean isCommonNameLexicallyValid(String commonName, Map<String, Object> userData) {
		boolean isCommonNameValid = false;
		if (commonName == null || commonName.length() == 0) {
			// No common name to validate.
		} else {
			String firstName = (String) userData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
			if (firstName == null || firstName.length() == 0) {
				// No first name to validate against.
			} else {
				String lastName = (String) userData.get(UserManagerConstants.AttributeName.LASTNAME.getId());
				if (lastName == null || lastName.length() == 0) {
					// No last name to validate against.
				} else {
					// These positions hold the first and last space, not dots. With a single
					// space, both values are the same.
					int firstDotPosition = commonName.indexOf(SEPARATOR);
					if (firstDotPosition == -1 || firstDotPosition == 0) {
						// Invalid common name. No spaces.
					} else {
						int lastDotPosition = commonName.lastIndexOf(SEPARATOR);
						String extractedFirstName = null;
						String extractedLastName = null;
						
						// A trailing space means there is no last token, so the name is rejected.
						if (lastDotPosition == commonName.length() - 1) {
							// Space at the end. Invalid common name.
						} else {
							if (firstDotPosition != lastDotPosition) {
								// Two spaces next to each other leave an empty middle token, which
								// is rejected.
								if (lastDotPosition == firstDotPosition + 1) {
									// Empty spaces in between two tokens.
								} else {
									String extractedMiddleName = commonName.substring(firstDotPosition + 1, lastDotPosition);
									// The middle part may be one or more letters, such as an
									// initial or a generated run. Any other character, including
									// an inner space, makes the name invalid.
									if (!areAllValidCharacters(extractedMiddleName)) {
										//Middle name contains characters other than alphabets.
									} else {
										extractedFirstName = commonName.substring(0, firstDotPosition);
										extractedLastName = commonName.substring(lastDotPosition + 1);
										if (extractedFirstName.equalsIgnoreCase(firstName) && extractedLastName.equalsIgnoreCase(lastName)) {
										//match
											isCommonNameValid = true;
										}
									}
								}
							} else {
								extractedFirstName = commonName.substring(0, firstDotPosition);
								extractedLastName = commonName.substring(lastDotPosition + 1);
								if (extractedFirstName.equalsIgnoreCase(firstName) && extractedLastName.equalsIgnoreCase(lastName)) {
								//match
									isCommonNameValid = true;
								}
							}
						}
					}
				}
			}
		}
		return isCommonNameValid;
	}
	
	/**
	 * Returns true for an empty string. The callers only pass a middle part that is at least one
	 * character long.
	 */
	private boolean areAllValidCharacters(String middleName) {
		char[] nameCharArray = null;
		boolean areAllCharacters = true;
		nameCharArray = middleName.toCharArray();

		for (int i = 0; i < nameCharArray.length; i++) {
			// Character.isLetter accepts letters from any script, not only a to z.
			if (!Character.isLetter(nameCharArray[i])) {
				areAllCharacters = false;
				break;
			}
		}
		return areAllCharacters;
	}	
	
	/**
	 * Returns policy description localized to the given locale.
	 * @param locale The locale for which the description must be fetched. If set to 
	 * null returns description in default locale.
	 * @return String containing policy description
	 */
	@Override
	public String getDescription(Locale locale) {
		if (locale == null) {
			// With a null locale, the bundle lookup uses the JVM default locale. A missing key
			// raises MissingResourceException.
			return ResourceBundle.getBundle("oracle.iam.identity.usermgmt.utils.CommonNamePolicy").getString(DESCRIPTION_KEY);
		} else {
			return ResourceBundle.getBundle("oracle.iam.identity.usermgmt.utils.CommonNamePolicy", locale).getString(DESCRIPTION_KEY);
		}
	}
	
}
