package backyard.de.Entities;

import java.util.HashMap;

/**
 * A substitution in a match, with two player foreign keys in the same row.
 */
public class MatchExchange extends Entity
{
	/**
	 * VirtualPlayer_idVirtualPlayer and VirtualPlayer_idVirtualPlayer1 are the two player columns;
	 * which one is the player going off or coming on is not fixed by the code here.
	 */
	public enum MatchExchangeAttributes {spielminute, VirtualPlayer_idVirtualPlayer, VirtualPlayer_idVirtualPlayer1, Matches_idMatches}
	
	public VirtualPlayer	mPlayerAusgewechselt;
	public VirtualPlayer	mPlayerEingewechselt;
	public Matches	mMatch;
	
	public MatchExchange(HashMap<String, String> data)
	{
		super(data);
		mEntityName = "MatchExchange";
	}
	
	/**
	 * Get the key to the map to the underlying match exchange attribute
	 * @param key enum specifing the field in the map
	 * @return key in string format for the map or empty string if key is unknown
	 */
	private String getKey(MatchExchangeAttributes key)
	{
		switch ( key )
		{
			case spielminute:
				return "spielminute";
			case VirtualPlayer_idVirtualPlayer:
				return "VirtualPlayer_idVirtualPlayer";
			case Matches_idMatches:
				return "Matches_idMatches";
			case VirtualPlayer_idVirtualPlayer1:
				return "VirtualPlayer_idVirtualPlayer1";
			default:
				return "";
		}
	}
	
	public String getAttribute(MatchExchangeAttributes key)
	{
		return getAttributeByKey(getKey(key));
	}
	
	public void setAttribute(MatchExchangeAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
}
