import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

// A HeroArmor is basically a buyable that can be equipped to a hero.
public class HeroArmor extends Buyable implements Serializable, MySerializable
{
	public void HeroArmor()
	{
		
	}
	
	/**
	 * Builds a HeroArmor so the copy keeps its subtype. copyContentsTo fills in the state.
	 */
	public Buyable clone()
	{
		HeroArmor clone = new HeroArmor();
		copyContentsTo(clone);
		return clone;
	}
	
	// Getters and setters
	public HeroArmorT getHeroArmorTemplate()
	{
		// Throws ClassCastException if the template isn't a HeroArmorT.
		return (HeroArmorT)mBuyableTemplate;
	}
	
	public ColoredString getLongDescription()
	{
		return mBuyableTemplate.getLongDescription(this);
	}
	
	// Applies the passive HP adjustments that affect starting HP, in order.
	public float getStartHP()
	{
		// Starts from 0, so with no matching passive the result is 0. Each match is applied to the
		// running value in mPassiveEffects order.
		float toReturn = 0.0f;
		for(Effect passing : mPassiveEffects)
		{
			if(passing.mEffectTemplate.mEffectType == 23 && passing.mEffectTemplate.mResourceIndex == -1)
			{
				if(passing.mEffectTemplate.mStartOrMaxOrBoth == 0 || passing.mEffectTemplate.mStartOrMaxOrBoth == 2)
				{
					toReturn = Effect.applyAdjust(toReturn, passing.mFloats[0], passing.mEffectTemplate.mAddOrMultOrDivOrSet, true);
				}
			}
		}
		return toReturn;
	}
	
	// Serialize
	public void serializeRead(DataInput input, MySerializer useThis) throws IOException
	{
		// Adds no fields beyond Buyable. Read and write must stay symmetric if fields are added.
		super.serializeRead(input, useThis);
	}
	public void serializeWrite(DataOutput output, MySerializer useThis) throws IOException
	{
		super.serializeWrite(output, useThis);
	}
}
