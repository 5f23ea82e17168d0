package backyard.de.Utilities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Date and time pickers shown as dialogs on a FragmentManager. They take the start date in
 * milliseconds and report a picked date in seconds (the unit the server stores), keeping the
 * time of day of the start date; a picked time is reported as hour and minute.
 */
public class DatePickerHelper {

    public interface CallbackInterface {
        void onFinishedTime(int hour, int minute);

        void onFinishedDate(long seconds);
    }

    public static void showDatePickerWithData(FragmentManager fragmentManager, long startMillis, CallbackInterface callback) {
        showDatePickerWithDataAndRange(fragmentManager, startMillis, -1, -1, callback);
    }

    /**
     * @param minMillis earliest date that can be picked, or -1 for none
     * @param maxMillis latest date that can be picked, or -1 for none
     */
    public static void showDatePickerWithDataAndRange(FragmentManager fragmentManager, long startMillis, long minMillis, long maxMillis, CallbackInterface callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.mDate = true;
        fragment.mCalendar.setTimeInMillis(startMillis);
        fragment.mMinMillis = minMillis;
        fragment.mMaxMillis = maxMillis;
        fragment.mCallback = callback;
        fragment.show(fragmentManager, "datePicker");
    }

    public static void showTimePickerWithData(FragmentManager fragmentManager, int hour, int minute, CallbackInterface callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        fragment.mCalendar.set(Calendar.MINUTE, minute);
        fragment.mCallback = callback;
        fragment.show(fragmentManager, "timePicker");
    }

    public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        boolean mDate;
        final Calendar mCalendar = Calendar.getInstance();
        long mMinMillis = -1;
        long mMaxMillis = -1;
        // Not kept when the fragment is re-created; a restored picker then reports nothing.
        CallbackInterface mCallback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (!mDate) {
                return new TimePickerDialog(getActivity(), this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            }
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            if (mMinMillis >= 0) {
                dialog.getDatePicker().setMinDate(mMinMillis);
            }
            if (mMaxMillis >= 0) {
                dialog.getDatePicker().setMaxDate(mMaxMillis);
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            mCalendar.set(year, month, dayOfMonth);
            if (mCallback != null) {
                mCallback.onFinishedDate(mCalendar.getTimeInMillis() / 1000);
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (mCallback != null) {
                mCallback.onFinishedTime(hourOfDay, minute);
            }
        }
    }
}
