/*
 * Holds one match note as a string attribute map inherited from Entity, under the table name
 * MatchNotes; getKey turns each enum constant into its map key, so getAttribute and setAttribute
 * just pass through to the inherited by-key accessors.
 */
package backyard.de.Entities;

import java.util.HashMap;

public class MatchNotes extends Entity
{
	public enum MatchNotesAttributes {note, spielminute, VirtualPlayer_idVirtualPlayer, Matches_idMatches}
	
	public VirtualPlayer	mPlayer;
	public Matches	mMatch;
	
	public MatchNotes(HashMap<String, String> data)
	{
		super(data);
		mEntityName = "MatchNotes";
	}
	
	/**
	 * Each of the four enum constants maps to a key spelled exactly like the constant.
	 */
	private String getKey(MatchNotesAttributes key)
	{
		switch ( key )
		{
			case note:
				return "note";
			case spielminute:
				return "spielminute";
			case VirtualPlayer_idVirtualPlayer:
				return "VirtualPlayer_idVirtualPlayer";
			case Matches_idMatches:
				return "Matches_idMatches";
			default:
				return "";
		}
	}
	
	public String getAttribute(MatchNotesAttributes key)
	{
		return getAttributeByKey(getKey(key));
	}
	
	public void setAttribute(MatchNotesAttributes key, String value)
	{
		setAttributeByKey(getKey(key), value);
	}
}
