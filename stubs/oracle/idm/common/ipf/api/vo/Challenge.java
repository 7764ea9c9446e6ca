// Stand-in for oracle.idm.common.ipf.api.vo.Challenge, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.vo;

/** A challenge question with its answer. */
public class Challenge {

    private final String question;

    private final char[] response;

    public Challenge(String question, char[] response) {
        this.question = question;
        this.response = response;
    }

    public String getQuestion() {
        return question;
    }

    public char[] getResponse() {
        return response;
    }
}
