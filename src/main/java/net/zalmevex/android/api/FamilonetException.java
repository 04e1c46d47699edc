/*
 * Defines the exception types of the API layer: a base checked exception that logs as it is built,
 * subclasses for HTTP status codes, and subclasses for error types named in a server reply's JSON
 * body. FamilonetExceptionFactory picks the status-code subclasses and FamilonetHttpClient the
 * body-type ones, so callers can catch the base type or a specific case. ValidationException also
 * carries per-attribute errors parsed from a JSON array.
 */
package net.zalmevex.android.api;

import net.zalmevex.android.logging.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilonetException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Logs the message when the instance is created, whether or not it is later thrown; every
     * subclass reaches one of these two constructors through super.
     */
    public FamilonetException(String message) {
        super(message);
        Logger.log("thrown: %s", message);
    }

    /**
     * Wraps a lower-level cause such as a JSONException or IOException; throwable must not be
     * null, since its message is read for the log line.
     */
    public FamilonetException(Throwable throwable) {
        super(throwable);
        Logger.log(throwable, "%s", throwable.getMessage());
    }

    /**
     * HTTP 503 status code.
     */
    public static class E503 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public E503(String message) {
            super(message);
        }
    }

    /**
     * HTTP 502 status code.
     */
    public static class E502 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public E502(String message) {
            super(message);
        }
    }

    /**
     * HTTP 500 status code.
     */
    public static class E500 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public E500(String message) {
            super(message);
        }
    }

    /**
     * HTTP 410 status code.
     */
    public static class E410 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        /**
         * Static, so the code can be read from the class itself without an instance; of the
         * status-code classes, only E410, E404, E403 and E401 define one.
         */
        public static int getCode() {
            return 410;
        }

        public E410(String message) {
            super(message);
        }
    }

    /**
     * HTTP 404 status code.
     */
    public static class E404 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public static int getCode() {
            return 404;
        }

        public E404(String message) {
            super(message);
        }
    }

    /**
     * HTTP 403 status code.
     */
    public static class E403 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public static int getCode() {
            return 403;
        }

        public E403(String message) {
            super(message);
        }
    }

    /**
     * HTTP 401 status code.
     */
    public static class E401 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public static int getCode() {
            return 401;
        }

        public E401(String message) {
            super(message);
        }
    }

    /**
     * HTTP 429 status code.
     */
    public static class E429 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public E429(String message) {
            super(message);
        }
    }

    /**
     * HTTP 400 status code.
     */
    public static class E400 extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public E400(String message) {
            super(message);
        }
    }

    /**
     * A request to an endpoint was initiated, but no response was returned.
     */
    public static class RequestUncompleted extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public RequestUncompleted(String message) {
            super(message);
        }
    }

    /**
     * An API error of an unknown type.
     */
    public static class Unexplained extends FamilonetException {

        private static final long serialVersionUID = 1L;

        /**
         * The argument becomes the message as given; the HTTP client passes text that includes the
         * full request URL.
         */
        public Unexplained(String endpoint) {
            super(endpoint);
        }
    }

    public static class NotSet extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public NotSet(String message) {
            super(message);
        }
    }

    /**
     * Holds one ValidationError per entry of the server's validation array, or a single one built
     * from an attribute and a description.
     */
    public static class ValidationException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        /**
         * Pairs a field name with the server's text about it; Serializable so the errors array can
         * be serialized along with the exception.
         */
        public static class ValidationError implements Serializable {

            private static final long serialVersionUID = 1L;

            public String attribute;
            public String description;

            public ValidationError(String attribute, String description) {
                this.attribute = attribute;
                this.description = description;
            }

        }

        /**
         * Public and mutable; when built from a JSON array its length equals the array's length,
         * even if some slots stay null.
         */
        public ValidationError[] errors;

        public ValidationException(String attribute, String description) {
            // The message is fixed; the details are only in errors.
            super("There are validation errors");
            errors = new ValidationError[1];
            errors[0] = new ValidationError(attribute, description);
        }

        /**
         * Each entry is read as a JSON object whose key is the attribute and whose value is the
         * description; for example, [{"email":"is taken"}] yields one error with attribute email
         * and description is taken. An entry that is not an object throws JSONException out of the
         * constructor.
         */
        public ValidationException(JSONArray validationErrors) throws JSONException {
            super("There are validation errors");
            errors = new ValidationError[validationErrors.length()];

            for (int i = 0; i < validationErrors.length(); i++) {
                JSONObject validationError = validationErrors.getJSONObject(i);
                // An empty object {} leaves its slot in errors null, so readers of errors must
                // check each element.
                if (validationError.keys().hasNext()) {
                    // Only the first key that keys() returns is used; any other keys in the same
                    // object are ignored.
                    String attribute = validationError.keys().next();
                    // A non-string value, such as a number, is returned in its string form.
                    String description = validationError.optString(attribute);
                    errors[i] = new ValidationError(attribute, description);
                }
            }
        }

    }

    /**
     * Thrown by the HTTP client when a reply's error type is "data"; the no-argument constructor
     * supplies a fixed message.
     */
    public static class DataException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public DataException() {
            super("Corrupted data");
        }

        public DataException(String message) {
            super(message);
        }
    }

    /**
     * Thrown for both the "duplicate_id" and the "duplicate key" error types.
     */
    public static class DuplicateIdException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public DuplicateIdException() {
            super("Duplicate ID");
        }
    }

    /**
     * Error type "temp"; unlike E503, it comes from a reply body, not from the HTTP status.
     */
    public static class TempException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public TempException() {
            super("There is a temporary server error");
        }
    }

    /**
     * Comes from error type "not_found" in a body whose HTTP status was accepted (200 or 301),
     * unlike E404, which comes from the status itself.
     */
    public static class NotFoundException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public NotFoundException() {
            super("The requested resource could not be found");
        }
    }

    /**
     * Error type "not_verified".
     */
    public static class NotVerifiedException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public NotVerifiedException() {
            super("The SMS is not processed yet");
        }
    }

    /**
     * Error type "unavailable".
     */
    public static class UnavailableException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public UnavailableException() {
            super("The reverse verification is not available");
        }
    }

    /**
     * Carries the same message text as UnavailableException, so the two can be told apart only by
     * their type.
     */
    public static class NoCurrentUserException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public NoCurrentUserException() {
            super("The reverse verification is not available");
        }
    }

    /**
     * Error type "max_circles".
     */
    public static class MaxCircleException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public MaxCircleException() {
            super("Maximum number of circles exceeded");
        }
    }

    /**
     * Error type "session".
     */
    public static class SessionException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public SessionException() {
            super("The session is expired");
        }
    }

    /**
     * Error type "auth"; unlike E401, it comes from the reply body.
     */
    public static class AuthException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public AuthException() {
            super("You are not allowed to perform this action");
        }
    }

    /**
     * Error type "simultaneous_login".
     */
    public static class SimultaneousLoginException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public SimultaneousLoginException() {
            super("You are logged in on another device");
        }
    }

    /**
     * Error type "missing_verification".
     */
    public static class MissingVerificationException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public MissingVerificationException() {
            super("The account is not verified");
        }
    }

    /**
     * Thrown for error type "credentials", after the client's listener, if one is set, has been
     * told through onCredentialsInvalid.
     */
    public static class CredentialsException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public CredentialsException() {
            super("Credentials are wrong");
        }
    }

    /**
     * Error type "general".
     */
    public static class GeneralException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public GeneralException() {
            super("The server responded with a error of type general");
        }
    }

    public static class NoNetworkException extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public NoNetworkException() {
            super("No Network Connection");
        }
    }

    /**
     * Error type "deprecated_state".
     */
    public static class DeprecatedState extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public DeprecatedState() {
            super("Deprecated State");
        }
    }

    /**
     * Thrown for error type "merge", with the reply's message field as its message, or an empty
     * string when the reply has none.
     */
    public static class UserAlreadyExist extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public UserAlreadyExist(String message) {
            super(message);
        }
    }

    /**
     * Exception when the gcm registration id has been invalidated.
     */
    public static class GCMRIDInvalidated extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public GCMRIDInvalidated() {
            super("gcm_rid has been invalidated");
        }
    }

    /**
     * Signals that the view needs a refresh.
     */
    public static final class ViewRefreshNeeded extends FamilonetException {

        private static final long serialVersionUID = 1L;

        public ViewRefreshNeeded() {
            super("view refresh needed");
        }
    }

}
