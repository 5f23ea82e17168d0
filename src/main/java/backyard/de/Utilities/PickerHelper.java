/*
 * Shows modal dialogs where the user picks a number from a scrolling wheel or types a line of
 * text, then passes the result to a callback. Each number picker follows the same path. A
 * MaterialNumberPicker is built with a range, a starting position and usually a formatter, then
 * placed in a themed AlertDialog with a single OK button. Only OK reads the wheel and calls
 * onFinishedNumber. Some pickers shift between wheel position and the value shown, so the
 * formatter and the OK handler must apply the same shift.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.afcoach.R;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

public class PickerHelper {

    /**
     * Receives the number confirmed with OK. For pickers that shift their wheel, this is the
     * shifted value, not the raw wheel position.
     */
    public interface CallbackInterface {
        void onFinishedNumber(int number);
    }

    /**
     * Receives the typed text on OK, or an empty string on cancel.
     */
    public interface CallbackTextInterface {
        void onFinishedText(String text);
    }

    /**
     * Offers a blank entry plus the numbers 0 to 98 on wheel positions 0 to 99. Position 0 shows
     * "-" and position n shows n-1. defaultValue is taken as a raw position, but the result is
     * shifted down by one: a default of 5 displays "4", and confirming it returns 4.
     */
    public static void showNumberPickerWithNumber(Context context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(99)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int field_number) {
                        // Position 0 is the blank entry, which the OK handler turns into -1.
                        if (field_number == 0) {
                            return "-";
                        }
                        else {
                            // Position 1 reads 0 and position 99 reads 98.
                            return Integer.toString(field_number - 1);
                        }
                    }
                })
                .build();

        // The ContextThemeWrapper applies MyAlertDialogStyle. Only a positive button is set, so
        // closing the dialog with back or an outside tap calls nothing back.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        // Applies the formatter's minus-one shift, so the blank entry yields -1
                        // and any other entry yields the number it shows.
                        callback.onFinishedNumber(numberPicker.getValue()-1);
                    }
                })
                .show();
    }

    /**
     * Picks a signed number from -100 to 100 by placing it on wheel positions 0 to 200 with an
     * offset of 100. Example: a defaultValue of -3 starts the wheel at position 97, which is shown
     * as "-3", and OK there returns 97-100 = -3.
     */
    public static void showTorDifferenzPicker(Context context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(200)
                .defaultValue(defaultValue+100)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int field_number) {
                        // Removes the +100 offset so the label matches the returned value;
                        // position 100 shows 0.
                        return Integer.toString(field_number-100);
                    }
                })
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        // Uses the formatter's offset, so the result equals the label the user
                        // saw.
                        callback.onFinishedNumber(numberPicker.getValue()-100);
                    }
                })
                .show();
    }

    /**
     * Ranged overload with no formatter. The wheel shows raw positions and OK returns them
     * unchanged, so defaultValue, minValue, maxValue and the result all share one scale.
     */
    public static void showNumberPickerWithNumber(Context context, int defaultValue, int minValue, int maxValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(minValue)
                .maxValue(maxValue)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        callback.onFinishedNumber(numberPicker.getValue());
                    }
                })
                .show();
    }

    /**
     * The caller's formatter changes only the labels. OK still returns the raw wheel position, so
     * mapping a label back to a value is left to the caller.
     */
    public static void showPicker(Context context, int defaultValue, int minValue, int maxValue, NumberPicker.Formatter formatter, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(minValue)
                .maxValue(maxValue)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .formatter(formatter)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        callback.onFinishedNumber(numberPicker.getValue());
                    }
                })
                .show();
    }

    /**
     * Offers positions 0 to 2, labelled by Utilities.getShareLevelString. The returned value is
     * the raw position.
     */
    public static void showShareLevelPicker(final Activity context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(2)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return Utilities.sharedInstance().getShareLevelString(i, context);
                    }
                })
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        callback.onFinishedNumber(numberPicker.getValue());
                    }
                })
                .show();
    }

    /**
     * Same as showShareLevelPicker, but with positions 0 to 4 labelled by getShareLevelString2.
     */
    public static void showShareLevelPicker2(final Activity context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(4)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return Utilities.sharedInstance().getShareLevelString2(i, context);
                    }
                })
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        callback.onFinishedNumber(numberPicker.getValue());
                    }
                })
                .show();
    }

    /**
     * Uses the same labels as showShareLevelPicker but starts the wheel at 1, so 0 cannot be
     * chosen. defaultValue and the result both lie in 1..2.
     */
    public static void showShareLevelPicker3(final Activity context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(1)
                .maxValue(2)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        return Utilities.sharedInstance().getShareLevelString(i, context);
                    }
                })
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        callback.onFinishedNumber(numberPicker.getValue());
                    }
                })
                .show();
    }

    /**
     * Shows four of the getShareLevelString2 levels by skipping level 1. Position 0 maps to level
     * 0, and positions 1 to 3 map to levels 2 to 4. For example, position 2 shows level 3 and OK
     * returns 3. defaultValue is taken as a raw position, not as a level.
     */
    public static void showShareLevelPickerPlayer(final Activity context, int defaultValue, final CallbackInterface callback) {
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(context)
                .minValue(0)
                .maxValue(3)
                .defaultValue(defaultValue)
                .backgroundColor(Color.WHITE)
                .separatorColor(context.getResources().getColor(R.color.MAIN_CONTROL_COLOR))
                .textColor(Color.BLACK)
                .textSize(20)
                .formatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int i) {
                        // Position 0 keeps its own level; later positions add one to step over
                        // level 1.
                        if (i == 0) {
                            return Utilities.sharedInstance().getShareLevelString2(i, context);
                        }
                        else {
                            return Utilities.sharedInstance().getShareLevelString2(i+1, context);
                        }
                    }
                })
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();

        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle))
                .setTitle(R.string.Select)
                .setView(numberPicker)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int which) {
                        // Repeats the formatter's mapping, so the returned level matches the
                        // label.
                        int i = numberPicker.getValue();
                        if (i == 0) {
                            callback.onFinishedNumber(i);
                        }
                        else {
                            callback.onFinishedNumber(numberPicker.getValue()+1);
                        }
                    }
                })
                .show();
    }

    /**
     * Shows a text entry dialog prefilled with oldValue. OK passes the current text, and the
     * negative button passes an empty string. An empty result can therefore mean either cancel or
     * a cleared field.
     */
    public static void showTextPickerPlayer(final Activity activity, String oldValue, final CallbackTextInterface callback) {
        // Inflated with a null parent, so layout params on the XML root are not applied; the
        // dialog becomes the view's container.
        View subView = LayoutInflater.from(activity).inflate(R.layout.dialog_textinput, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));
        alertDialogBuilder.setView(subView);
        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.WarumKannstDuNicht));

        // Requires an EditText with id EditText_Text in dialog_textinput. The final reference lets
        // the OK listener read it later.
        final EditText edittext = (EditText) subView
                .findViewById(R.id.EditText_Text);
        edittext.setTextColor(activity.getResources().getColor(R.color.DARK_TEXT_COLOR));
        edittext.setText(oldValue);
        // Not cancelable, so back and outside taps do nothing. The user can leave only through one
        // of the two buttons, and each of them calls the callback.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onFinishedText(edittext.getText().toString());
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onFinishedText("");
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
