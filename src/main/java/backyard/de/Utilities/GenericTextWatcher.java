package backyard.de.Utilities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports every change of a field with the key it was built with, so one
 * callback can serve all fields of a screen.
 */
public class GenericTextWatcher implements TextWatcher {

    public interface GenericTextWatcherCallback {
        void onTextChanged(String text, String key);
    }

    private final String mKey;
    private final GenericTextWatcherCallback mCallback;

    public GenericTextWatcher(String key, GenericTextWatcherCallback callback) {
        mKey = key;
        mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mCallback != null) {
            mCallback.onTextChanged(s.toString(), mKey);
        }
    }
}
