package backyard.de.Entities;

import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.JSONHelper;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One player's place in a match line-up, with position and x, y coordinates.
 */
public class MatchFormations extends Entity
{
	public enum MatchFormationsAttributes {nummer, position, x, y, VirtualPlayer_idVirtualPlayer, Matches_idMatches}
	
	/** not present in database! reference to the player of this formation entry */
	public VirtualPlayer	mPlayer;
	/** not present in database! parent match, must be set before inserting the entity */
	public Matches	mMatch;
	
	public MatchFormations(HashMap<String, String> data)
	{
		super(data);
		mEntityName = "MatchFormations";
	}
	
	private String getKey(MatchFormationsAttributes key)
	{
		switch ( key )
		{
			case nummer:
				return "nummer";
			case position:
				return "position";
			case x:
				return "x";
			case y:
				return "y";
			case VirtualPlayer_idVirtualPlayer:
				return "VirtualPlayer_idVirtualPlayer";
			case Matches_idMatches:
				return "Matches_idMatches";
			default:
				return "";
		}
	}
	
	/** get the value from the key, a database "NULL" value is returned as null */
	public String getAttribute(MatchFormationsAttributes key)
	{
		String res = getAttributeByKey(getKey(key));
		// The server sends a database NULL as the text "NULL"; it is turned into Java null, so
		// callers must check for null.
		if ( "NULL".equals(res) )
			return null;
		else
			return res;
	}
	
	public void setAttribute(MatchFormationsAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
	
	/** insert this entity into the database, the parent match is taken from mMatch
	 */
	public void insertEntity(final PublicEntityInterface callback)
	{
		// A club id of 0 gives a null callback and the insert is not started.
		int clubId = AccountManager.sharedInstance().clubId();
		if ( clubId == 0 )
		{
			callback.onInsert(null);
			return;
		}
		
		// mMatch must be set before this call, or this line throws a NullPointerException.
		setAttribute(MatchFormationsAttributes.Matches_idMatches, mMatch.getEntityID());
		// The match's season is copied in as Matches_Season_idSeason, an extra key with no enum
		// entry, so it is sent with the row.
		setAttributeByKey("Matches_Season_idSeason", mMatch.getAttribute(Matches.MatchesAttributes.Season_idSeason));
		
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
		map.put("Team_idTeam", AccountManager.sharedInstance().teamIdString());
		map.put("userID", AccountManager.sharedInstance().getUserIdString());		
		RequestParams params = new RequestParams(map);
		
		startInsert(params, new EntityInterface()
		{
			
			@Override
			public void onInsertFinished(Boolean success, String idHolder)
			{
				if ( idHolder != null )
				{
					// success, the entity could be inserted
					setEntityID(idHolder);
					callback.onInsert(MatchFormations.this);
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
}
