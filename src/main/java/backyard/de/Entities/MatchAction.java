package backyard.de.Entities;

import java.util.HashMap;

/**
 * One recorded event of a match, linked to a player and a match by the two foreign key fields.
 */
public class MatchAction extends Entity
{
	public enum MatchActionAttributes {beschreibung, spielminute, infoart, isGegner, x, y, VirtualPlayer_idVirtualPlayer, Matches_idMatches}
	
	public VirtualPlayer	mPlayer;
	public Matches	mMatch;
	
	public MatchAction(HashMap<String, String> data)
	{
		super(data);
		mEntityName = "MatchAction";
	}
	
	/**
	 * Get the key to the map to the underlying match action attribute
	 * @param key enum specifing the field in the map
	 * @return key in string format for the map or empty string if key is unknown
	 */
	private String getKey(MatchActionAttributes key)
	{
		// Returns the constant's own name; an enum value without a case becomes the empty key.
		switch ( key )
		{
			case beschreibung:
				return "beschreibung";
			case spielminute:
				return "spielminute";
			case infoart:
				return "infoart";
			case isGegner:
				return "isGegner";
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
	
	public String getAttribute(MatchActionAttributes key)
	{
		return getAttributeByKey(getKey(key));
	}
	
	public void setAttribute(MatchActionAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
}
