package backyard.de.Utilities;

import android.content.Context;
import android.widget.Toast;

import backyard.de.afcoach.R;

/**
 * Shows a toast with the text for a result code of the server (success.code or error_php.code)
 * or of the app (700, 1000). The texts are in res/values/strings_errors.xml; a code without a
 * text shows a generic error with the code.
 */
public class ToastErrorCode {

    /**
     * Shows the toast on the application context, for callers without an activity at hand.
     */
    public static void makeTextFromErrorCode(int code) {
        makeTextFromErrorCode(AFApplication.getContext(), "", code);
    }

    /**
     * @param context where the toast is shown; null falls back to the application context
     * @param text    put in front of the code's text unless empty
     * @param code    the result code
     */
    public static void makeTextFromErrorCode(Context context, String text, int code) {
        if (context == null) {
            context = AFApplication.getContext();
        }
        int id = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
        String message = id != 0 ? context.getString(id) : context.getString(R.string.error_unknown, code);
        if (text != null && !text.isEmpty()) {
            message = text + " " + message;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
