/*
 * Wraps one player record, held as a string map in the Entity base, and sends its server requests
 * through the base helpers startInsert, startDownload and startUpdate. Attributes are read and
 * written either by enum constant or by raw key, and getKey turns each constant into its column
 * name. Inserting is a chain: the player row is created, and only inside that request's completion
 * callback is a second row created that links the player to a team. Each request method first
 * reads the club id from AccountManager and checks it against 0. Static helpers download a team's
 * players or a Users row and wrap every returned map in a new instance.
 */
package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;
import backyard.de.Utilities.Utilities;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualPlayer extends Entity{
	public Team mTeam;
	/**
	 * Each constant is spelled exactly like the column name it stands for; getKey depends on that,
	 * and a constant without a matching case there maps to an empty string.
	 */
	public enum VirtualPlayerAttributes{ 
		nachname,
		name,
		vorname,
		email,
		geburtstag,
		email2,
		hausnummer,
		strasse,
		plz,
		notiz,
		ort,
		passnummer,
		spitzname,
		gesperrt,
		standard_position,
		standard_position_2,
		telefon_1,
		telefon_2,
		verletzt,
		standard_nummer,
		staerken,
		schwaechen,
		trainingsziel,
		beruf,
		foto,
		bewertung,
		Users_idUsers,
		Club_idClub
	}
	/**
	 * mEntityName is later sent as the table parameter by insertEntity.
	 */
	public VirtualPlayer(HashMap<String,String> entityMap) {
		super(entityMap);
		mEntityName = "VirtualPlayer";
	}
	
	/**
	 * Every case returns the constant's own name, so for example standard_position_2 gives
	 * "standard_position_2"; a null key throws NullPointerException from the switch.
	 */
	public String getKey(VirtualPlayerAttributes key) {
		String keyString = "";
		switch(key) {
		case nachname: 
			keyString = "nachname";
			break;
		case name:
			keyString = "name";
			break;
		case vorname:
			keyString = "vorname";
			break;
		case email:
			keyString = "email";
			break;
		case geburtstag:
			keyString = "geburtstag";
			break;
		case email2:
			keyString = "email2";
			break;
		case hausnummer:
			keyString = "hausnummer";
			break;
		case strasse:
			keyString = "strasse";
			break;
		case plz:
			keyString = "plz";
			break;
		case notiz:
			keyString = "notiz";
			break;
		case ort:
			keyString = "ort";
			break;
		case passnummer:
			keyString = "passnummer";
			break;
		case spitzname:
			keyString = "spitzname";
			break;
		case gesperrt:
			keyString = "gesperrt";
			break;
		case standard_position:
			keyString = "standard_position";
			break;
		case standard_position_2:
			keyString = "standard_position_2";
			break;
		case telefon_1:
			keyString = "telefon_1";
			break;
		case telefon_2:
			keyString = "telefon_2";
			break;
		case verletzt:
			keyString = "verletzt";
			break;
		case standard_nummer:
			keyString = "standard_nummer";
			break;
		case staerken:
			keyString = "staerken";
			break;
		case schwaechen:
			keyString = "schwaechen";
			break;
		case trainingsziel:
			keyString = "trainingsziel";
			break;
		case beruf:
			keyString = "beruf";
			break;
		case foto:
			keyString = "foto";
			break;
		case bewertung:
			keyString = "bewertung";
			break;
		case Users_idUsers:
			keyString = "Users_idUsers";
			break;
		case Club_idClub:
			keyString = "Club_idClub";
			break;
		}
		return keyString;
	}
	
	/**
	 * Going through getKey means a constant and its name as a string reach the same attribute.
	 */
	public String getAttribute(VirtualPlayerAttributes key) {
		String returnString = "";
		returnString = getAttributeByKey(getKey(key));
		return returnString;
	}
	
	public String getAttribute(String key) {
		String returnString = "";
		returnString = getAttributeByKey(key);
		return returnString;
	}
	
	
	public void setAttribute(VirtualPlayerAttributes key, String value) {
		setAttributeByKey(getKey(key),value);
	}
	
	public void setAttribute(String key, String value) {
		setAttributeByKey(key,value);
	}
	
	/**
	 * Reports through callback.onInsert: null when nothing was stored, otherwise this instance.
	 * Once the player row exists, the instance is returned whether or not the team link is
	 * created.
	 */
	public void insertEntity(final String idTeam, final PublicEntityInterface callback) {
		final int clubId = AccountManager.sharedInstance().clubId();
		// A club id of 0 stops the insert before any request is sent.
		if(clubId==0) {
			callback.onInsert(null);
			return;
		}
		// Stored in the map before serialising, so the club id goes out inside data as well as in
		// its own parameter.
		setAttribute(VirtualPlayerAttributes.Club_idClub, Integer.toString(clubId));
		JSONObject values;
		try {
			values = (JSONObject) JSONHelper.toJSON(mEntityMap);
		} catch (Throwable e) {
			callback.onInsert(null);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", "new");
		params.put("table", mEntityName);
		params.put("data", values.toString());
		params.put("Club_idClub", Integer.toString(clubId));
		params.put("userID", AccountManager.sharedInstance().getUserIdString());
		RequestParams rp = new RequestParams(params);
		this.startInsert(rp, new EntityInterface() {
			@Override
			public void onInsertFinished(Boolean success, String entityId) {
				// Only entityId decides success here; the success flag is not consulted. The id
				// must be set before the link row is built, because that row refers to it.
				if(entityId != null) {
					VirtualPlayer.this.setEntityID(entityId);
				}else {
					callback.onInsert(null);
					return;
				}
				// link the new player to the team
				HashMap<String, String> entityTeamMap = new HashMap<String, String>();
				// The link row ties the new player id to the given team and to the same club id
				// used for the player.
				entityTeamMap.put("Team_Club_idClub", Integer.toString(clubId));
				entityTeamMap.put("Team_idTeam", idTeam);
				entityTeamMap.put("VirtualPlayer_idVirtualPlayer", entityId);
				JSONObject valuesTeam;
				try {
					valuesTeam = (JSONObject) JSONHelper.toJSON(entityTeamMap);
				} catch (Throwable e) {
					// The player row already exists at this point, so the caller receives the
					// instance even though no link row was sent.
					callback.onInsert(VirtualPlayer.this);
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("command", "new");
				params.put("table", "VirtualPlayer_Team");
				params.put("data", valuesTeam.toString());
				params.put("Club_idClub", Integer.toString(clubId));
				params.put("Team_idTeam", idTeam);
				params.put("userID", AccountManager.sharedInstance().getUserIdString());
				RequestParams rp = new RequestParams(params);
				startInsert(rp, new EntityInterface() {
					@Override
					public void onInsertFinished(Boolean success, String relationshipId) {
						// The link request's result and id are ignored; the callback always
						// receives this player.
						callback.onInsert(VirtualPlayer.this);
					}
					@Override
					public void onInsertArrFinished(Boolean success,List<String> ids) {}
					@Override
					public void onDownloadFinished(Boolean success,List<HashMap<String, String>> entities) {}			});				
			}
			@Override
			public void onInsertArrFinished(Boolean success,List<String> ids) {}
			@Override
			public void onDownloadFinished(Boolean success,List<HashMap<String, String>> entities) {}			
		});		
	}
	
	/**
	 * Asks for players through the team link table. The request names both tables and the three id
	 * columns that connect them, and sends the current team id as both Team_idTeam and id.
	 */
	public static void getEntities(final PublicEntityInterface callback) {
		int clubId = AccountManager.sharedInstance().clubId();
		if(clubId==0) {
			callback.onGet(null);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", "getActionWithRelationship");
		params.put("table1", "VirtualPlayer_Team");
		params.put("table2", "VirtualPlayer");
		params.put("idName", "Team_idTeam");
		params.put("idName2", "VirtualPlayer_idVirtualPlayer");
		params.put("idName3", "idVirtualPlayer");
		params.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
		params.put("userID", AccountManager.sharedInstance().getUserIdString());
		params.put("id", AccountManager.sharedInstance().teamIdString());
		RequestParams rp = new RequestParams(params);
		startDownload(rp, new EntityInterface() {
			@Override
			public void onDownloadFinished(Boolean success,List<HashMap<String, String>> entityMaps) {
				// A null list is passed on as null; an empty list gives the caller an empty,
				// non-null list.
				if(entityMaps != null) {
					List<Entity> entities = new ArrayList<Entity>();
					for(HashMap<String, String> entityMap : entityMaps) {
						VirtualPlayer virtualPlayer = new VirtualPlayer(entityMap);
						entities.add(virtualPlayer);
					}
					callback.onGet(entities);
				}else {
					callback.onGet(null);
				}
			}
			@Override
			public void onInsertArrFinished(Boolean success,List<String> ids) {}
			@Override
			public void onInsertFinished(Boolean success,String idl) {}
		});
	}

	/**
	 * Looks up a Users row by id and returns it to callback.onGet, wrapped as a VirtualPlayer so
	 * it can be read with getAttribute and written back with saveUsers.
	 */
	public static void getUser(final String idUser, final PublicEntityInterface callback) {
		int clubId = AccountManager.sharedInstance().clubId();
		if(clubId==0) {
			callback.onInsert(null);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray data1;
		JSONArray data2;
		JSONArray data3;
		// Builds three parallel one-element arrays: the column idUsers, the requested id and the
		// operator "=". A conversion failure ends with onGet(null).
		try {
			List list1 = new ArrayList<String>();
			list1.add("idUsers");
			data1 = (JSONArray) JSONHelper.toJSON(list1);
			List list2 = new ArrayList<String>();
			list2.add(idUser);
			data2 = (JSONArray) JSONHelper.toJSON(list2);
			List list3 = new ArrayList<String>();
			list3.add("=");
			data3 = (JSONArray) JSONHelper.toJSON(list3);
		} catch (Throwable e) {
			callback.onGet(null);
			return;
		}
		params.put("command", "get");
		params.put("table", "Users");
		params.put("data1", data1.toString());
		params.put("data2", data2.toString());
		params.put("data3", data3.toString());
		params.put("Club_idClub", Integer.toString(clubId));
		params.put("userID", AccountManager.sharedInstance().getUserIdString());
		RequestParams rp = new RequestParams(params);
		startDownload(rp, new EntityInterface() {
			@Override
			public void onDownloadFinished(Boolean success,List<HashMap<String, String>> entityMaps) {
				// Each row is a Users record, so the wrapped instances hold Users columns rather
				// than player columns.
				if(entityMaps != null) {
					List<Entity> entities = new ArrayList<Entity>();
					for(HashMap<String, String> entityMap : entityMaps) {
						VirtualPlayer virtualPlayer = new VirtualPlayer(entityMap);
						entities.add(virtualPlayer);
					}
					callback.onGet(entities);
				}else {
					callback.onGet(null);
				}
			}
			@Override
			public void onInsertArrFinished(Boolean success,List<String> ids) {}
			@Override
			public void onInsertFinished(Boolean success,String idl) {}
		});
	}
	
	/**
	 * Sends this instance's map as an update to the Users table; a club id of 0 returns silently,
	 * and no result is reported back.
	 */
	public void saveUsers() {
		int clubId = AccountManager.sharedInstance().clubId();
		if(clubId==0) {
			return;
		}
		// Read before the removals below, because idUsers is one of the keys they strip.
		String userId = mEntityMap.get("idUsers");
		// These removals change this instance's own map, so the stripped keys are gone for any
		// later read as well, not just left out of the request.
		mEntityMap.remove("idUsers");
		mEntityMap.remove("pass");
		mEntityMap.remove("username");
		mEntityMap.remove("Club_idClub");
		mEntityMap.remove("role");
		mEntityMap.remove("active");
		JSONObject values;
		try {
			values = (JSONObject) JSONHelper.toJSON(mEntityMap);
		} catch (Throwable e) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("command", "update");
		params.put("table", "Users");
		params.put("data", values.toString());
		params.put("Club_idClub", Integer.toString(clubId));
		params.put("id", userId);
		params.put("userID", AccountManager.sharedInstance().getUserIdString());
		// isOwnData is added only when the record's id equals the signed-in user's id; a missing
		// idUsers never matches.
		if(AccountManager.sharedInstance().getUserIdString().equals(userId)) {
			params.put("isOwnData", "true");
		}
		RequestParams rp = new RequestParams(params);
		startUpdate(rp);
	}
	
	/**
	 * Both values are compared with the current time in whole seconds; for example, with now at
	 * 2000, verletzt 1500 and gesperrt 1800 give true, while gesperrt 2500 gives false.
	 */
	public boolean isAvailable() {
		long verletzt = Utilities.parseLong(getAttributeByKey("verletzt"));
		long gesperrt = Utilities.parseLong(getAttributeByKey("gesperrt"));
		long now = System.currentTimeMillis()/1000L;
		if(verletzt <= now && gesperrt <= now) {
			return true;
		}
		return false;
	}
	/**
	 * Applies the same test as the instance method, but to a raw map, so no VirtualPlayer has to
	 * be built first.
	 */
	public static boolean isAvailable(HashMap<String,String> entityMap) {
		long verletzt = Utilities.parseLong(entityMap.get("verletzt"));
		long gesperrt = Utilities.parseLong(entityMap.get("gesperrt"));
		long now = System.currentTimeMillis()/1000L;
		if(verletzt <= now && gesperrt <= now) {
			return true;
		}
		return false;
	}
}
