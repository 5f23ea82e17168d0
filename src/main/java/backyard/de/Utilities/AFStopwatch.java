/*
 * Runs a two-half match clock as one shared instance. A Handler repeats the tick runnable every
 * second, counting seconds in mStopUhrInterval, deriving display minutes, seconds and the match
 * minute, and calling onTick. startStopUhr, pauseStopUhr and stopStopUhr move the clock between
 * STOPPED, STARTED and PAUSE. When the app leaves the foreground, ticking halts, the
 * elapsed-realtime second is stored in preferences and an alarm is set for the end of the half. On
 * return, the missed seconds are added back. setSpielzeit and setStartzeit must come before
 * setHalbzeit, because setHalbzeit derives the count from them.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import backyard.de.afcoach.R;

public class AFStopwatch {

    private static AFStopwatch mySingelton;
    /**
     * Created with the instance, so ticks run on the looper of the thread that first calls
     * sharedInstance.
     */
    private Handler myHandler = new Handler();
    private AFStopwatchInterface mCallback;

    /**
     * Each run adds one second, applies any pending start offset, recomputes the display, sets the
     * overtime flag, notifies, and posts itself again.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {

            // Spielzeit-Start. Die erste Minute zählt
            if(mHalbzeit == Halbzeit.SECOND_HALBZEIT) {
                mStopUhrInterval++;

                // A pending offset replaces the count once and is then cleared. With mSpielzeit 45
                // and mStartzeit 3, the second half resumes at 2880 seconds.
                if(mStartzeit > 0) {
                    mStopUhrInterval = mSpielzeit * 60;
                    mStopUhrInterval += mStartzeit * 60;
                    mStartzeit = 0;
                }
            } else if(mHalbzeit == Halbzeit.FIRST_HALBZEIT) {
                mStopUhrInterval++;

                // The first half uses the offset alone, so mStartzeit 10 gives 600 seconds.
                if(mStartzeit > 0) {
                    mStopUhrInterval = 0;
                    mStopUhrInterval += mStartzeit * 60;
                    mStartzeit = 0;
                }
            }

            // At 2765 seconds: seconds 5, minutes 46, display 46:05, match minute 47. The minutes
            // already hold every whole minute, so the value fed to hours is 0.
            int seconds = (int) mStopUhrInterval % 60;
            int minutes = (int) ((mStopUhrInterval - seconds) / 60);
            int hours   = (int) (mStopUhrInterval - seconds - minutes * 60) % 3600;
            mCurrentSpielminute = minutes + 1;
            mStopUhrMinuten = minutes + hours * 60;
            mStopUhrSekunden = seconds;

            // The second half keeps counting from the first, so its end is mSpielzeit * 2 (90 for
            // 45). Past the end the count continues, but the match minute is held at 45 or 90.
            if((mHalbzeit == Halbzeit.FIRST_HALBZEIT &&
                    mStopUhrMinuten >= mSpielzeit) ||
                    (mHalbzeit == Halbzeit.SECOND_HALBZEIT &&
                    mStopUhrMinuten >= (mSpielzeit * 2))) {
                if(mHalbzeit == Halbzeit.FIRST_HALBZEIT) {
                    mCurrentSpielminute = mSpielzeit;
                } else
                {
                    mCurrentSpielminute = mSpielzeit * 2;
                }
                mOvertime = true;
                if(mCallback != null) {
                    mCallback.onTick();
                }
            } else {
                mOvertime = false;
                if(mCallback != null) {
                    mCallback.onTick();
                }
            }



            // The runnable reschedules itself, so removeCallbacks(tick) is the only thing that
            // ends the chain.
            myHandler.postDelayed(this, 1000);
        }
    };

    /*
    Stopuhr
     */

    // konfigurierbare Parameter
    private int mSpielzeit = 45;
    /**
     * Minute offset consumed by setHalbzeit and once by the next tick.
     */
    private int mStartzeit = 0;

    // aktueller Status
    public enum CurrentState {STARTED, STOPPED, PAUSE};
    private CurrentState mState = CurrentState.STOPPED;

    public enum Halbzeit {FIRST_HALBZEIT, SECOND_HALBZEIT};
    private Halbzeit mHalbzeit = Halbzeit.FIRST_HALBZEIT;

    public int mCurrentSpielminute = 1;

    // Variablen
    private long mStopUhrInterval = mStartzeit;
    /**
     * Public display values; read them after onTick.
     */
    public int mStopUhrMinuten = 0;
    public int mStopUhrSekunden = 0;
    private boolean mOvertime = false;

    private boolean mEnableNotification = true;

    /**
     * onTick fires after every state change and every second while running.
     */
    public interface AFStopwatchInterface {
        void onTick();
    }

    private AFStopwatch() {
    }

    public static AFStopwatch sharedInstance() {
        if(mySingelton == null) {
            mySingelton = new AFStopwatch();
        }
        return mySingelton;
    }

    public CurrentState getState() {
        return mState;
    }

    /**
     * Wraps the notification in a broadcast to NotificationPublisher with id 1, using the activity
     * AFApplication reports as current.
     */
    private void createNotification() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();

        // create the notification
        Notification.Builder nb = new Notification.Builder(activity);
        nb.setContentTitle("Club House Notification");
        String msg = activity.getString(R.string.Abpfiff2);
        nb.setContentText(msg);
        nb.setSmallIcon(R.drawable.ic_launcher);

        Notification notification = nb.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // create the intent
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Request code 0 with the same target lets cancelNotification build a matching
        // PendingIntent; FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedules the alarm for when mStopUhrInterval reaches the end of the current half:
        // mSpielzeit minutes in the first, twice that in the second, which continues the count.
        // E.g. at 2000 seconds of the first half with mSpielzeit 45 it fires 700 seconds later.
        long halfEnd = (mHalbzeit == Halbzeit.SECOND_HALBZEIT ? 2 : 1) * mSpielzeit * 60;
        long futureInMillis = SystemClock.elapsedRealtime() + ((halfEnd - mStopUhrInterval) * 1000);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime alarm uses the same clock as futureInMillis and wakes the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

    }

    /**
     * PendingIntent matching ignores extras, so this intent hits the alarm from createNotification
     * even without the notification extra.
     */
    private void cancelNotification() {
        Activity activity = ((AFApplication) AFApplication.getContext().getApplicationContext()).getCurrentActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    // Stopuhr im Hintergrund

    public void enterBackground() {

        // Only a running clock goes on counting while away; a paused one stays where it is.
        if (mState != CurrentState.STARTED) {
            return;
        }

        // Ticking stops while in background; the elapsed time is added back from the saved
        // elapsed realtime in enterForeground.
        myHandler.removeCallbacks(tick);
        // Stored in whole seconds; elapsedRealtime keeps advancing during deep sleep.
        setSaveDate(SystemClock.elapsedRealtime()/1000);

        if(mEnableNotification) {
            createNotification();
        }
    }

    /**
     * Adds the seconds spent away: a value saved at 1000 with the clock now at 1120 adds 120. The
     * saved value is then reset to 0, so a second call returns early.
     */
    public void enterForeground() {
        // wenn ich noch keinen aktuellen Zeitwert gespeichert habe, dann ist alles auf null und
        // ich springe hier raus

        SharedPreferences myPreferences= AFApplication.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        long oldTick = 0;

        // tick holen
        try {
            // A stored value of a different type makes getLong throw; that is caught and treated
            // as nothing saved.
            oldTick = myPreferences.getLong("stopuhrTick", 0);
        } catch (Exception e) {

        }

        if (oldTick == 0) {
            return;
        }

        // Without a running clock nothing is added, and the stored value stays in place.
        if (mState != CurrentState.STARTED) {
            return;
        }

        long currentTime = SystemClock.elapsedRealtime()/1000;

        long timeInterval = currentTime - oldTick;

        mStopUhrInterval += timeInterval;
        setSaveDate(0);

        // starte den interval
        myHandler.postDelayed(tick, 1000);
   }

    // Start Konfig

    public void setSpielzeit(int spielzeit) {
        mSpielzeit = spielzeit;
    }

    public void setStartzeit(int startzeit) {
        mStartzeit = startzeit;
    }

    public boolean isFirstHalbzeit(){
        if(mHalbzeit == Halbzeit.SECOND_HALBZEIT) {
            return false;
        }

        return true;
    }

    /**
     * Moves the count to the start of the chosen half plus the offset and redraws. For the second
     * half with mSpielzeit 45 and no offset, that is 2700 seconds: display 45:00, match minute 46.
     * mStartzeit is not cleared here, so the next tick resets to the same start.
     */
    public void setHalbzeit(Halbzeit halbzeit) {
        mHalbzeit = halbzeit;
        if(mHalbzeit == Halbzeit.SECOND_HALBZEIT) {
            mStopUhrInterval = mSpielzeit * 60;
            mStopUhrInterval += mStartzeit * 60;
        } else if(mHalbzeit == Halbzeit.FIRST_HALBZEIT) {
            mStopUhrInterval = mStartzeit * 60;
        }

        int seconds = (int) mStopUhrInterval % 60;
        int minutes = (int) (mStopUhrInterval - seconds) / 60;
        int hours   = ((int) mStopUhrInterval - seconds - minutes * 60) % 3600;

        mCurrentSpielminute = minutes + 1;
        mStopUhrMinuten = minutes + hours * 60;
        mStopUhrSekunden = seconds;

        if(mCallback != null) {
            mCallback.onTick();
        }
    }

    // Ende Konfig

    public boolean isOvertime() {
        return mOvertime;
    }

    /**
     * Acts as a toggle. STOPPED starts at once with an immediate onTick, PAUSE resumes through
     * pauseStopUhr, and STARTED stops and resets.
     */
    public void startStopUhr() {
        if (mState == CurrentState.STOPPED) {
            mState = CurrentState.STARTED;
            if(mCallback != null) {
                mCallback.onTick();
            }
            myHandler.postDelayed(tick, 1000);
        } else if (mState == CurrentState.PAUSE) {
            pauseStopUhr();
        } else {
            stopStopUhr();
        }
    }

    /**
     * Resets the clock to the first half at zero, removes the alarm and the stored background
     * time; mSpielzeit and mStartzeit are kept.
     */
    public void stopStopUhr() {
        if ((mState == CurrentState.STARTED) || (mState == CurrentState.PAUSE)) {
            myHandler.removeCallbacks(tick);
            cancelNotification();
            setSaveDate(0);

            mStopUhrMinuten = 0;
            mStopUhrSekunden = 0;
            mCurrentSpielminute = 1;
            mStopUhrInterval = 0;
            mHalbzeit = Halbzeit.FIRST_HALBZEIT;
            mState = CurrentState.STOPPED;
            if(mCallback != null) {
                mCallback.onTick();
            }
        }
    }

    /**
     * Switches between STARTED and PAUSE. Resuming posts tick again from the current count,
     * without adding time.
     */
    public void pauseStopUhr() {
        if (mState == CurrentState.STARTED) {
            myHandler.removeCallbacks(tick);
            // A paused clock does not reach the end of the half: drop an alarm set on an earlier leave.
            cancelNotification();
            mState = CurrentState.PAUSE;
            if(mCallback != null) {
                mCallback.onTick();
            }
        } else if (mState == CurrentState.PAUSE) {
            myHandler.postDelayed(tick, 1000);
            mState = CurrentState.STARTED;
            if(mCallback != null) {
                mCallback.onTick();
            }
        }
    }

    /**
     * Stores whole elapsed-realtime seconds under stopuhrTick, where 0 means nothing is saved.
     * commit writes synchronously before returning.
     */
    private void setSaveDate(long saveDate) {
        SharedPreferences myPreferences= AFApplication.getContext().getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myPreferences.edit();
        long uptimeMillies = saveDate;

        myEditor.putLong("stopuhrTick" , uptimeMillies);
        myEditor.commit();
    }

    /**
     * Holds one listener only; a new one replaces the old, and null silences all updates.
     */
    public void setCallback(AFStopwatchInterface callback) {
        mCallback = callback;
    }
}
