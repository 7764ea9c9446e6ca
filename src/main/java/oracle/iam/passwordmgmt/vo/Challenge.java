package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A challenge question (its key and its text in a locale) and the user's response, where known.
 */
public class Challenge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final String question;

    /**
     * Only the response can change after construction; serializing a challenge needs its response
     * to be serializable.
     */
    private Object response;

    public Challenge(String id, String question, Object response) {
        this.id = id;
        this.question = question;
        this.response = response;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }
}
