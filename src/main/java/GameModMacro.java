/*
 * Holds one macro parsed from text of the form name(params) body(...) and expands calls to it
 * inside a line. parse stores the name, the trimmed parameter names and the body. On failure it
 * reports through GameMod.parseError and returns false. applyMacro finds each call whose name is
 * not part of a longer identifier, substitutes the arguments into the body with substituteParams,
 * and splices the result into the line.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class GameModMacro implements Serializable, MySerializable
{
	String mMacroName;
	String mParamNames[];
	String mMacroBody;//"ou(@x, @y)abbddcc" value for macro "sin(@x, @y)"

	public void GameModMacro()
	{

	}

	public boolean parse(String macro)
	{
		int paren = macro.indexOf("(");

		if(paren == -1)
		{
			GameMod.parseError("No first parenthase in macro.");
			return false;
		}

		mMacroName = macro.substring(0, paren);
		int endParen = Main.findEndingParenthase(macro, paren);

		if(endParen == -1)
		{
			GameMod.parseError("No end parenthase for macro params.");
			return false;
		}

		String params = Main.getInParenthases(macro);
		// Every comma splits a name, and each piece is trimmed, so "@x, @y" yields @x and @y.
		String sum[] = params.split(",");

		for(int i = 0 ; i < sum.length ; ++i)
		{
			sum[i] = sum[i].trim();
		}

		mParamNames = sum;

		// Whatever follows the parameter list's closing parenthesis must begin with body.
		macro = macro.substring(endParen+1).trim();

		if(!macro.startsWith("body"))
		{
			GameMod.parseError("No body declaration in macro.");
			return false;
		}

		macro = macro.substring("body".length());

		mMacroBody = Main.getInParenthases(macro);

		// Every parameter must appear somewhere in the body; this is a plain substring check.
		for(int i = 0 ; i < mParamNames.length ; ++i)
		{
			int in = mMacroBody.indexOf(mParamNames[i]);

			if(in == -1)
			{
				GameMod.parseError("Macro parameter not found in body of macro: " + mParamNames[i]);
				return false;
			}
		}

		return true;
	}

	public String applyMacro(String line) //replaces line with macro instances applied
	{
		int testStartIndex = -1;

		while(true)
		{
			// The search restarts just after the previous match start, so text produced by an
			// expansion is itself searched again.
			int startParen = line.indexOf(mMacroName + "(", testStartIndex+1);

			if(startParen == -1) break;

			// For example, a macro named sin is not matched inside asin(, because 'a' is an
			// identifier character.
			if(startParen > 0 && Character.isJavaIdentifierPart(line.charAt(startParen-1)))
			{
				testStartIndex = startParen;// <-- part of a longer identifier, continue looking after it
				continue;
			}

			int ind = startParen;

			int beginParen = ind + mMacroName.length();
			int endParen = Main.findEndingParenthase(line, beginParen);

			if(endParen == -1)
			{
				GameMod.parseError("No end parenthase for macro call.");
				return null;
			}

			// Arguments are split on every comma, so an argument that contains a comma counts as
			// two.
			String inParens = line.substring(beginParen+1, endParen).trim();//removes spaces
			String paramsPassed[] = inParens.split(",");

			for(int i = 0 ; i < paramsPassed.length ; ++i)
			{
				paramsPassed[i] = paramsPassed[i].trim();
			}

			// A call with a different argument count is skipped if Q.gm.mMacros holds a macro with
			// this name that takes that count; otherwise it is an error and null is returned.
			if(paramsPassed.length != mParamNames.length)
			{
				boolean foundMatchingMacro = false;
				for(GameModMacro macro : Q.gm.mMacros)
				{
					if(macro.mMacroName.equals(this.mMacroName) && macro.mParamNames.length == paramsPassed.length)
					{
						foundMatchingMacro = true;// <-- we found a macro with the same name that is what the param-passed uses
						break;
					}
				}

				if(foundMatchingMacro)
				{
					testStartIndex = startParen;// <-- this instance of a macro is not what we are looking for, continue looking after it
					continue;
				}

				GameMod.parseError("Macro call has wrong number of parameters, is: " + paramsPassed.length + " should be: " + mParamNames.length);
				return null;
			}

			// Parameter names are substituted literally in one pass over the body.
			String retVal = substituteParams(paramsPassed);

			line = line.substring(0, startParen) + retVal + line.substring(endParen+1);//line is replaced. note that this line-content gets changed
			testStartIndex = startParen;
		}

		return line;
	}

	private String substituteParams(String[] values)
	{
		StringBuilder sb = new StringBuilder();
		int pos = 0;

		while(pos < mMacroBody.length())
		{
			int match = -1;

			for(int i = 0 ; i < mParamNames.length && match == -1 ; ++i)
			{
				// Empty names are skipped so that every match advances pos; names are tried in
				// declaration order, so with @x before @xy the body text @xy becomes the value of
				// @x followed by y.
				if(mParamNames[i].length() > 0 && mMacroBody.startsWith(mParamNames[i], pos)) match = i;
			}

			if(match == -1)
			{
				sb.append(mMacroBody.charAt(pos));
				++pos;
			}
			else
			{
				// The value goes into the builder while pos moves past the name in the body, so
				// substituted text is never scanned again here.
				sb.append(values[match]);
				pos += mParamNames[match].length();
			}
		}

		return sb.toString();
	}

	@Override
	public void serializeRead(DataInput input, MySerializer serializer) throws IOException
	{
		// Same order as serializeWrite.
		mMacroName = MySerializer.readString(input);
		mParamNames = MySerializer.readStringArray(input);
		mMacroBody = MySerializer.readString(input);
	}

	@Override
	public void serializeWrite(DataOutput output, MySerializer serializer) throws IOException
	{
		MySerializer.writeString(output, mMacroName);
		MySerializer.writeStringArray(output, mParamNames);
		MySerializer.writeString(output, mMacroBody);
	}
}
