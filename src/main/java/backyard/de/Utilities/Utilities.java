/*
 * Shared helpers for the app's screens, reached either through one lazily created instance or
 * through static methods. They convert Unix timestamps in seconds to display strings, parse
 * numbers without throwing, and map numeric codes to localized resource strings, returning "" for
 * unknown codes. openPlayerPicker shows a dialog listing players and hands the chosen player's
 * data, or null on cancel, to a callback. Custom tactics live as one JSON array under the key
 * "customTaktics" in the "MyPreferences" preferences file; saveCustomTactics and
 * removeCustomTactics both read it through getCustomTactics and then rewrite the whole array.
 */
package backyard.de.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import backyard.de.afcoach.R;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utilities
    {

    /**
     * Single instance returned by sharedInstance; the private constructor below means it is only
     * created there, on the first call, and reused afterwards. Static members need no instance.
     */
    private static Utilities mySingelton = null;
    private Utilities()
        {
        }

    public static Utilities sharedInstance()
        {
        if (mySingelton == null)
            mySingelton = new Utilities();
            
        return (mySingelton);
            
        }

    public boolean isValidEmail(String target) 
        {
        String emailRegex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        
        return (matcher.matches()); 
            
        }
        

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss", formatted with the device's default locale and
     * time zone.
     */
    public String getDateTime()
        {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return(dateFormat.format(date));
             
        }
          
    /**
     * The date helpers below all take seconds since the epoch as a double and multiply by 1000 for
     * Date; the cast drops anything below a millisecond, so 1.5 becomes 1500 ms and 1.0004 becomes
     * 1000 ms.
     */
    public String getDateString(double date)
        {
        Date myDate = new Date((long)(date * 1000));
        // No locale is passed, so this and the following formats use the device's default locale
        // and time zone.
        SimpleDateFormat jdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        return(jdf.format(myDate));
         
        }
        
    public String getDayString(double date)
        {
        Date myDate = new Date((long)(date * 1000));
        // "EE" yields the short weekday name in the default locale.
        SimpleDateFormat jdf = new SimpleDateFormat("EE");
        return(jdf.format(myDate));
         
        }
        
    public String getMonthName(double date)
        {
        Date myDate = new Date((long)(date * 1000));
        // Full month name followed by the four-digit year.
        SimpleDateFormat jdf = new SimpleDateFormat("MMMM yyyy");
        return(jdf.format(myDate));
         
        }
        
    public String getDateStringShort(double date)
        {
        Date myDate = new Date((long)(date * 1000));
        SimpleDateFormat jdf = new SimpleDateFormat("EE, dd.MM.yyyy");
        return(jdf.format(myDate));
         
        }
        
    public String getTimeStringShort(double date)
        {
        Date myDate = new Date((long)(date * 1000));
        SimpleDateFormat jdf = new SimpleDateFormat("HH:mm");
        return(jdf.format(myDate));
         
        }
        
    /**
     * Uses the system display metrics rather than an activity's, and truncates: 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public int dpToPx(int dp)
        {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) ((dp * displayMetrics.density));
        return px;
        }
    
    /**
     * Integer division result is truncated as well: 100 px at density 3.0 gives 33.33, returned as
     * 33.
     */
    public int pxToDp(int px)
        {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) ((px / displayMetrics.density));
        return dp;
        }
    
    /**
     * Builds len characters, each drawn from a 62-character alphabet with java.util.Random; len 0
     * gives "", and a negative len makes the StringBuilder constructor throw.
     */
    public String randomStringWithLenght(int len)
        {
        
        String AB = "0123456789qwertyuiopasdfghjklzxcvbnmABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rnd = new Random();
        
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) 
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        
        return sb.toString();
        }
        
    /**
     * Picks the first available combination in a fixed order, so "name" wins over "nachname" when
     * both are present: {vorname=A, nachname=B} gives "A B", {nachname=B} gives "B", and a map
     * with none of the three keys gives "". A null map throws.
     */
    public static String getUserName(HashMap<String,String> allUserData)
        {
        String userName = "";
            
        if (allUserData.get("vorname") != null && allUserData.get("name") != null)
            return (allUserData.get("vorname") + " " + allUserData.get("name"));
        else if (allUserData.get("vorname") != null && allUserData.get("nachname") != null)
            return (allUserData.get("vorname") + " " + allUserData.get("nachname"));
        else if (allUserData.get("vorname") != null)
            return (allUserData.get("vorname"));
        else if (allUserData.get("name") != null)
            return (allUserData.get("name"));
        else if (allUserData.get("nachname") != null)
            return (allUserData.get("nachname"));
                        
        return (userName);
        
        }
        
    /**
     * Codes 1 to 7 map to localized strings through the activity; 0 and any other value give "".
     */
    public String getSpielartString(int art, Activity activity)
        {
        switch(art)
        { 
            case 1:
        	
        	return (activity.getString(R.string.Freundschaftsspiel));
        	
        	
            case 2:
        	
        	return (activity.getString(R.string.Pokalspiel));
        	
        	
            case 3:
        	
        	return (activity.getString(R.string.Meisterschaftsspiel));
        	
        	
            case 4:
        	
        	return (activity.getString(R.string.Qualifikation));
        	
        	
            case 5:
        	
        	return (activity.getString(R.string.Tunier));
        	
        	
            case 6:
        	
        	return (activity.getString(R.string.Sonstiges));
        	
            case 7:
        	
        	return (activity.getString(R.string.Relegation));
        	
                
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 1 to 6 map to localized strings; any other value gives "".
     */
    public String getTrainingsartString(int art, Activity activity)
        {
        switch(art)
        { 
            case 1:
        	
        	return (activity.getString(R.string.Fussballplatz));
        	
        	
            case 2:
        	
        	return (activity.getString(R.string.Hallentraining));
        	
        	
            case 3:
        	
        	return (activity.getString(R.string.Lauftraining));
        	
        	
            case 4:
        	
        	return (activity.getString(R.string.Krafttraining));
        	
        	
            case 5:
        	
        	return (activity.getString(R.string.Koordinationstraining));
        	
        	
            case 6:
        	
        	return (activity.getString(R.string.SonstigesTraining));
               
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 0 to 2 map to localized strings; any other value gives "".
     */
    public String getPriortatString(int art, Activity activity)
        {
        switch(art)
        { 
          case 0:
        	
        	return (activity.getString(R.string.Niedrig));
        	
          case 1:
        	
        	return (activity.getString(R.string.Mittel));
        	
          case 2:
        	
        	return (activity.getString(R.string.Hoch));

          default:
                    
            return ("");
        }

        }
        
    /**
     * Codes 0 to 2 map to localized strings; any other value gives "".
     */
    public String getStrafenString(int art, Activity activity)
        {
        switch(art)
        { 
          case 0:
        	
        	return (activity.getString(R.string.StrafenSpiel));
        	
          case 1:
        	
        	return (activity.getString(R.string.StrafenTraining));
        	
          case 2:
        	
        	return (activity.getString(R.string.Sonstige));
        	
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 1 to 5 map to localized strings; any other value gives "".
     */
    public String getFussString(int art, Activity activity)
        {
        switch(art)
        { 
          case 1:
        	
        	return (activity.getString(R.string.Rechts));
        	
          case 2:
        	
        	return (activity.getString(R.string.Links));
        	
          case 3:
        	
        	return (activity.getString(R.string.Beide));
        	
          case 4:
        	
        	return (activity.getString(R.string.beide_rechts));
        	
          case 5:
        	
        	return (activity.getString(R.string.beide_links));
                        
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 1 to 13 map to localized strings; 0 and anything above 13 give "".
     */
    public String getInfoartString(int art, Activity activity)
        {
        switch(art)
        { 
            case 1:
        	
        	return (activity.getString(R.string.Tor));
        	
        	
            case 2:
        	
        	return (activity.getString(R.string.Assist));
        	
        	
            case 3:
        	
        	return (activity.getString(R.string.Foul));
        	
        	
            case 4:
        	
        	return (activity.getString(R.string.GelbeKarte));
        	
        	
            case 5:
        	
        	return (activity.getString(R.string.RoteKarte));
        	
        	
            case 6:
        	
        	return (activity.getString(R.string.GelbRoteKarte));
        	
        	
            case 7:
        	
        	return (activity.getString(R.string.Eigentor));
        	
                            
            case 8:
        	
        	return (activity.getString(R.string.ActionFehler));
        	
        	
            case 9:
        	
        	return (activity.getString(R.string.Bemerkung));
        	
        	
            case 10:
        	
        	return (activity.getString(R.string.Elfmeter));
        	
        	
            case 11:
        	
        	return (activity.getString(R.string.Elfmeter_gehalten));
        	
            case 12:
	    	
	    	return (activity.getString(R.string.Handspiel));
        	
            case 13:
	    	
	    	return (activity.getString(R.string.Torchance));
        	
                            
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 0 to 8 map to localized strings; any other value gives "".
     */
    public String getExerciseString(int art, Activity activity)
        {
        switch(art)
        { 
            case 0:
        	
        	return (activity.getString(R.string.ExerciseCategory_AngreifenVerteidigen));
        	
        	
            case 1:
        	
        	return (activity.getString(R.string.ExerciseCategory_Drippeln));
        	
        	
            case 2:
        	
        	return (activity.getString(R.string.ExerciseCategory_Spiel));
        	
        	
            case 3:
        	
        	return (activity.getString(R.string.ExerciseCategory_Grundlegendes));
        	
        	
            case 4:
        	
        	return (activity.getString(R.string.ExerciseCategory_Torhuter));
        	
        	
            case 5:
        	
        	return (activity.getString(R.string.ExerciseCategory_KopfballVolley));
        	
        	
            case 6:
        	
        	return (activity.getString(R.string.ExerciseCategory_Passen));
        	
        	
            case 7:
        	
        	return (activity.getString(R.string.ExerciseCategory_Schiessen));
        	
            case 8:
	    	
	    	return (activity.getString(R.string.ExerciseCategory_Flanken));
        	
        	                            
          default:
        	
        	return ("");
        }

        }
        
    /**
     * Codes 0 to 4 are known; unlike getShareLevelString, this mapping has five levels and a
     * different meaning per code, so callers must pick the method that matches their data.
     */
    public String getShareLevelString2(int level, Activity activivity)
        {
        switch (level)
        {
            case 0:
        	
        	return (activivity.getString(R.string.Spieler));
        	
        	
            case 1:
        	
        	return (activivity.getString(R.string.Trainer));
        	
                case 2:
                    
            return (activivity.getString(R.string.Elternteil));

                case 3:
                    
            // Cases 3 and 4 return fixed literals rather than resources, so they read the same in
            // every language.
            return ("Fan");

                case 4:
                    
            return ("Admin");

            default:
        	
        	return ("");
        }
        
        }
        
    /**
     * Codes 0 to 2 map to localized strings; any other value gives "".
     */
    public String getShareLevelString(int level, Activity activity)
        {
        switch (level)
        {
            case 0:

        	return (activity.getString(R.string.ShareLevelCoach));
        	
        	
            case 1:

        	return (activity.getString(R.string.ShareLevelTeam));
        	
                case 2:

            return (activity.getString(R.string.ShareLevelFan));

            default:

        	return ("");
        }
        
        }
        
    /**
     * Uses the same codes 0 to 6 as getAttendenceColorId, so a label and its color stay paired
     * when either table changes.
     */
    public String getAttendenceString(int attendence, Activity activity)
        {
        switch (attendence)
        {
          case 0:
        	
        	return (activity.getString(R.string.noch_keine_entscheidung));
        	
        	
          case 1:
        	
        	return (activity.getString(R.string.Anwesent));
        	
        	
          case 2:
        	
        	return (activity.getString(R.string.Entschuldigt));
        	
        	
          case 3:
        	
        	return (activity.getString(R.string.entschuldigt_verspatet));
        	
        	
          case 4:
        	
        	return (activity.getString(R.string.Krank));
        	
        	
          case 5:
        	
        	return (activity.getString(R.string.unentschuldigt_verspatet));
        	
        	
          case 6:
        	
        	return (activity.getString(R.string.unentschuldigt_gefehlt));
        	
        	
        default:
        	
        	return ("");
        
        }

        }
    
    /**
     * Codes are not contiguous: 13 and 14 follow 1 as further keeper entries, 15 and 16 follow 8,
     * staff roles are 9 to 12, and 50 returns a literal; every other value gives "".
     */
    public String getPositionString(int position, Activity activity)
        {
        switch (position)
        {
          case 1:
        	
        	return (activity.getString(R.string.Torwart));
        	
        	
          case 13:
        	
        	return (activity.getString(R.string.TorwartZwei));
        	
        	
          case 14:
        	
        	return (activity.getString(R.string.TorwartDrei));
        	
        	
          case 2:
        	
        	return (activity.getString(R.string.Innenverteidiger));
        	
        	
          case 3:
        	
        	return (activity.getString(R.string.Aussenverteidiger));
        	
        	
          case 4:
        	
        	return (activity.getString(R.string.Libero));
        	
        	
          case 5:
        	
        	return (activity.getString(R.string.DefensivMittelfeld));
        	
        	
          case 6:
        	
        	return (activity.getString(R.string.Mittelfeld));
        	
        	
          case 7:
        	
        	return (activity.getString(R.string.OffensivMittelfeld));
        	
        	
          case 8:
        	
        	return (activity.getString(R.string.Sturm));
        	
          case 15:
            
            return (activity.getString(R.string.SturmR));
            
          case 16:
            
            return (activity.getString(R.string.SturmL));
        	
        	
          case 9:
        	
        	return (activity.getString(R.string.Trainer));


          case 10:
        	
        	return (activity.getString(R.string.Co_Trainer));

             
          case 11:
        	
        	return (activity.getString(R.string.Betreuer));
        	
          case 12:
        	
        	return (activity.getString(R.string.Torwart_Trainer));

          case 50:
                
            return ("Fan");
                
          default:
        	
        	return ("");
        
        }

        }
    
    
    /**
     * Builds and shows a single-choice dialog over the player list. A row click resolves the row
     * to a player id, and only a non-zero id reaches the callback, followed by dismissal; the
     * negative button dismisses and passes null. No cancel listener is set, so closing the dialog
     * by other means never calls the callback.
     */
    public static void openPlayerPicker(Activity activity, final UtilitiesCallbackInterface callBack)
        {
        // The ContextThemeWrapper applies the app's dialog style to the builder without changing
        // the activity's own theme.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MyAlertDialogStyle));

        ListView playerList = new ListView(activity);
        
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        ll.addView(playerList);
        
        builderSingle.setView(ll);
             
        // The click position is passed unchanged to getPlayerIdFromPosition, so this adapter's row
        // order must match that lookup's order.
        CustomAlertAdapter arrayAdapter = new CustomAlertAdapter(activity, AccountManager.sharedInstance().getPlayerNames());
       
        playerList.setAdapter(arrayAdapter);
        // A one-element final array lets the click listener reach the dialog, which only exists
        // once show() returns further down.
        final AlertDialog[] dialogHolder = new AlertDialog[1];
        playerList.setOnItemClickListener(new OnItemClickListener()
            {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                String strName = AccountManager.sharedInstance().getPlayerIdFromPosition(position);
                // parseInt yields 0 both for a non-numeric id and for "0", so such rows are
                // ignored and the dialog stays open.
                if (Utilities.parseInt(strName) == 0)
                    return;
                    
                HashMap<String,String> allPlayerData = AccountManager.sharedInstance().getPlayer(Utilities.parseInt(strName));
                
                // The callback runs before dismissal, so it sees the dialog still on screen.
                callBack.onSuccess(allPlayerData);
                // Refers to this picker's own dialog.
                dialogHolder[0].dismiss();
            
                }
            });
            
        builderSingle.setTitle(activity.getString(R.string.Waehlen));
                       
        builderSingle.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener()
            {
            @Override
            public void onClick(DialogInterface dialog, int which)
                {
                dialog.dismiss();
                // Callers must treat a null map as "nothing chosen".
                callBack.onSuccess(null);

                }
            });
            
        // show() is the last step, so the holder is filled before any click can be delivered.
        dialogHolder[0] = builderSingle.show();
                
        }
    

    /**
     * Single-method callback used by openPlayerPicker; it receives a player's data map, or null
     * when the user cancels.
     */
    public interface UtilitiesCallbackInterface
        {
        void onSuccess(HashMap<String,String> playerData);
        }
        
    /**
     * Returns a color resource id, not a color value; callers must resolve it. Codes follow
     * getAttendenceString: 1 green, 2 to 4 yellow, 5 and 6 red, while 0 and unknown codes keep
     * white.
     */
    public int getAttendenceColorId(int attendenceVal)
    {
	int colorId = R.color.WHITE_COLOR;
	
	switch(attendenceVal)
	{
	    case 0:
		break;
	    case 1:
		colorId = R.color.GREEN_COLOR;
		break;
	    case 2:
		colorId = R.color.YELLOW_COLOR;
		break;
	    case 3:
		colorId = R.color.YELLOW_COLOR;
		break;
	    case 4:
		colorId = R.color.YELLOW_COLOR;
		break;
	    case 5:
		colorId = R.color.RED_COLOR;
		break;
	    case 6:
		colorId = R.color.RED_COLOR;
		break;
	    default:
		break;
	}
	
	return colorId;
    }
	
    /**
     * Never throws: null, empty, non-numeric or out-of-range input all give 0, so "abc" and "0"
     * are indistinguishable to the caller.
     */
    public static int parseInt(String val)
        {
        try
            {
            return(Integer.parseInt(val));
            }
        catch (Throwable e)
            {

            }
            
        return(0);
           
        }
        
 
    /**
     * Any parse failure gives 0; Double.parseDouble trims surrounding whitespace and accepts "NaN"
     * and "Infinity", but a decimal comma fails, so "1,5" gives 0.
     */
    public static double parseDouble(String val)
        {
        try
            {
            return(Double.parseDouble(val));
            }
        catch (Throwable e)
            {

            }
            
        return(0);
           
        }
        
        
    /**
     * Same fallback as parseInt, over the long range: "9223372036854775808" overflows and gives 0.
     */
    public static long parseLong(String val)
        {
        try
            {
            return(Long.parseLong(val));
            }
        catch (Throwable e)
            {

            }
            
        return(0);
           
        }
        
        
    /**
     * True exactly when parseInt would succeed, so "42" is true while "2147483648" (overflow), "
     * 42" and null are false.
     */
    public static boolean isInt(String val)
        {
        try
            {
            Integer.parseInt(val);
            return(true);
            }
        catch (Throwable e)
            {

            }
            
        return(false);
           
        }
    
    /**
     * Adds one tactic made of a name and two coordinate lists. Returns false if encoding or
     * conversion fails, if the encoded name is already stored, or if the preferences are null;
     * returns true after writing.
     */
    public static boolean saveCustomTactics(Context con, String taktikName, ArrayList<String> xArr, ArrayList<String> yArr)
        {
    	Map<String, Object> taktikMap = new HashMap<String, Object>();
    	
    	
    	String encodedName = null;
        try
            {
            // Names are stored URL-encoded, so "4-4-2 Raute" becomes "4-4-2+Raute"; removal and
            // the duplicate check compare these encoded forms.
            encodedName = URLEncoder.encode(taktikName, "UTF-8");
            }
        catch (Throwable e1)
            {
            
            return(false);
            }
    	
    	// The keys "title", "xArr" and "yArr" are the element layout that getCustomTactics reads
    	// back.
    	taktikMap.put("title", encodedName);
    	taktikMap.put("xArr", xArr);
    	taktikMap.put("yArr", yArr);
    	
    	
    	JSONArray jsonArray = null;
    	
    	SharedPreferences settings = con.getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
    	if (settings != null)
    	    {
    	    String savedArrayString = settings.getString("customTaktics", "");
    	    
    	    ArrayList<Map<String, Object>> customTaktics = new ArrayList<Map<String, Object>>();
    	    // The new tactic goes first and existing ones are appended after it, so the stored
    	    // array lists the newest entry first.
    	    customTaktics.add(taktikMap);
    	    
    	    if (!savedArrayString.isEmpty())
    		{
    		// Stored data that getCustomTactics cannot parse comes back as an empty list, in which
    		// case the array is rewritten with only the new entry.
    		ArrayList<Map<String, Object>> existingTaktics = getCustomTactics(con);
    		
    		// Prüfung, ob schon ein Titel vorhanden ist, der gleich ist. Wenn ja, wird nicht gespeichert.
    		
    		for (Map<String, Object> tactic : existingTaktics)
    		    {
    		    if (tactic.get("title").equals(encodedName))
    			return(false);
    		    
    		    }
    		    

    		customTaktics.addAll(existingTaktics);
    		}
    	    
    	    
    	    try
    	    	{
    	    	// A conversion failure returns false before anything is written, leaving the
    	    	// stored array unchanged.
    	    	jsonArray = (JSONArray)JSONHelper.toJSON(customTaktics);
    		
    		}
    	    catch (Throwable e)
    	    	{
    	    	
    		return(false);
    		}
    	    
            Editor editor = settings.edit();
            editor.putString("customTaktics", jsonArray.toString());
            // commit() writes synchronously; its result is not checked, so true is returned even
            // if the write fails.
            editor.commit();
            
            return(true);

    	    }
        
        // Only reached when getSharedPreferences returned null.
        return(false);
        }
    
    
    /**
     * Removes every stored tactic whose title equals the URL-encoded name, so duplicates go
     * together, then rewrites the whole array even when nothing matched. Encoding or conversion
     * failure returns without writing.
     */
    public static void removeCustomTactics(Context con, String taktikName)
	{

    	String encodedName = null;
        try
            {
            encodedName = URLEncoder.encode(taktikName, "UTF-8");
            }
        catch (Throwable e1)
            {
            
            return;
            }

	
	ArrayList<Map<String, Object>> existingTaktics = getCustomTactics(con);
	ArrayList<Map<String, Object>> newTaktics = new ArrayList<Map<String, Object>>();
	
	// Builds a new list instead of removing while iterating, which would throw a
	// ConcurrentModificationException for this ArrayList.
	for (Map<String, Object> tactic : existingTaktics)
    	    {
    	    if (!tactic.get("title").equals(encodedName))
    		newTaktics.add(tactic);
    	    
    	    }
	
	JSONArray jsonArray = null;
    	try
	    {
	    jsonArray = (JSONArray)JSONHelper.toJSON(newTaktics);
	    
	    }
	catch (Throwable e)
	    {
	    
	    return;
	    }
	
        // Unlike saveCustomTactics, there is no null check on the preferences here before editing.
        SharedPreferences settings = con.getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
	Editor editor = settings.edit();
        editor.putString("customTaktics", jsonArray.toString());
        editor.commit();
            
	}
    
    /**
     * Reads the "customTaktics" JSON array, as saveCustomTactics writes it: each element is a JSON
     * object and is turned into a map. Elements that fail to parse are skipped one by one; if the whole array is
     * malformed, an empty list is returned. The result is never null.
     */
    public static ArrayList<Map<String, Object>> getCustomTactics(Context con)
        {
        // An empty or absent key returns the empty list without parsing.
        SharedPreferences settings = con.getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
        ArrayList<Map<String, Object>> customTaktics = new ArrayList<Map<String, Object>>();
        if (settings != null)
            {
            String savedArrayString = settings.getString("customTaktics", "");
            
            if (!savedArrayString.isEmpty())
        	{
        	try
	            {
	            JSONArray savedJsonArray = new JSONArray(savedArrayString);
	            for (int i = 0; i < savedJsonArray.length(); i++)
	        	{
	        	// The inner try keeps one non-object or broken element from discarding the rest,
	        	// e.g. a three-element array with a bad middle element yields two maps.
	        	try
	    	            {
	    		    JSONObject jsonTaktik = savedJsonArray.getJSONObject(i);
	    		    customTaktics.add(JSONHelper.toMap(jsonTaktik));
	    		    }
	    		catch (Throwable e)
	    	            {
	    		    
	    		    }
	        	
	        	}
	    		    
	            }
		catch (Throwable e)
	            {

	            }
        	}
            }
            
        return(customTaktics);
        
        }
    
    /**
     * Same alphabet size and length rules as randomStringWithLenght, but characters come from
     * SecureRandom, so results are unpredictable rather than merely varied.
     */
    public static String randomString(int len)
        {

        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        
        StringBuilder sb = new StringBuilder(len);
        for( int i = 0; i < len; i++ ) 
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        
        return sb.toString();
        
        }

    
    /**
     * Name of the preferences file shared by the three custom-tactics methods; being a static
     * constant, it can be used above its declaration.
     */
    private static final String MyPreferences = "MyPreferences";
    
    }
