/*
 * A named monster category that forms a tree of subcategories and monster types. parse fills the
 * name, plural and description from a category header line. addCat links the child back to its
 * parent, and includesType and getMonsterCatList walk the subtree recursively. The serialize pair
 * writes and reads the fields in the same order, storing the parent as a pointer.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class MonsterCat implements Serializable, MySerializable {
	public String mName;
	public String mPlural;
	public String mDescription;

	public int mIndex;

	public MonsterCat mParent;

	public Vector<MonsterCat> mChildCats = new Vector<MonsterCat>();
	public Vector<MonsterType> mChildMonsterTypes = new Vector<MonsterType>();

	public void MonsterCat() {
	}

	/**
	 * Expects str to begin with the monsterCategoryStart: prefix, which is cut off by its length.
	 * The rest is the name, optionally followed by " - " and comma-separated attributes. It
	 * reports a parse error and returns false on a wrong piece count, an unknown attribute, or a
	 * plural or description that has extra space-separated parts or no parenthesized value.
	 */
	public boolean parse(String str) {
		String parseStr = str.substring("monsterCategoryStart:".length());
		parseStr = parseStr.trim();

		String split[] = Main.parenthasesSplit(parseStr, " - ");

		if (split.length != 2 && split.length != 1) {
			GameMod.parseError(
					"Monster category start must be like: monsterCategoryStart: MonsterCategoryName - [plural(name),] likeKind amount.");
			return false;
		}
		mName = split[0];

		if (split.length == 2) // read in any attributes
		{
			String attributesString = split[1];
			String attributues[] = Main.parenthasesSplit(attributesString, ",");
			String attributeSplit[] = null;

			for (int i = 0; i < attributues.length; i++) {
				String currentAttribute = attributues[i].trim();
				attributeSplit = Main.parenthasesSplit(currentAttribute, " ");
				attributeSplit[0].trim();
				if (currentAttribute.startsWith("plural")) {
					// An attribute must be a single token with no spaces outside its parentheses.
					if (attributeSplit.length != 1) {
						GameMod.parseError("plural attribute must be like: plural(name).");
						return false;
					}
					mPlural = Main.getInParenthases(currentAttribute);
					if (mPlural == null) {
						GameMod.parseError("plural attribute must be like: plural(name).");
						return false;
					}
				} else if (currentAttribute.startsWith("description")) {
					if (attributeSplit.length != 1) {
						GameMod.parseError("description attribute must be like: description(text).");
						return false;
					}
					mDescription = Main.getInParenthases(currentAttribute);
					if (mDescription == null) {
						GameMod.parseError("description attribute must be like: description(text).");
						return false;
					}
				} else {
					GameMod.parseError(
							"Monster category start must be like: monsterCategoryStart: MonsterCategoryName - [plural(name),] likeKind amount.");
					return false;
				}
			}
		}

		return true;
	}

	public void addType(MonsterType monsterType) {
		mChildMonsterTypes.add(monsterType);
	}

	public void addCat(MonsterCat cat) {
		cat.mParent = this;
		mChildCats.add(cat);
	}

	/**
	 * Compares by reference, checking this category's own types before recursing depth-first into
	 * each subcategory.
	 */
	public boolean includesType(MonsterType monsterType) {
		for (MonsterType type : mChildMonsterTypes)
			if (type == monsterType)
				return true;

		for (MonsterCat cat : mChildCats) {
			if (cat.includesType(monsterType))
				return true;
		}
		return false;
	}

	public String getPlural() {
		if (mPlural != null)
			return mPlural;
		// Falls back to the name plus "s", so "Orc" becomes "Orcs".
		return mName + "s";
	}

	public void getMonsterCatList(Vector<MonsterCat> list) {
		// Builds a pre-order list: this category first, then each child's subtree in insertion
		// order.
		list.add(this);
		for (MonsterCat cat : mChildCats)
			cat.getMonsterCatList(list);
	}

	public void serializeRead(DataInput ois, MySerializer s) throws IOException {
		mName = (String) MySerializer.readString(ois);
		mPlural = (String) MySerializer.readString(ois);
		mDescription = (String) MySerializer.readString(ois);
		mIndex = (int) ois.readInt();
		// The parent is stored as a pointer rather than a nested object, so the upward link is
		// restored without writing the parent again.
		mParent = (MonsterCat) s.readObjectPointer(ois);
		mChildCats = (Vector<MonsterCat>) s.readObjectList(ois, new MonsterCat());
		mChildMonsterTypes = (Vector<MonsterType>) s.readObjectList(ois, new MonsterType());
	}

	public void serializeWrite(DataOutput oos, MySerializer s) throws IOException {
		MySerializer.writeString(oos, mName);
		MySerializer.writeString(oos, mPlural);
		MySerializer.writeString(oos, mDescription);
		oos.writeInt(mIndex);
		s.writeObjectPointer(oos, mParent);
		s.writeObjectList(oos, mChildCats);
		s.writeObjectList(oos, mChildMonsterTypes);
	}
}
