package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class containing all the data for each entry in the Gegner table, additionally providing methods to insert and download the items
 */
public class Gegner extends Entity
{
	/** this is a group of enums to access the attributes of the entity by enum, to avoid String constants in the code */
	public enum GegnerAttributes {name, email, hausnummer, strasse, plz, ort, telefon_1, punkte, tordifferenz, anzahl_spiele, Season_idSeason,
		verhalten_abwehr, verhalten_mittelfeld, verhalten_standards, verhalten_sturm, anzahlFeldspieler}
	
	/** reference to the foreign key Saison */
	public Season	mSeason;
	
	/**
	 * A data map from the server is used as given; only a null map, a new opponent, gets the
	 * defaults below.
	 */
	public Gegner(HashMap<String, String> data)
	{
		super(data);
		
		// The server table for opponents is OppositionTeam; the download below uses the same name.
		mEntityName = "OppositionTeam";
		
		// default values
		if ( data == null )
		{
			setAttribute(GegnerAttributes.name, "");
			setAttribute(GegnerAttributes.email, "");
			setAttribute(GegnerAttributes.hausnummer, "");
			setAttribute(GegnerAttributes.strasse, "");
			setAttribute(GegnerAttributes.plz, "");
			setAttribute(GegnerAttributes.ort, "");
			setAttribute(GegnerAttributes.telefon_1, "");
			setAttribute(GegnerAttributes.punkte, "0");
			setAttribute(GegnerAttributes.tordifferenz, "0");
			setAttribute(GegnerAttributes.anzahl_spiele, "0");
			setAttribute(GegnerAttributes.verhalten_abwehr, "");
			setAttribute(GegnerAttributes.verhalten_mittelfeld, "");
			setAttribute(GegnerAttributes.verhalten_standards, "");
			setAttribute(GegnerAttributes.verhalten_sturm, "");
			setAttribute(GegnerAttributes.anzahlFeldspieler, "0");
			
			// Season_idSeason and other foreign keys are not set
		}
	}
	
	/**
	 * Get the key to the map to the underlying Gegner attribute
	 * @param key enum specifing the field in the map
	 * @return key in string format for the map
	 */
	private String getKey(GegnerAttributes key)
	{
		// Each case returns the enum constant's own name; a new enum value without a case maps to
		// the empty key.
		switch ( key )
		{
			case verhalten_abwehr:
				return "verhalten_abwehr";
			case verhalten_mittelfeld:
				return "verhalten_mittelfeld";
			case verhalten_standards:
				return "verhalten_standards";
			case verhalten_sturm:
				return "verhalten_sturm";
			case anzahlFeldspieler:
				return "anzahlFeldspieler";
			case punkte:
				return "punkte";
			case name:
				return "name";
			case tordifferenz:
				return "tordifferenz";
			case email:
				return "email";
			case anzahl_spiele:
				return "anzahl_spiele";
			case Season_idSeason:
				return "Season_idSeason";
			case hausnummer:
				return "hausnummer";
			case strasse:
				return "strasse";
			case plz:
				return "plz";
			case ort:
				return "ort";
			case telefon_1:
				return "telefon_1";
			default:
				return "";
		}
	}
	
	/** get the value from the key, or empty string if not set */
	public String getAttribute(GegnerAttributes key)
	{
		return getAttributeByKey(getKey(key));
	}
	
	/** get the value from the key, or empty string if not set */
	public String getAttribute(String key)
	{
		return getAttributeByKey(key);
	}
	
	/** set an attribute from the enum */
	public void setAttribute(GegnerAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
	
	/** set an attribute from the key value */
	public void setAttribute(String key, String value)
	{
		setAttributeByKey(key, value);
	}
	

	/** insert this entity into the database
	 * @param seasonID is the parent Id of the season item
	 */
	public void insertEntity(final String seasonID, final PublicEntityInterface callback)
	{
		// A club id of 0 calls onInsert with null and sends no insert request.
		int clubId = AccountManager.sharedInstance().clubId();
		if ( clubId == 0 )
		{
			callback.onInsert(null);
			return;
		}
		
		// The parent season must be set before packing the map, as the JSON holds only what is in
		// mEntityMap at that point.
		setAttribute(GegnerAttributes.Season_idSeason, seasonID);
		
		// pack data as a JSON object
		JSONObject json;
		try
		{
			json = (JSONObject) JSONHelper.toJSON(mEntityMap);
		} catch (Throwable e)
		{
			callback.onInsert(null);
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "new");
		map.put("table", mEntityName);
		map.put("data", json.toString());
		map.put("Club_idClub", Integer.toString(clubId));
		// Unlike Exercise, opponent requests also carry the current team id.
		map.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
		map.put("userID", AccountManager.sharedInstance().getUserIdString());
		RequestParams params = new RequestParams(map);
		
		startInsert(params, new EntityInterface()
		{
			
			@Override
			public void onInsertFinished(Boolean success, String idHolder)
			{
				// Only a returned id counts as success; the success flag is not checked.
				if ( idHolder != null )
				{
					// success, the entity could be inserted
					setEntityID(idHolder);
					callback.onInsert(Gegner.this);
				} else
					callback.onInsert(null);
			}
			
			@Override
			public void onInsertArrFinished(Boolean success, List<String> idHolders)
			{
				// unused
			}
			
			@Override
			public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
			{
				// unused
			}
		});
	}
	
	/** download all Gegners, directly calls callback after finishing */
	public static void getEntities(final String seasonId, final PublicEntityInterface callback)
	{
		int clubID = AccountManager.sharedInstance().clubId();
		// A club id of 0 is reported through onGet with null and nothing is downloaded.
		if ( clubID == 0 )
		{
			callback.onGet(null);
			return;
		}
		
		// pack the query as JSON arrays
		JSONArray jsonArray1, jsonArray2, jsonArray3;
		try
		{
			// parent table is Season
			List<String> fieldArr = new ArrayList<String>();
			fieldArr.add("Season_idSeason");
			jsonArray1 = (JSONArray) JSONHelper.toJSON(fieldArr);
			
			List<String> fieldValue = new ArrayList<String>();
			fieldValue.add(seasonId);
			jsonArray2 = (JSONArray) JSONHelper.toJSON(fieldValue);
			
			List<String> operatorArr = new ArrayList<String>();
			operatorArr.add("=");
			jsonArray3 = (JSONArray) JSONHelper.toJSON(operatorArr);
		} catch (Throwable e)
		{
			callback.onGet(null);
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "get");
		map.put("table", "OppositionTeam");
		map.put("data1", jsonArray1.toString());	// field names
		map.put("data2", jsonArray2.toString());	// field values
		map.put("data3", jsonArray3.toString());	// comparison operators
		map.put("Club_idClub", Integer.toString(clubID));
		map.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
		map.put("userID", AccountManager.sharedInstance().getUserIdString());
		RequestParams params = new RequestParams(map);
		
		startDownload(params, new EntityInterface()
		{
			
			@Override
			public void onInsertFinished(Boolean success, String idHolder)
			{
				// unused
			}
			
			@Override
			public void onInsertArrFinished(Boolean success, List<String> idHolders)
			{
				// unused
			}
			
			@Override
			public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
			{
				// Null signals a failed download; otherwise each row becomes a Gegner without
				// defaults.
				if ( list == null )
					callback.onGet(null);
				else
				{
					List<Entity> res = new ArrayList<Entity>();
					for (HashMap<String, String> item : list)
						res.add(new Gegner(item));
					
					callback.onGet(res);
				}
				
			}
		});
	}
}
