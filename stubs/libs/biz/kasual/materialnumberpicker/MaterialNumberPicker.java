/*
 * Stand-in for the MaterialNumberPicker library (not served by any registry here), written from
 * this app's caller (PickerHelper): a NumberPicker configured by its Builder (range, start value,
 * formatter, wrapping, focusability, colours and text size). Text colour and size use the
 * platform setters of API 29+; the separator colour has no public platform setter and is not
 * applied.
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;
        private int mMinValue;
        private int mMaxValue;
        private int mDefaultValue;
        private int mBackgroundColor;
        private int mTextColor;
        private int mTextSize;
        private boolean mFocusability;
        private boolean mWrapSelectorWheel;
        private NumberPicker.Formatter mFormatter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder minValue(int minValue) {
            mMinValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            mMaxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            mDefaultValue = defaultValue;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /** Not applied (see above). */
        public Builder separatorColor(int separatorColor) {
            return this;
        }

        public Builder textColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        /** Text size in sp. */
        public Builder textSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        public Builder enableFocusability(boolean focusability) {
            mFocusability = focusability;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrapSelectorWheel) {
            mWrapSelectorWheel = wrapSelectorWheel;
            return this;
        }

        public Builder formatter(NumberPicker.Formatter formatter) {
            mFormatter = formatter;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(mContext);
            picker.setMinValue(mMinValue);
            picker.setMaxValue(mMaxValue);
            picker.setValue(mDefaultValue);
            picker.setWrapSelectorWheel(mWrapSelectorWheel);
            picker.setFormatter(mFormatter);
            picker.setBackgroundColor(mBackgroundColor);
            picker.setDescendantFocusability(mFocusability
                    ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Below API 29 neither the text colour nor the text size is set, so the picker keeps
            // the platform's look there, whereas the library styles its text on older versions
            // too.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(mTextColor);
                if (mTextSize > 0)
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                            mContext.getResources().getDisplayMetrics()));
            }
            return picker;
        }
    }
}
