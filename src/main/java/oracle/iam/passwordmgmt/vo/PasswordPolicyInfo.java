package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

/**
 * A password policy: the rules that the passwords of the users it applies to must follow.
 */
public class PasswordPolicyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Utils copies each non-static field by name: the stored PasswordPolicy must declare a field
     * of the same name, and the name is the key in the framework's settings map. Renaming one
     * breaks both. The key is never copied onto a stored policy.
     */
    private String id;

    private String name;

    /**
     * Counts: a null or non-positive value sets no rule in OimPasswordPolicy.
     */
    private Integer minLength;

    /**
     * Null sets no limit; a stored policy whose minimum is above it is refused by validatePolicy.
     */
    private Integer maxLength;

    private Integer minAlphabets;

    private Integer minNumerals;

    private Integer minUppercase;

    private Integer minLowercase;

    private Integer minSpecialChars;

    /**
     * Flags: null counts as off in OimPasswordPolicy.
     */
    private Boolean complexPolicy;

    private Boolean startsWithAlphabet;

    private Boolean firstNameDisallowed;

    private Boolean lastNameDisallowed;

    private Boolean userIdDisallowed;

    /**
     * Lifecycle values are handed to later handlers as text, and left out when null.
     */
    private Integer minPasswordAgeInDays;

    private Integer passwordExpiresAfterInDays;

    private Integer passwordWarningAfterInDays;

    private Integer lockoutDuration;

    private Boolean chEnabled;

    private String chDefaultQuestions;

    private String chSource;

    private Integer chMinQuestions;

    private Integer chMinAnswers;

    private Integer chMaxIncorrectAttempts;

    private Integer chResponseMinLength;

    /**
     * The only primitive: it cannot be unset, defaults to false, and keeps its value when the
     * copied setting is null.
     */
    private boolean chAllowDuplicateResponses;

    /**
     * A positive count adds the history rule to OimPasswordPolicy.
     */
    private Integer numPasswordsInHistory;

    /** The key of the policy. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The name of the policy. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Rules: the fewest characters. */
    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    /** The most characters. */
    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    /** The fewest letters. */
    public Integer getMinAlphabets() {
        return minAlphabets;
    }

    public void setMinAlphabets(Integer minAlphabets) {
        this.minAlphabets = minAlphabets;
    }

    /** The fewest digits. */
    public Integer getMinNumerals() {
        return minNumerals;
    }

    public void setMinNumerals(Integer minNumerals) {
        this.minNumerals = minNumerals;
    }

    /** The fewest upper-case letters. */
    public Integer getMinUppercase() {
        return minUppercase;
    }

    public void setMinUppercase(Integer minUppercase) {
        this.minUppercase = minUppercase;
    }

    /** The fewest lower-case letters. */
    public Integer getMinLowercase() {
        return minLowercase;
    }

    public void setMinLowercase(Integer minLowercase) {
        this.minLowercase = minLowercase;
    }

    /** The fewest characters that are neither letters nor digits. */
    public Integer getMinSpecialChars() {
        return minSpecialChars;
    }

    public void setMinSpecialChars(Integer minSpecialChars) {
        this.minSpecialChars = minSpecialChars;
    }

    /** Whether the password must hold three of: upper-case, lower-case, digit, other. */
    public Boolean isComplexPolicy() {
        return complexPolicy;
    }

    public void setComplexPolicy(Boolean complexPolicy) {
        this.complexPolicy = complexPolicy;
    }

    /** Whether the password must begin with a letter. */
    public Boolean getStartsWithAlphabet() {
        return startsWithAlphabet;
    }

    public void setStartsWithAlphabet(Boolean startsWithAlphabet) {
        this.startsWithAlphabet = startsWithAlphabet;
    }

    /** Whether the password may not hold the user's first name. */
    public Boolean isFirstNameDisallowed() {
        return firstNameDisallowed;
    }

    public void setFirstNameDisallowed(Boolean firstNameDisallowed) {
        this.firstNameDisallowed = firstNameDisallowed;
    }

    /** Whether the password may not hold the user's last name. */
    public Boolean isLastNameDisallowed() {
        return lastNameDisallowed;
    }

    public void setLastNameDisallowed(Boolean lastNameDisallowed) {
        this.lastNameDisallowed = lastNameDisallowed;
    }

    /** Whether the password may not hold the user's login. */
    public Boolean isUserIdDisallowed() {
        return userIdDisallowed;
    }

    public void setUserIdDisallowed(Boolean userIdDisallowed) {
        this.userIdDisallowed = userIdDisallowed;
    }

    /** Lifecycle: the days before a password may be changed again. */
    public Integer getMinPasswordAgeInDays() {
        return minPasswordAgeInDays;
    }

    public void setMinPasswordAgeInDays(Integer minPasswordAgeInDays) {
        this.minPasswordAgeInDays = minPasswordAgeInDays;
    }

    /** The days after which a password expires. */
    public Integer getPasswordExpiresAfterInDays() {
        return passwordExpiresAfterInDays;
    }

    public void setPasswordExpiresAfterInDays(Integer passwordExpiresAfterInDays) {
        this.passwordExpiresAfterInDays = passwordExpiresAfterInDays;
    }

    /** The days after which the user is warned of the expiry. */
    public Integer getPasswordWarningAfterInDays() {
        return passwordWarningAfterInDays;
    }

    public void setPasswordWarningAfterInDays(Integer passwordWarningAfterInDays) {
        this.passwordWarningAfterInDays = passwordWarningAfterInDays;
    }

    /** The minutes an account stays locked. */
    public Integer getLockoutDuration() {
        return lockoutDuration;
    }

    public void setLockoutDuration(Integer lockoutDuration) {
        this.lockoutDuration = lockoutDuration;
    }

    /** Challenges: whether the users answer challenge questions. */
    public Boolean isChEnabled() {
        return chEnabled;
    }

    public void setChEnabled(Boolean chEnabled) {
        this.chEnabled = chEnabled;
    }

    /** The default questions, separated by ':'. */
    public String getChDefaultQuestions() {
        return chDefaultQuestions;
    }

    public void setChDefaultQuestions(String chDefaultQuestions) {
        this.chDefaultQuestions = chDefaultQuestions;
    }

    /** Who defines the questions. */
    public String getChSource() {
        return chSource;
    }

    public void setChSource(String chSource) {
        this.chSource = chSource;
    }

    /** The fewest questions a user sets. */
    public Integer getChMinQuestions() {
        return chMinQuestions;
    }

    public void setChMinQuestions(Integer chMinQuestions) {
        this.chMinQuestions = chMinQuestions;
    }

    /** The fewest answers asked at a reset. */
    public Integer getChMinAnswers() {
        return chMinAnswers;
    }

    public void setChMinAnswers(Integer chMinAnswers) {
        this.chMinAnswers = chMinAnswers;
    }

    /** The wrong answers allowed before the account locks. */
    public Integer getChMaxIncorrectAttempts() {
        return chMaxIncorrectAttempts;
    }

    public void setChMaxIncorrectAttempts(Integer chMaxIncorrectAttempts) {
        this.chMaxIncorrectAttempts = chMaxIncorrectAttempts;
    }

    /** The shortest answer. */
    public Integer getChResponseMinLength() {
        return chResponseMinLength;
    }

    public void setChResponseMinLength(Integer chResponseMinLength) {
        this.chResponseMinLength = chResponseMinLength;
    }

    /** Whether two answers may be the same. */
    public boolean isChAllowDuplicateResponses() {
        return chAllowDuplicateResponses;
    }

    public void setChAllowDuplicateResponses(boolean chAllowDuplicateResponses) {
        this.chAllowDuplicateResponses = chAllowDuplicateResponses;
    }

    /** How many earlier passwords a new one may not repeat. */
    public Integer getNumPasswordsInHistory() {
        return numPasswordsInHistory;
    }

    public void setNumPasswordsInHistory(Integer numPasswordsInHistory) {
        this.numPasswordsInHistory = numPasswordsInHistory;
    }
}
