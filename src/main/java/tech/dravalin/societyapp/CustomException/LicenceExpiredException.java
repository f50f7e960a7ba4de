/*
 * Checked exception that carries only a message and no extra state.
 */
package tech.dravalin.societyapp.CustomException;

public class LicenceExpiredException extends Exception {

    public LicenceExpiredException(String message) {
        super(message);
    }

}
