/*
 * Carries one password policy as plain state: each getter returns exactly what its setter last
 * stored, with no checks, defaults or links between fields. A caller that needs minLength not
 * above maxLength, or the minimum counts to fit within it, must check that itself. Rules and
 * settings are boxed Integer and Boolean and may be null, while createby and updateby are
 * primitive ints that start at 0. The Date fields are held by reference.
 */
package oracle.iam.passwordmgmt.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored password policy: a row of table PWR, with the same rules and settings as
 * {@link oracle.iam.passwordmgmt.vo.PasswordPolicyInfo} and who created and last changed it.
 */
public class PasswordPolicy implements Serializable {

    /**
     * Fixed at 1, so Java serialization still reads older streams after compatible changes such as
     * an added field, which then reads as null or 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A text key, unlike the Long id of AbstractEntity, which this class does not extend.
     */
    private String id;

    private String name;

    /**
     * No field has an initializer, so this one, maxLength and the minimum counts below stay null
     * until set; a policy with minLength 8 and maxLength 6 is stored as given.
     */
    private Integer minLength;

    private Integer maxLength;

    private Integer minAlphabets;

    private Integer minNumerals;

    private Integer minUppercase;

    private Integer minLowercase;

    private Integer minSpecialChars;

    /**
     * Boolean, not boolean: unboxing a null, as in if (policy.getComplexPolicy()), throws
     * NullPointerException, so test for null first.
     */
    private Boolean complexPolicy;

    private Boolean startsWithAlphabet;

    private Boolean firstNameDisallowed;

    private Boolean lastNameDisallowed;

    private Boolean userIdDisallowed;

    /**
     * Day counts are held as given; nothing here compares minPasswordAgeInDays with
     * passwordExpiresAfterInDays or passwordWarningAfterInDays.
     */
    private Integer minPasswordAgeInDays;

    private Integer passwordExpiresAfterInDays;

    private Integer passwordWarningAfterInDays;

    private Integer lockoutDuration;

    /**
     * The ch fields follow the same rules as the rest, boxed, nullable and unchecked; for example
     * chMinAnswers may be stored above chMinQuestions.
     */
    private Boolean chEnabled;

    /**
     * A single String: any list inside it is kept as one text and is not split or parsed by this
     * class.
     */
    private String chDefaultQuestions;

    private String chSource;

    private Integer chMinQuestions;

    private Integer chMinAnswers;

    private Integer chMaxIncorrectAttempts;

    private Integer chResponseMinLength;

    private Boolean chAllowDuplicateResponses;

    /**
     * Null and 0 stay distinct here; what each of them means is left to the code that reads the
     * policy.
     */
    private Integer numPasswordsInHistory;

    /**
     * getCreate hands out the stored Date object itself, so changing the returned Date changes the
     * policy too.
     */
    private Date create;

    /**
     * Primitive int, so it reads 0 until set and can't hold null, unlike the boxed fields above.
     */
    private int createby;

    private Date update;

    private int updateby;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getMinAlphabets() {
        return minAlphabets;
    }

    public void setMinAlphabets(Integer minAlphabets) {
        this.minAlphabets = minAlphabets;
    }

    public Integer getMinNumerals() {
        return minNumerals;
    }

    public void setMinNumerals(Integer minNumerals) {
        this.minNumerals = minNumerals;
    }

    public Integer getMinUppercase() {
        return minUppercase;
    }

    public void setMinUppercase(Integer minUppercase) {
        this.minUppercase = minUppercase;
    }

    public Integer getMinLowercase() {
        return minLowercase;
    }

    public void setMinLowercase(Integer minLowercase) {
        this.minLowercase = minLowercase;
    }

    public Integer getMinSpecialChars() {
        return minSpecialChars;
    }

    public void setMinSpecialChars(Integer minSpecialChars) {
        this.minSpecialChars = minSpecialChars;
    }

    public Boolean getComplexPolicy() {
        return complexPolicy;
    }

    public void setComplexPolicy(Boolean complexPolicy) {
        this.complexPolicy = complexPolicy;
    }

    public Boolean getStartsWithAlphabet() {
        return startsWithAlphabet;
    }

    public void setStartsWithAlphabet(Boolean startsWithAlphabet) {
        this.startsWithAlphabet = startsWithAlphabet;
    }

    public Boolean getFirstNameDisallowed() {
        return firstNameDisallowed;
    }

    public void setFirstNameDisallowed(Boolean firstNameDisallowed) {
        this.firstNameDisallowed = firstNameDisallowed;
    }

    public Boolean getLastNameDisallowed() {
        return lastNameDisallowed;
    }

    public void setLastNameDisallowed(Boolean lastNameDisallowed) {
        this.lastNameDisallowed = lastNameDisallowed;
    }

    public Boolean getUserIdDisallowed() {
        return userIdDisallowed;
    }

    public void setUserIdDisallowed(Boolean userIdDisallowed) {
        this.userIdDisallowed = userIdDisallowed;
    }

    public Integer getMinPasswordAgeInDays() {
        return minPasswordAgeInDays;
    }

    public void setMinPasswordAgeInDays(Integer minPasswordAgeInDays) {
        this.minPasswordAgeInDays = minPasswordAgeInDays;
    }

    public Integer getPasswordExpiresAfterInDays() {
        return passwordExpiresAfterInDays;
    }

    public void setPasswordExpiresAfterInDays(Integer passwordExpiresAfterInDays) {
        this.passwordExpiresAfterInDays = passwordExpiresAfterInDays;
    }

    public Integer getPasswordWarningAfterInDays() {
        return passwordWarningAfterInDays;
    }

    public void setPasswordWarningAfterInDays(Integer passwordWarningAfterInDays) {
        this.passwordWarningAfterInDays = passwordWarningAfterInDays;
    }

    public Integer getLockoutDuration() {
        return lockoutDuration;
    }

    public void setLockoutDuration(Integer lockoutDuration) {
        this.lockoutDuration = lockoutDuration;
    }

    public Boolean getChEnabled() {
        return chEnabled;
    }

    public void setChEnabled(Boolean chEnabled) {
        this.chEnabled = chEnabled;
    }

    public String getChDefaultQuestions() {
        return chDefaultQuestions;
    }

    public void setChDefaultQuestions(String chDefaultQuestions) {
        this.chDefaultQuestions = chDefaultQuestions;
    }

    public String getChSource() {
        return chSource;
    }

    public void setChSource(String chSource) {
        this.chSource = chSource;
    }

    public Integer getChMinQuestions() {
        return chMinQuestions;
    }

    public void setChMinQuestions(Integer chMinQuestions) {
        this.chMinQuestions = chMinQuestions;
    }

    public Integer getChMinAnswers() {
        return chMinAnswers;
    }

    public void setChMinAnswers(Integer chMinAnswers) {
        this.chMinAnswers = chMinAnswers;
    }

    public Integer getChMaxIncorrectAttempts() {
        return chMaxIncorrectAttempts;
    }

    public void setChMaxIncorrectAttempts(Integer chMaxIncorrectAttempts) {
        this.chMaxIncorrectAttempts = chMaxIncorrectAttempts;
    }

    public Integer getChResponseMinLength() {
        return chResponseMinLength;
    }

    public void setChResponseMinLength(Integer chResponseMinLength) {
        this.chResponseMinLength = chResponseMinLength;
    }

    public Boolean getChAllowDuplicateResponses() {
        return chAllowDuplicateResponses;
    }

    public void setChAllowDuplicateResponses(Boolean chAllowDuplicateResponses) {
        this.chAllowDuplicateResponses = chAllowDuplicateResponses;
    }

    public Integer getNumPasswordsInHistory() {
        return numPasswordsInHistory;
    }

    public void setNumPasswordsInHistory(Integer numPasswordsInHistory) {
        this.numPasswordsInHistory = numPasswordsInHistory;
    }

    public Date getCreate() {
        return create;
    }

    /**
     * Keeps the reference it is given; pass a copy to keep the policy apart from later changes to
     * the caller's Date.
     */
    public void setCreate(Date create) {
        this.create = create;
    }

    public int getCreateby() {
        return createby;
    }

    public void setCreateby(int createby) {
        this.createby = createby;
    }

    public Date getUpdate() {
        return update;
    }

    /**
     * Same reference rule as setCreate: the policy holds the given Date object itself.
     */
    public void setUpdate(Date update) {
        this.update = update;
    }

    public int getUpdateby() {
        return updateby;
    }

    /**
     * Any int is accepted, including 0 and negatives, and nothing ties it to createby.
     */
    public void setUpdateby(int updateby) {
        this.updateby = updateby;
    }
}
