package unnamed;

/**
 * The signed-in user's profile as the login reply gives it, in the order of the login reply's
 * details. The store (BookmarkManager) saves it and gives it back.
 */
public class UserInfo {
    public String userId;
    public String firstName;
    public String lastName;
    public String email;
    public String source;
    public String accountType;
    public String sessionKey;
    public int role;
    public String status;
    public String avatarUrl;
    public String secret;
    public String providerId;

    /**
     * Takes the 12 values in the order of the login reply's details: the session key is the key
     * the store keeps the session under.
     */
    public UserInfo(String userId, String firstName, String lastName, String email, String source,
            String accountType, String sessionKey, int role, String status, String avatarUrl,
            String secret, String providerId) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.source = source;
        this.accountType = accountType;
        this.sessionKey = sessionKey;
        this.role = role;
        this.status = status;
        this.avatarUrl = avatarUrl;
        this.secret = secret;
        this.providerId = providerId;
    }

    /** Returns the user's id on the server. */
    public String getUserId() {
        return userId;
    }

    /** Returns the first name. */
    public String getFirstName() {
        return firstName;
    }

    /** Returns the last name. */
    public String getLastName() {
        return lastName;
    }

    /** Returns the email address. */
    public String getEmail() {
        return email;
    }

    /** Returns the source, the provider the user signed in with. */
    public String getSource() {
        return source;
    }

    /** Returns the account type. */
    public String getAccountType() {
        return accountType;
    }

    /** Returns the key the session is kept under. */
    public String getSessionKey() {
        return sessionKey;
    }

    /** Returns the role. */
    public int getRole() {
        return role;
    }

    /** Returns the account status (the provider's name for a social sign-in). */
    public String getStatus() {
        return status;
    }

    /** Returns the avatar's URL. */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** Returns the secret. */
    public String getSecret() {
        return secret;
    }

    /** Returns the provider's user id. */
    public String getProviderId() {
        return providerId;
    }
}
