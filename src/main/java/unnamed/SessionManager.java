package unnamed;

/**
 * Holder of the login and sign-up screens' session state; the screens only create it and its builder.
 */
public class SessionManager {

    /** The sign-up screen's builder. */
    public static class Builder {
    }
}
