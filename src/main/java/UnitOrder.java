/*
 * Describes one order given to a unit: attack a target, move to a point, or use an ability on a
 * unit or a point, with an optional point to teleport to. getDescription and getColor label the
 * order for display, and isInRange checks whether the unit can carry it out from where it stands.
 * serializeWrite and serializeRead store the fields in one fixed order.
 */
import java.awt.Color;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class UnitOrder implements Serializable, MySerializable
{
	public static final int kOrderAttack = 0;
	public static final int kOrderMove = 1;
	public static final int kOrderAbility = 2;
	
	public int mOrderType;
	
	/**
	 * Null for plain attacks, where getAbility falls back to the unit's equipped ability.
	 */
	public Ability mAbility;
	
	public Point mPos;
	
	public Point mTeleportPos; // The location the unit will move to once pos is hit
	
	public Unit mTarget;
	
	public Vector<Point> mPath;
	
	/**
	 * A void method, not a constructor; new orders use the implicit constructor, so mOrderType
	 * starts at 0, kOrderAttack.
	 */
	public void UnitOrder()
	{
	}
	
	public String toString()
	{
		return getDescription();
	}
	
	public String getDescription()
	{
		String description = "";
		switch (mOrderType)
		{
		case kOrderAttack:
			description += "Attack " + mTarget.getName();
			break;
		case kOrderMove:
			description += "Move to " + mPos.x + ", " + mPos.y;
			break;
		case kOrderAbility:
			// A target is named before a position, and a teleport point is appended, giving text
			// such as "name at 3, 4 to 7, 8".
			description += mAbility.getName();
			if (mTarget != null)
			{
				description += " on " + mTarget.getName();
			}
			else if (mPos != null)
			{
				description += " at " + mPos.x + ", " + mPos.y;
			}
			if (mTeleportPos != null)
			{
				description += " to " + mTeleportPos.x + ", " + mTeleportPos.y;
			}
			break;
		}
		return description;
	}
	
	/**
	 * Move orders always return false. A dead target fails unless the ability has a resurrection
	 * effect, while target types 3 to 6 and a range of 0 always pass. Otherwise the position, or
	 * else the target, must be within mFloats[4], and any teleport point within the ability's
	 * teleport range.
	 */
	public boolean isInRange(Unit unit)
	{
		if (mOrderType == kOrderMove)
		{
			return false;
		}
		
		Ability ability = getAbility(unit);
		if (ability == null)
		{
			return false;
		}
		AbilityT abilityT = ability.mAbilityTemplate;
		
		if ((mTarget != null) && (mTarget.mHP <= 0) && (ability.mResurrectionEffect == null))
		{
			return false;
		}
		
		switch (abilityT.mTargetType)
		{
		case 3:
		case 4:
		case 5:
		case 6:
			return true;
		}
		
		float range = abilityT.mFloats[4];
		if (range == 0)
		{
			return true;
		}
		boolean fInRange = true;
				
		boolean ignoreWalls = abilityT.mThroughWalls;
		// With neither a position nor a target, the range check passes.
		if (mPos != null)
		{
			fInRange = Q.mBattle.mMap.inRange(unit, mPos, range, ignoreWalls);
		}
		else if ((mTarget != null))
		{
			fInRange = Q.mBattle.mMap.inRange(unit, mTarget, range, ignoreWalls);
		}
		if (fInRange  != true)
		{
			return false;
		}

		if (mTeleportPos != null)
		{
			fInRange = Q.mBattle.mMap.inRange(unit, mTeleportPos, ability.getTeleportRange(unit, mTarget), ignoreWalls);
		}
		if (fInRange != true)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Attacks with no explicit ability use the unit's equipped ability; other orders without one
	 * return null.
	 */
	public Ability getAbility(Unit unit)
	{
		if (mAbility != null)
		{
			return mAbility;
		}
		else if (mOrderType == kOrderAttack)
		{
			return unit.mEquipped;
		}		
		return null;
	}
	
	public Color getColor()
	{
		switch (mOrderType)
		{
		case kOrderMove:
			return Q.kColorOrderMoveText;
		case kOrderAttack:
			return Q.kColorOrderAttackText;
		case kOrderAbility:
			return Q.kColorOrderAbilityText;
		}
		return Color.white;	
	}

	/**
	 * Reads in exactly the order serializeWrite writes; changing one side alone misaligns every
	 * later field.
	 */
	@Override
	public void serializeRead(DataInput dis, MySerializer ms) throws IOException
	{
		mOrderType = dis.readInt();
		
		mAbility = (Ability)ms.readObjectPointer(dis);
		
		mPos = MySerializer.readPoint(dis);
		mTeleportPos = MySerializer.readPoint(dis);
		
		mTarget = (Unit)ms.readObjectPointer(dis);
		
		mPath = MySerializer.readPointList(dis);
	}

	@Override
	public void serializeWrite(DataOutput dos, MySerializer ms) throws IOException
	{
		dos.writeInt(mOrderType);
		
		ms.writeObjectPointer(dos, mAbility);
		
		MySerializer.writePoint(dos, mPos);
		MySerializer.writePoint(dos, mTeleportPos);

		ms.writeObjectPointer(dos, mTarget);
		
		MySerializer.writePointList(dos, mPath);
	}
}
