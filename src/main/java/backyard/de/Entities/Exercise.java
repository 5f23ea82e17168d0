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
 * An exercise row of the Extercises table, kept as a map of string attributes; the enum keeps keys
 * from being typed by hand.
 */
public class Exercise extends Entity
{
	/** this is a group of enums to access the attributes of the entity by enum, to avoid String constants in the code */
	public enum ExerciseAttributes
	{
		/** all fields that can be set, including foreign keys */
		name, balls, category, coaching, dauer, drawimage_url, durchfuehrung, intensitaet, notiz, organisation, pause, spieler, torwart, trainingsteil, 
		trainingsziel, wiederholungen, is_public, locked, Club_idClub, idHolder
	}
	
	/** reference to the foreign key club, might be not loaded */
	public Club mClub;
	
	public Exercise(HashMap<String, String>	data)
	{
		super(data);
		
		// The table name is spelled "Extercises" on purpose to match the server table; the queries
		// below use the same spelling.
		mEntityName = "Extercises";
		
		// default values
		if ( data == null )
		{
			// A new, empty exercise gets these defaults so every field is present when the map is
			// packed into JSON on insert.
			setAttribute(ExerciseAttributes.name, "");
			setAttribute(ExerciseAttributes.balls, "");
			setAttribute(ExerciseAttributes.category, "0");
			setAttribute(ExerciseAttributes.coaching, "");
			setAttribute(ExerciseAttributes.dauer, "0");
			setAttribute(ExerciseAttributes.drawimage_url, "");
			setAttribute(ExerciseAttributes.durchfuehrung, "");
			// Intensity starts at "50" rather than "0", unlike the other numeric fields.
			setAttribute(ExerciseAttributes.intensitaet, "50");
			setAttribute(ExerciseAttributes.notiz, "");
			setAttribute(ExerciseAttributes.organisation, "");
			setAttribute(ExerciseAttributes.pause, "0");
			setAttribute(ExerciseAttributes.spieler, "");
			setAttribute(ExerciseAttributes.torwart, "0");
			setAttribute(ExerciseAttributes.trainingsteil, "");
			setAttribute(ExerciseAttributes.trainingsziel, "");
			setAttribute(ExerciseAttributes.wiederholungen, "0");
			setAttribute(ExerciseAttributes.is_public, "0");
			setAttribute(ExerciseAttributes.locked, "0");
			
			// Club_idClub and idHolder is not set
		}
	}
	
	/**
	 * Get the key to the map to the underlying exercise attribute
	 * @param key enum specifing the field in the map
	 * @return key in string format for the map or empty string if key is unknown
	 */
	public static String getKey(ExerciseAttributes key)
	{
		// Each case returns the enum constant's own name, so a new enum value needs a matching
		// case here, otherwise it maps to "" and reads or writes an empty key.
		switch ( key )
		{
			case balls:
				return "balls";
			case name:
				return "name";
			case category:
				return "category";
			case coaching:
				return "coaching";
			case dauer:
				return "dauer";
			case drawimage_url:
				return "drawimage_url";
			case durchfuehrung:
				return "durchfuehrung";
			case intensitaet:
				return "intensitaet";
			case notiz:
				return "notiz";
			case organisation:
				return "organisation";
			case pause:
				return "pause";
			case spieler:
				return "spieler";
			case torwart:
				return "torwart";
			case trainingsteil:
				return "trainingsteil";
			case trainingsziel:
				return "trainingsziel";
			case wiederholungen:
				return "wiederholungen";
			case is_public:
				return "is_public";
			case locked:
				return "locked";
			case Club_idClub:
				return "Club_idClub";
			case idHolder:
				return "idHolder";
			default:
				return "";
		}
	}
	
	/** get the value from the key, or empty string if not set */
	public String getAttribute(ExerciseAttributes key)
	{
		return getAttributeByKey(getKey(key));
	}
	
	/** get the value from the key, or empty string if not set */
	public String getAttribute(String key)
	{
		return getAttributeByKey(key);
	}
	
	/**
	 * Get an attribute, which might not exist (depending if foreign key is downloaded), in which case an
	 * empty String "" is returned
	 * @param key enum specifying the field in the database
	 * @return the value for that key, or empty string if the key is not present in the map
	 */
	public String getAttribute3(ExerciseAttributes key)
	{
		// Unlike getAttribute, this goes through getAttributeByKey3, meant for foreign key fields
		// that are only present when the related row was downloaded.
		return getAttributeByKey3(getKey(key));
	}
	
	/** set an attribute from the enum */
	public void setAttribute(ExerciseAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
	
	/** set an attribute from the key value */
	public void setAttribute(String key, String value)
	{
		setAttributeByKey(key, value);
	}
	
	/** insert this entity into the database
	 * @param clubID parent Id of the club
	 */
	public void insertEntity(final String clubID, final PublicEntityInterface callback)
	{
		// The club id sent to the server comes from the account, not from the clubID parameter;
		// the parameter is only stored as the row's Club_idClub.
		final int clubId = AccountManager.sharedInstance().clubId();
		// With no club the callback gets null and no request is sent.
		if ( clubId == 0 )
		{
			callback.onInsert(null);
			return;
		}
		
		// Must be set before the map is packed into JSON below, or the row is sent without its
		// parent club.
		setAttribute(ExerciseAttributes.Club_idClub, clubID);
		
		// pack data as a JSON object
		JSONObject json;
		try
		{
			// The whole attribute map is sent, so every key that was set, including foreign keys,
			// becomes a column in the insert.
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
		map.put("userID", AccountManager.sharedInstance().getUserIdString());
		RequestParams params = new RequestParams(map);
		
		startInsert(params, new EntityInterface()
		{
			
			@Override
			public void onInsertFinished(Boolean success, String idHolder)
			{
				// Success is judged by the returned id alone; the success flag is ignored.
				if ( idHolder != null )
				{
					// success, the entity could be inserted
					setEntityID(idHolder);
					callback.onInsert(Exercise.this);
				} else
					callback.onInsert(null);
			}
			
			@Override
			public void onInsertArrFinished(Boolean success, List<String> idHolders)
			{
				// unsused
			}
			
			@Override
			public void onDownloadFinished(Boolean success, List<HashMap<String, String>> list)
			{
				// unsused
			}
		});
	}
	
	/** download all exercises from the database, directly calls callback after finishing */
	public static void getEntities(int clubID, final PublicEntityInterface callback)
	{
		// A club id of 0 reports null through onGet and stops before the download.
		if ( clubID == 0 )
		{
			callback.onGet(null);
			return;
		}
		
		// pack the query as JSON arrays
		JSONArray jsonArray1, jsonArray2, jsonArray3;
		try
		{
			// parent table is Club
			List<String> fieldArr = new ArrayList<String>();
			fieldArr.add("Club_idClub");
			jsonArray1 = (JSONArray) JSONHelper.toJSON(fieldArr);
			
			List<String> fieldValue = new ArrayList<String>();
			fieldValue.add(Integer.toString(clubID));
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
		map.put("table", "Extercises");
		map.put("data1", jsonArray1.toString());	// field names
		map.put("data2", jsonArray2.toString());	// field values
		map.put("data3", jsonArray3.toString());	// comparison operators
		map.put("Club_idClub", Integer.toString(clubID));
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
				// A null list means the download failed; an empty list is passed on as an empty
				// result.
				if ( list == null )
					callback.onGet(null);
				else
				{
					List<Entity> res = new ArrayList<Entity>();
					for (HashMap<String, String> item : list)
						res.add(new Exercise(item));
					
					callback.onGet(res);
				}
				
			}
		});
	}
	
	/** download all 'puplic' marked entities with is_public set to 1, directly calls callback after finishing */
	public static void getPuplicEntitiesWithFinshedBlock(final PublicEntityInterface callback)
	{
		int clubID = AccountManager.sharedInstance().clubId();
		// Without a club this reports null through onGet and stops; the club id is sent
		// along even though the filter is only is_public = 1, so exercises from other clubs are
		// included.
		if ( clubID == 0 )
		{
			callback.onGet(null);
			return;
		}
		
		// pack the query as JSON arrays
		JSONArray jsonArray1, jsonArray2, jsonArray3;
		try
		{
			List<String> fieldArr = new ArrayList<String>();
			fieldArr.add("is_public");
			jsonArray1 = (JSONArray) JSONHelper.toJSON(fieldArr);
			
			List<String> fieldValue = new ArrayList<String>();
			fieldValue.add("1");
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
		map.put("table", "Extercises");
		map.put("data1", jsonArray1.toString());	// field names
		map.put("data2", jsonArray2.toString());	// field values
		map.put("data3", jsonArray3.toString());	// comparison operators
		map.put("Club_idClub", Integer.toString(clubID));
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
				if ( list == null )
					callback.onGet(null);
				else
				{
					List<Entity> res = new ArrayList<Entity>();
					for (HashMap<String, String> item : list)
						res.add(new Exercise(item));
					
					callback.onGet(res);
				}
				
			}
		});
	}
	
	/**
	 * Download all entities associated to the training item, directly calls callback after finishing
	 * @param trainingID id of the training
	 */
	public static void getEntitiesFromTraining(final String trainingID, final PublicEntityInterface callback)
	{
		int clubID = AccountManager.sharedInstance().clubId();
		if ( clubID == 0 )
		{
			callback.onGet(null);
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		// Joins Exercises_Trainings to Extercises: rows whose Trainings_idTrainings equals id are
		// followed through Extercises_idExtercises to idExtercises.
		map.put("command", "getActionWithRelationship");
		map.put("table1", "Exercises_Trainings");
		map.put("table2", "Extercises");
		map.put("idName", "Trainings_idTrainings");
		map.put("idName2", "Extercises_idExtercises");
		map.put("idName3", "idExtercises");
		// This request is scoped by team, not by club, so the club id read above is only used for
		// the zero check.
		map.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
		map.put("userID", AccountManager.sharedInstance().getUserIdString());
		map.put("id", trainingID);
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
				if ( list != null )
				{
					// Each row becomes an Exercise with its server data, so no defaults are
					// applied.
					List<Entity>	entities = new ArrayList();
					for (HashMap<String, String> data : list)
						 entities.add(new Exercise(data));				
					callback.onGet(entities);
				}
				else
					callback.onGet(null);
			}
		});
	}
}
