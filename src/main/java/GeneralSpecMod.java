/**
 * Turns one "mod" line of the general spec into a folder, name and description, as called from
 * GeneralSpec.parseSpec with the whole line; that caller then checks Mods/<folder>/ModSpec.txt and
 * adds the object to mModList. The three fields start null, and each non-null value marks that
 * attribute as already seen.
 */
public class GeneralSpecMod
{
	// Contents
	String mFolder;
	String mName;
	String mDescription;
	
	// Functions
	public boolean parse(String toParse)
	{
		// Take off the mod line start
		toParse = toParse.substring("mod ".length());
		
		// Split by commas
		String[] split = Main.parenthasesSplit(toParse, ",");
		// Exactly three parts are needed; with the repeat check below, a line like folder(A),
		// folder(B), name(C) still fails.
		if(split.length != 3)
		{
			GameMod.parseError("General spec's mod definition should have 3 attributes.", toParse);
			return false;
		}
		
		for(int spotInSplit=0; spotInSplit < split.length; spotInSplit++)
		{
			String attribute = split[spotInSplit].trim();
			if(attribute.startsWith("folder"))
			{
				// For "folder(Base)" this leaves "(Base)", which passes the bracket test; "folder
				// Base" would not.
				String parenthases = attribute.substring("folder".length());
				if(parenthases.startsWith("(") && parenthases.endsWith(")"))
				{
					// Because the check rests on the field being null, calling parse a second time
					// on the same object rejects any line.
					if(mFolder != null)
					{
						GameMod.parseError("General spec's mod definition shouldn't define the same attribute twice.", toParse);
						return false;
					}
					mFolder = Main.getInParenthases(parenthases);
				}
				else
				{
					GameMod.parseError("General spec's mod definition attributes should each have text in parenthases directly after attribute name.", toParse);
					return false;
				}
			}
			else if(attribute.startsWith("name"))
			{
				String parenthases = attribute.substring("name".length());
				if(parenthases.startsWith("(") && parenthases.endsWith(")"))
				{
					if(mName != null)
					{
						GameMod.parseError("General spec's mod definition shouldn't define the same attribute twice.", toParse);
						return false;
					}
					mName = Main.getInParenthases(parenthases);
				}
				else
				{
					GameMod.parseError("General spec's mod definition attributes should each have text in parenthases directly after attribute name.", toParse);
					return false;
				}
			}
			else if(attribute.startsWith("description"))
			{
				String parenthases = attribute.substring("description".length());
				if(parenthases.startsWith("(") && parenthases.endsWith(")"))
				{
					if(mDescription != null)
					{
						GameMod.parseError("General spec's mod definition shouldn't define the same attribute twice.", toParse);
						return false;
					}
					mDescription = Main.getInParenthases(parenthases);
				}
				else
				{
					GameMod.parseError("General spec's mod definition attributes should each have text in parenthases directly after attribute name.", toParse);
					return false;
				}
			}
			else
			{
				// Any part not starting with one of the three names ends the parse, so fields set
				// earlier stay filled.
				GameMod.parseError("Unknown attribute in general spec's mod definition.", toParse);
				return false;
			}
		}
		return true;
	}
}
