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
        String message;
        switch (code) {
            case 100: message = context.getString(R.string.error_100); break;
            case 101: message = context.getString(R.string.error_101); break;
            case 102: message = context.getString(R.string.error_102); break;
            case 500: message = context.getString(R.string.error_500); break;
            case 600: message = context.getString(R.string.error_600); break;
            case 700: message = context.getString(R.string.error_700); break;
            case 800: message = context.getString(R.string.error_800); break;
            case 801: message = context.getString(R.string.error_801); break;
            case 802: message = context.getString(R.string.error_802); break;
            case 900: message = context.getString(R.string.error_900); break;
            case 901: message = context.getString(R.string.error_901); break;
            case 1000: message = context.getString(R.string.error_1000); break;
            default: message = context.getString(R.string.error_unknown, code); break;
        }
        if (text != null && !text.isEmpty()) {
            message = text + " " + message;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
