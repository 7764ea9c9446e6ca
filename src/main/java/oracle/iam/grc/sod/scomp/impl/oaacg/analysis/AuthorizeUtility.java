package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.util.encoders.Hex;

/**
 * Performs an HTTP digest challenge and then an authorize call. The instance keeps state between
 * the two steps, so one object should serve one exchange at a time.
 */
public class AuthorizeUtility {
	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
	String className = this.getClass().getName();
	private Map<String, String> mAuthenticateFields;
	public static final String QOP_AUTH = "auth";
	/**
	 * Shared across instances and used only to generate the client nonce keys.
	 */
	private static final SecureRandom secureRandom = new SecureRandom();
	private String mUrl, mUsername, mPassword;
	String myResponse = "";

	/**
	 * Performs the digest challenge/authorize exchange and returns the server
	 * response
	 * 
	 * @param connParams Map of connection parameters: sodServerURL, username,
	 *                   password
	 * @return Authorize response
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public String getAuthorizeResponse(Map connParams) throws IOException, NoSuchAlgorithmException {
		String methodName = "getAuthorizeResponse";
		// The order matters: initialize sets the URL and credentials, challenge fills the nonce
		// fields, and authorize needs both.
		initialize(connParams);
		challenge();
		myResponse = authorize();
		logger.debug(className + "/" + methodName + ":Authorize Response received");
		return myResponse;
	}

	/**
	 * Method to initialize data members
	 * 
	 * @param connParams Map of connection parameters: sodServerURL, username,
	 *                   password
	 */
	public void initialize(Map connParams) {
		String methodName = "initialize";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		// Missing keys leave the field null, and getURL then builds a URL beginning with "null/".
		mUrl = (String) connParams.get("sodServerURL");
		mUsername = (String) connParams.get("username");
		mPassword = (String) connParams.get("password");
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
	}

	/**
	 * Invokes authorize URL to get challenge response
	 * 
	 * @throws IOException
	 */
	public final void challenge() throws IOException {
		String methodName = "challenge";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		// The first request is sent without credentials. Only the WWW-Authenticate header of its
		// reply is used.
		URLConnection myConnection = openURLConnection(Constants.ACTION_AUTHORIZE);
		BufferedReader myInReader = sendRequest(myConnection);
		// The body is discarded. Closing the reader releases the connection.
		if (myInReader != null) {
			myInReader.close();
		}
		String myAuthenticateValue = readResponseHeader(myConnection, "WWW-Authenticate");
		StringBuilder myWWWAuthenticate = new StringBuilder();
		myWWWAuthenticate.append("WWW-Authenticate:").append(myAuthenticateValue);
		logger.debug(className + "/" + methodName + ":myWWWAuthenticate:" + myWWWAuthenticate.toString());
		// When the header is missing, the parsed fields stay unset and the later getAuthorization
		// fails with a NullPointerException.
		if (myAuthenticateValue != null) {
			parseWWWAuthenticateHeader(myAuthenticateValue);
		} else {
			logger.error(
					className + "/" + methodName + " : Response Header value for WWW-Authenticate is null or empty");
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
	}

	/**
	 * Opens URLConnection
	 * 
	 * @param action Action to be performed(authorize)
	 * @return Returns URLConnection
	 * @throws IOException
	 */
	protected final URLConnection openURLConnection(String action) throws IOException {
		String methodName = "openURLConnection";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		logger.debug("openURLConnection(" + action + ")");
		String url = getURL(action);
		logger.debug(className + "/" + methodName + ":URL:" + url);
		URL wsURL = new URL(url.toString());
		URLConnection connection = wsURL.openConnection();
		// This sets doOutput, but no body is ever written.
		connection.setDoOutput(true);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return connection;

	}

	/**
	 * Returns URL
	 * 
	 * @param action Action to be performed(authorize)
	 * @return URL
	 */
	protected final String getURL(String action) {
		String methodName = "getURL";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		StringBuilder url = new StringBuilder();
		url.append(mUrl).append("/").append(action);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return url.toString();
	}

	/**
	 * Method to send request
	 * 
	 * @param connection
	 * @return BufferedReader
	 * @throws IOException
	 */
	protected final BufferedReader sendRequest(URLConnection connection) throws IOException {
		String methodName = "sendRequest";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		BufferedReader myInReader = null;
		try {
			myInReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			// Error replies such as 401 throw from getInputStream, so the body is read from the
			// error stream instead. The cast assumes an HTTP connection.
			InputStream err = ((HttpURLConnection) connection).getErrorStream();
			// If err is null it is only logged. The next line then fails on a null stream.
			if (err == null) {
				logger.error(className + "/" + methodName + ":Error:" + e);
			}
			myInReader = new BufferedReader(new InputStreamReader(err, "UTF-8"));
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return myInReader;
	}

	/**
	 * Read response header
	 * 
	 * @param connection
	 * @param name Header name
	 * @return returns value of header name
	 */
	protected final String readResponseHeader(URLConnection connection, String name) {
		String methodName = "readResponseHeader";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		logger.debug("readResponseHeader(" + name + ")");
		// Returns null when the header is absent.
		String value = connection.getHeaderField(name);
		logger.debug(className + "/" + methodName + ":header=" + name + "; value=" + value);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return value;
	}

	/**
	 * Method to parse the header string and fetch the details required for
	 * authorization
	 * 
	 * @param authenticateValue
	 */
	private void parseWWWAuthenticateHeader(String authenticateValue) {
		String methodName = "parseWWWAuthenticateHeader";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		// Replaced on every parse, so fields from an earlier challenge do not carry over.
		mAuthenticateFields = new HashMap<String, String>();
		// split the header string by the ,(comma) delimiter
		String[] myFields = authenticateValue.split(",");
		// drop the leading scheme (e.g. "Digest ") from the first field
		myFields[0] = myFields[0].split(" ")[1];
		for (int i = 0; i < myFields.length; i++) {
			// get the name and value of each field separated by the "="
			String[] myFieldNameValue = myFields[i].split("=", 2);
			String myFieldName = myFieldNameValue[0].trim();
			// Quotes are kept. For example, nonce="abc" is stored as "\"abc\"".
			String myFieldValue = myFieldNameValue[1].trim();
			mAuthenticateFields.put(myFieldName, myFieldValue);
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
	}

	/**
	 * Sends the authorization string and returns the server response
	 * 
	 * @return Authorize response
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public final String authorize() throws NoSuchAlgorithmException, IOException {
		String methodName = "authorize";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		String myAuthorization = getAuthorization();
		logger.debug(className + "/" + methodName + ":Authorization string generated");
		URLConnection myConnection = openURLConnection(Constants.ACTION_AUTHORIZE);
		myConnection.setRequestProperty("Authorization", myAuthorization);
		BufferedReader myInReader = sendRequest(myConnection);
		String myResponse = readResponseFeed(myInReader);
		logger.debug(className + "/" + methodName + ":Response received");

		if (myInReader != null) {
			myInReader.close();
		}
		// Any body without "authtoken" counts as a failure, and the whole body becomes the
		// exception message.
		if (!myResponse.toString().contains("authtoken")) {
			throw new RuntimeException(myResponse);
		}

		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return myResponse;
	}

	/**
	 * Method to generate the digest authorization string
	 * 
	 * @return authorization string
	 * @throws NoSuchAlgorithmException
	 */
	protected final String getAuthorization() throws NoSuchAlgorithmException {
		String methodName = "getAuthorization";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		// The nonce count is fixed because each challenge's nonce is used only once here.
		String myNC = "00000001";
		String myCNonce = generateHashedKey();
		// Must use the same nc and cnonce that go into the header, or the server's recomputation
		// will not match.
		String myResponse = computeResponse(myNC, myCNonce);
		StringBuilder myAuthorization = new StringBuilder("Digest ");
		// The header realm is fixed to AACG, while the hash uses the realm from the challenge. The
		// two must be equal for the response to verify.
		myAuthorization.append("username=").append(mUsername).append(",").append("realm=AACG").append(",")
				.append("nonce=").append(mAuthenticateFields.get("nonce")).append(",").append("uri=")
				.append("/" + Constants.ACTION_AUTHORIZE).append(",").append("qop=" + QOP_AUTH).append(",").append("nc=")
				.append(myNC).append(",").append("cnonce=").append(myCNonce).append(",").append("response=")
				.append(myResponse).append(",").append("opaque=").append(mAuthenticateFields.get("opaque"));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return myAuthorization.toString();
	}

	/**
	 * Method to fetch the response string
	 * 
	 * @param inReader : BufferedReader object
	 * @return response string
	 * @throws IOException
	 */
	protected final String readResponseFeed(BufferedReader inReader) throws IOException {
		String methodName = "readResponseFeed";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		StringBuilder myResponse = new StringBuilder();
		String myLine = "";
		// Line breaks are dropped, so a multi-line body comes back joined into one line.
		while ((myLine = inReader.readLine()) != null) {
			myResponse.append(myLine);
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return myResponse.toString();
	}

	/**
	 * Method to generate a random hex-encoded key
	 * 
	 * @return encoded key
	 */
	public String generateHashedKey() {
		String methodName = "generateHashedKey";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		byte[] key = generateNewKey();
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return encodeKey(key);
	}

	/**
	 * Generates a 192-bit 3DES key.
	 * 
	 * @return
	 */
	public byte[] generateNewKey() {
		String methodName = "generateNewKey";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		// 192 bits gives a 24-byte key, which hex-encodes to a 48-character cnonce.
		KeyGenerationParameters keyGenerationParameters = new KeyGenerationParameters(secureRandom, 192);

		DESedeKeyGenerator keyGenerator = new DESedeKeyGenerator();
		keyGenerator.init(keyGenerationParameters);
		byte[] key = keyGenerator.generateKey();
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return key;
	}

	/**
	 * Encode the raw 3DES key to hexadecimal string for output.
	 * 
	 * @param key
	 * @return
	 */
	public String encodeKey(byte[] key) {
		String methodName = "encodeKey";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		byte[] keyhex = Hex.encode(key);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		// Hex output is ASCII, so casting each byte to a char is lossless.
		return new String(toChars(keyhex));
	}

	/**
	 * Method to convert byte array to character array
	 * 
	 * @param in byte array
	 * @return Converted character array
	 */
	private char[] toChars(byte[] in) {
		String methodName = "toChars";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		char[] out = new char[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = (char) in[i];
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return out;
	}

	/**
	 * Method to compute the digest response
	 * 
	 * @param nc
	 * @param cnonce
	 * @return Hashed response
	 * @throws NoSuchAlgorithmException
	 */
	private String computeResponse(String nc, String cnonce) throws NoSuchAlgorithmException {
		String methodName = "computeResponse";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		StringBuilder myHA1 = new StringBuilder();
		// HA1 is username:realm:password.
		myHA1.append(mUsername).append(":").append(mAuthenticateFields.get("realm")).append(":").append(mPassword);
		String encryptedHA1 = encrypt(myHA1.toString());
		StringBuilder myHA2 = new StringBuilder();
		// HA2 uses GET and the authorize URI, and these must match the request the server sees.
		myHA2.append("GET").append(":").append("/" + Constants.ACTION_AUTHORIZE);
		String encryptedHA2 = encrypt(myHA2.toString());
		StringBuilder myResponse = new StringBuilder();
		// Example layout: HA1:nonce:00000001:cnonce:qop:HA2. If qop is absent from the challenge,
		// this throws a NullPointerException.
		myResponse.append(encryptedHA1).append(":").append(mAuthenticateFields.get("nonce").toString()).append(":")
				.append(nc).append(":").append(cnonce).append(":").append(mAuthenticateFields.get("qop").toString())
				.append(":").append(encryptedHA2);
		String myEncryptedResponse = encrypt(myResponse.toString());
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return myEncryptedResponse.toString();
	}

	/**
	 * Method to compute the SHA-1 digest of the payload
	 * 
	 * @param input payload
	 * @return hex-encoded SHA-1 digest
	 * @throws NoSuchAlgorithmException
	 */
	public static String encrypt(String input) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// Uses the platform default charset, so non-ASCII credentials may hash differently on
		// different hosts.
		md.update(input.getBytes());
		byte[] sha1hash = md.digest();
		return toHexString(sha1hash);
	}

	/**
	 * Method to convert to Hex string
	 * 
	 * @param data byte array
	 * @return Hex string
	 */
	private static String toHexString(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The high nibble goes first, so each byte becomes two lowercase hex characters. For
			// example, 0x3F becomes "3f".
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			// Runs exactly twice per byte: first the high nibble, then the low nibble.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}
				// The mask keeps negative bytes within 0 to 15.
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
