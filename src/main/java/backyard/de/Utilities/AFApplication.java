package backyard.de.Utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import java.util.HashMap;

/**
 * This is the base class of the app. Communication between activities
 * is also handled in this class.
 *
 */
public class AFApplication extends Application {
    private Activity mCurrentActivity = null;
    private static AFApplication instance;
    private HashMap<String, Object> mActivityParam = new HashMap<>();

    @Override
    public void onCreate()
    {
        instance = this;
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity currentActivity)
    {
        mCurrentActivity = currentActivity;
    }

    /**
     * Clears all parameter for activities.
     */
    public void removeAllActivityParams()
    {
        mActivityParam.clear();
    }

    /**
     * Set the parameter for a specific activity.
     * This method is used when a new activity is being started to set
     * information that the started activity needs.
     *
     * @param value Information to be stored
     * @param key   Key for the information
     */
    public void setActivityParam1(Object value, String key)
    {
        mActivityParam.put(key, value);
    }

    /**
     * Get the parameter for a specific activity.
     * All activities of the app store the information they need first
     * in this class and then retrieve them from here.
     *
     * @param tag Key for the information
     * @return the stored information, or null if none is set
     */
    public Object getActivityParam(String tag)
    {
        if( mActivityParam.containsKey(tag) )
        {
            return mActivityParam.get(tag);
        }
        else
        {
            return null;
        }
    }

    /**
     * Method to identify if parameter has been set.
     *
     * @param key Key for the information
     * @return true if a parameter is stored for the key
     */
    public boolean hasActivityParam(String key)
    {
        return mActivityParam.containsKey(key);
    }

    public static AFApplication getInstance()
    {
        return instance;
    }

    public static Context getContext()
    {
        return instance;
    }
}
