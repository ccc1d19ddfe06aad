import java.util.Vector;

public class V 
{



/**
 * Indexed by faction, 0 or 1. Scales defensive value into activeValue for that faction.
 */
public static double[] mFriendToEnemyHP = new double[2];
	

	
	
	public static boolean mDebugOutOn = false;

	
    
    //Returned values:
    //0 Standard value
	//2 defPassValue
    //3 activeValue
    //4 Offensive power
    //5 Defensive power
    //14 Action ability portion
	//15 healing value percentage
	//16 damaging effect value percentage
	//17 percentage of healing done to allies
    //18 passive shared resource generation (0-1 of total sh res)
	//19 _statMPDamagingEffect sec active and def
	//20 average damaging effect value
	//21 average healing value
	public static double[] calcMonsterValue(MonsterType monster, int friendFaction, boolean forceRecalculate, boolean setValueAndElemUsage, boolean isDefPassiveValue, int addThisRes, int skipPassiveIndex, int skipAbilityIndex)
	{
		// Returns the cached array only for a plain call: no forced recalculation, no
		// defensive-passive mode, no extra resource and no skipped passive or ability. Any
		// override recomputes the value. The cache is written only when setValueAndElemUsage is
		// true.
		if (monster.mValuerValue[friendFaction] != null && forceRecalculate == false && isDefPassiveValue == false && addThisRes == -1 && skipPassiveIndex == -1 && skipAbilityIndex == -1)
		{return monster.mValuerValue[friendFaction];}
		

		
		boolean debug = false;
		if (mDebugOutOn == true)
		{
			debug = true;
		}
		
		int enemyFaction = 1 - friendFaction;
		
		double defPassValue = 0;
    	

		double offValue = 0;
		double defValue = 0;
		
		if (isDefPassiveValue == false)
		{
		    // A defensive-passive run leaves the monster's element usage, mResourcesOTP and
		    // mTotalResources untouched.
		    monster.mElementUsage = new double[5][Q.gm.mElementNames.size()];
		}
		
		double healPortion = 0;
		double healPortionAvValue = 0;
		double damagePortion = 0;
		double damagePortionAvValue = 0;
		double portionUsedOnAllies = 0;
		
		double[] passivesDef = new double[monster.mPassiveEffectsT.size()];
		double[] passivesOff = new double[monster.mPassiveEffectsT.size()];
		double[] passivesDefPass = new double[monster.mPassiveEffectsT.size()];
        
		for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
		{
			EffectT e = monster.mPassiveEffectsT.get(p);
			
    		if (p == skipPassiveIndex)
    		{continue;}

            
			e = e.pretend();
			
            if (e.mEffectType == 24)
			{continue;}
			
			double[] vv;
			
			// When anything is skipped, the effect is valued without the monster (null); otherwise
			// the monster itself is passed.
			if (skipPassiveIndex != -1 || skipAbilityIndex != -1)
            {vv = ValuerEffect.calcEffectValue(e, friendFaction, friendFaction, forceRecalculate, true, true, true, monster.mStartHP, 0, null, null, null);}
            else
            {vv = ValuerEffect.calcEffectValue(e, friendFaction, friendFaction, forceRecalculate, true, true, true, monster.mStartHP, 0, monster, null, null);}

			
			// In defensive-passive mode this branch never runs, so defPassValue stays 0 and vv[5]
			// is counted as defensive value instead.
			if (vv[2] > 0 && !isDefPassiveValue)
			{
				passivesDefPass[p] = vv[2];
				defPassValue += vv[2];
			}
			else
			{
				passivesDef[p] = vv[5];
				defValue += vv[5];
			}
			
			passivesOff[p] = vv[4];
            offValue += vv[4];

            
		}
		
		double[] abilitiesUsage = new double[monster.mAbilitiesT.size()];
		

		double[] resources = new double[Q.gm.mResourceDefs.size()];
		double[] passiveSharedResources = new double[Q.gm.mResourceDefs.size()]; 
		
		
		if (isDefPassiveValue == false)
		{monster.mResourcesOTP = new double[Q.gm.mResourceDefs.size()];}
			
		for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
		{
			EffectT e = monster.mPassiveEffectsT.get(p);
			
    		if (p == skipPassiveIndex)
    		{continue;}


			
			e = e.pretend();
			
			double[] effectResources = ValuerEffect.calcEffectResources(e, null, friendFaction, friendFaction);
			double[] effectResourcesOTP = ValuerEffect.calcEffectResourcesOTP(e, null, friendFaction, friendFaction);
			
			for (int r = 0; r < resources.length; r++)
			{
				// split into start resources and over-time resources
				double sH = effectResources[r] * (1 - effectResourcesOTP[r]);
				double rB = effectResources[r] * effectResourcesOTP[r];
				
			    
				double rValue = rB + sH * getStartMPValueMult(friendFaction);
				
				resources[r] += rValue;
				if (isDefPassiveValue == false)
				{monster.mResourcesOTP[r] += effectResourcesOTP[r] * effectResources[r];}
				
				if (e.isPassiveSharedResAdjust() == true)
				{passiveSharedResources[r] += rValue;}
			}
		}
    	

    	if (addThisRes >= 0)
    	{
    		// Added before the division and totals below, so the extra unit also counts in
    		// mTotalResources and lowers the OTP fraction.
    		resources[addThisRes] += 1;
    	}
    	

		for (int r = 0; r < resources.length; r++)
		{
			// A zero total is skipped to avoid dividing by zero, so that entry stays 0.
			if (resources[r] != 0 && isDefPassiveValue == false)
			{monster.mResourcesOTP[r] /= resources[r];}
		}

		if (isDefPassiveValue == false)
		{monster.mTotalResources = new double[Q.gm.mResourceDefs.size()];}
		double[] totalResources = new double[Q.gm.mResourceDefs.size()];
		for (int r = 0; r < resources.length; r++)
		{
			if (isDefPassiveValue == false)
			{monster.mTotalResources[r] += resources[r];}
			totalResources[r] += resources[r];
		}
		
		
		
    	
    	@SuppressWarnings("unchecked")
		Vector<AbilityT>[] abilitiesTByResource = new Vector[Q.gm.mResourceDefs.size() + 1];
    	@SuppressWarnings("unchecked")
		Vector<Double>[] abilitiesTByResourceSV = new Vector[Q.gm.mResourceDefs.size() + 1];
    	
    	for (int r = 0; r < abilitiesTByResource.length; r++)
    	{  
    		abilitiesTByResource[r] = new Vector<AbilityT>();
    		abilitiesTByResourceSV[r] = new Vector<Double>();
    	}
    	
    	double[][] abilityValuerValues = new double[monster.mAbilitiesT.size()][];
    	for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    	{
    		AbilityT ability = monster.mAbilitiesT.get(a);
    		
    		if (skipAbilityIndex == a)
    		{continue;}
    		
    		double[] abilityVV = null;
    		
    		if (skipPassiveIndex != -1 || skipAbilityIndex != -1)
            {abilityVV = ValuerAbility.calcAbilityValue(ability, friendFaction, forceRecalculate, null, null, null);}
            else
            {abilityVV = ValuerAbility.calcAbilityValue(ability, friendFaction, forceRecalculate, monster, null, null);}

    		
    		// A skipped ability keeps a null entry here. It is never bucketed, so it is never
    		// looked up.
    		abilityValuerValues[a] = abilityVV;
    		
    		// sort by the first resource the ability costs, last slot is for abilities without costs
    		boolean costToResource = false;
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			// Only the first resource with a positive cost decides the bucket, even when the
    			// ability costs several.
    			if (ability.mFloats[7 + r] > 0)
    			{
    				Sorter.addSorted(ability, abilityVV[0], abilitiesTByResource[r], abilitiesTByResourceSV[r]);
    				costToResource = true;
    				break;
    			}
    		}
    		
    		if (costToResource == false)
    		{
				Sorter.addSorted(ability, abilityVV[0], abilitiesTByResource[Q.gm.mResourceDefs.size()], abilitiesTByResourceSV[Q.gm.mResourceDefs.size()]);
    		}
    		
    	}
    	
    	double abilityUsageLeft = 1.0;
    	
    	AbilityT lastAbilityT = null;
    	
    	// Greedy split of a usage budget of 1.0. It stops once less than 0.0001 is left or no
    	// candidate remains.
    	while (abilityUsageLeft > 0.0001)
    	{
    		//find highest value ability
    		AbilityT bestAbilityT = null;
    		double bestAbilityPreCostValue = 0;
    		for (int r = 0; r < abilitiesTByResource.length; r++)
    		{
    			
    			if (abilitiesTByResource[r].size() > 0)
    			{
        			AbilityT ability = abilitiesTByResource[r].get(abilitiesTByResource[r].size() - 1);
        			double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(ability)];
    				
        			// Only the last entry of each bucket competes, and it must have vv[6] strictly
        			// above 0. Abilities valued at 0 or below are never picked.
        			if (vv[6] > bestAbilityPreCostValue)
        			{
        				bestAbilityT = ability;
        				bestAbilityPreCostValue = vv[6];
        			}
    			}
    			
    		}
    		
    		

    		if (bestAbilityT == null)
    		{
    			//no abilities left
    			break;
    		}
    		
    		//remove from abilitiesTByResource
    		for (int r = 0; r < abilitiesTByResource.length; r++)
    		{
    			if (abilitiesTByResource[r].size() > 0)
    			{abilitiesTByResource[r].remove(bestAbilityT);}
    		}
    		
    		
    		double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(bestAbilityT)];
    		
    		//check for maxUse
    		double usageImpact = 1.0;
    		double maxUsePerSecond = vv[11];
    		
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			double resCost = (double)bestAbilityT.mFloats[7 + r];
    			if (resCost > 0)
    			{
    				// Share of the budget this resource can fund. Example: mFloats[1]=2, round
    				// time 1, resources 25, cost 10, vv[9]=1, life expectancy 10 gives
    				// 2*25/10/1/10 = 0.5.
    				double maxUseByResourceImpact = bestAbilityT.mFloats[1] / Q.gm.mRoundTime * resources[r] / resCost / vv[9] / normalLifeExpectancy(friendFaction);

    				
    				
    				
    				if (maxUseByResourceImpact > 1.0)
    				{maxUseByResourceImpact = 1.0;}
					
					if (maxUseByResourceImpact < usageImpact)
					{usageImpact = maxUseByResourceImpact;}
    			}
    		}

    		// Usage is the smallest of the remaining budget, vv[11] and the tightest resource
    		// limit.
    		abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = abilityUsageLeft;
    		
    		if (maxUsePerSecond < abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)])
    		{abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = maxUsePerSecond;}
    		
    		if (usageImpact < abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)])
    		{abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] = usageImpact;}
    		
    		
    		
    		abilityUsageLeft -= abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)]; 
    		
    		lastAbilityT = bestAbilityT;
    		
    		
    		for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    		{
    			float cost = (float)bestAbilityT.mFloats[7 + r];
    			if (cost > 0)
    			{
    				// Inverse of the limit above. With the same numbers and usage 0.5, cost is
    				// 10*0.5*10*1/2 = 25, which drains that resource to 0 for later picks from the
    				// same pool.
    				double costThisSecond = cost * abilitiesUsage[monster.mAbilitiesT.indexOf(bestAbilityT)] * normalLifeExpectancy(friendFaction) * (double)vv[9] / (bestAbilityT.mFloats[1] / Q.gm.mRoundTime);
    				resources[r] -= costThisSecond;
    			}
    		}
    	}
    	
    	double abilitiesValue = 0;
    	double abilitiesPortionDiv = 0;
    	
    	double damagingEffectsPerSec = 0;
    	
    	double[] abilitiesOff = new double[monster.mAbilitiesT.size()];
    	double[] abilitiesDef = new double[monster.mAbilitiesT.size()];
    	for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    	{
    		if (skipAbilityIndex == a)
    		{continue;}
    		
    		AbilityT ability = monster.mAbilitiesT.get(a);
    		
    		// An ability without effects adds nothing here, but any usage it was given was still
    		// taken from the budget.
    		if (ability.mEffectsT.size() == 0)
    		{continue;}

    		
    		double usage = abilitiesUsage[a];
    		
			double[] vv = abilityValuerValues[a];
			
			abilitiesOff[a] += vv[4] * usage;
			offValue += vv[4] * usage;
			
			abilitiesDef[a] += vv[5] * usage;
			defValue += vv[5] * usage;
    		
			
			
			
			damagingEffectsPerSec += vv[19] * usage;

        	if (isDefPassiveValue == false)
        	{
                for (int e = 0; e < Q.gm.mElementNames.size(); e++)
                {
                	for (int t = 0; t < 5; t++)
                	{
                		if (t == 4)
                		{continue;}
                		
    					// Types 0 to 3 are weighted by vv[6]*usage and later divided by
    					// abilitiesPortionDiv. Type 4 is weighted by usage only and never
    					// normalised.
    					monster.mElementUsage[t][e] += ability.mElementUsage[t][e] * vv[6] * usage;
                	}
                    
					monster.mElementUsage[4][e] += ability.mElementUsage[4][e] * usage;
    	    	}
        	}
			
			
			
			abilitiesValue += vv[6] * usage;
			double divBit = vv[6] * usage;
	    	
			healPortion += vv[15] * divBit;
			// Averages are weighted by each ability's heal or damage portion, not by divBit alone.
			healPortionAvValue += vv[21] * vv[15] * divBit;
			damagePortion += vv[16] * divBit;
			damagePortionAvValue += vv[20] * vv[16] * divBit;
			portionUsedOnAllies += vv[17] * divBit;
			
	    	abilitiesPortionDiv += divBit;
    	}
    	

    	
		double actionPortion = 0;
    	// Set only when the budget was nearly used up. It is the share of the last picked ability
    	// in the total ability value.
    	if (lastAbilityT != null && abilitiesValue != 0 && abilityUsageLeft < Q.gm.mMaxAbilityUsageLeftForActionPortion)
    	{
    		double[] vv = abilityValuerValues[monster.mAbilitiesT.indexOf(lastAbilityT)];
    		actionPortion = vv[6] / abilitiesValue;
    	}
    	
    	// Applied before activeValue is built, so it scales both parts.
    	if (friendFaction == 0 && isDefPassiveValue == false)
    	{
    		offValue *= Q.gm.mNormalPlayerSkillMult;
    		defValue *= Q.gm.mNormalPlayerSkillMult;
    	}
    	
		double activeValue = offValue + defValue * mFriendToEnemyHP[friendFaction];
		
		// A product: in normal mode totalValue is 0 unless some passive gave a positive vv[2].
		double totalValue = activeValue * defPassValue;
		if (isDefPassiveValue == true)
		{totalValue = activeValue;}
    	
    	if (abilitiesPortionDiv != 0)
    	{
    		if (isDefPassiveValue == false)
        	{
    			for (int e = 0; e < Q.gm.mElementNames.size(); e++)
				{
                	for (int t = 0; t < 5; t++)
                	{
                		if (t == 4)
                		{continue;}
                		
                		monster.mElementUsage[t][e] /= abilitiesPortionDiv;
                	}
				}
        	}
    		
    		// Must run before healPortion is normalised below, because the average divides by the
    		// unnormalised sum. The same holds for damagePortion.
    		if (healPortion != 0)
    			healPortionAvValue /= healPortion;
    		healPortion /= abilitiesPortionDiv;
    		
    		if (damagePortion != 0)
    			damagePortionAvValue /= damagePortion;
    		damagePortion /= abilitiesPortionDiv;
    		
    		portionUsedOnAllies /= abilitiesPortionDiv;
    	}
    	
    	
    	
    	double passiveSharedResGenValue = 0;
    	for (int r = 0; r < Q.gm.mResourceDefs.size(); r++)
    	{
    	    // Uses row 0 of the normal resource values for either faction.
    	    passiveSharedResGenValue += passiveSharedResources[r] * Q.gm.mNormalResourceValues[0][r];
    	}
    	
    	// Portion of the active value per lifetime that comes from shared-resource passives. It is
    	// clamped to 0..1 below.
    	double portionPassiveSharedResGeneration = passiveSharedResGenValue / normalLifeExpectancy(friendFaction) / activeValue;
    	
    	if (portionPassiveSharedResGeneration > 1.0)
    	{portionPassiveSharedResGeneration = 1.0;}
    	else
    	if (portionPassiveSharedResGeneration < 0)
    	{portionPassiveSharedResGeneration = 0;}

    	// Slots not listed in the return-value comment stay 0.
    	double[] values = new double[22];
    	values[0] = totalValue;
    	values[2] = defPassValue;
		values[3] = activeValue;
		values[4] = offValue;
    	values[5] = defValue;
    	values[14] = actionPortion;
		values[15] = healPortion;
		values[16] = damagePortion;
		values[17] = portionUsedOnAllies;
    	
    	values[18] = portionPassiveSharedResGeneration;
    	
    	values[19] = damagingEffectsPerSec;
    	values[20] = damagePortionAvValue;
    	values[21] = healPortionAvValue;
    			


		// Output only; nothing below changes the returned values.
		if (debug == true)
		{
			debugOutTitle("calcMonsterValue", monster.mName);
			for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
			{
        		if (p == skipPassiveIndex)
        		{continue;}
        		
				EffectT e = monster.mPassiveEffectsT.get(p);
				
				
    	    	if (debugTest(passivesOff[p], 0) == true ||
    	    		debugTest(passivesDef[p], 0) == true ||
    	    		debugTest(passivesDefPass[p], 0) == true)
    	    	{
    				debugOutNew();
    				debugOut(e.getLongDescription().mString);
    				debugOutNewLine();
    				debugOut("HAS");
    				
    	    		if (debugTest(passivesOff[p], 0) == true)
    				{debugOut("passivesOff[" + p + "]", passivesOff[p]);}
    				
    	    		if (debugTest(passivesDef[p], 0) == true)
    				{debugOut("passivesDef[" + p + "]", passivesDef[p]);}
    				
    	    		if (debugTest(passivesDefPass[p], 0) == true)
    				{debugOut("passivesDefPass[" + p + "]", passivesDefPass[p]);}
    	    	}

			}

			for (int a = 0; a < monster.mAbilitiesT.size(); a++)
    		{    			    		
        		if (skipAbilityIndex == a)
        		{continue;}
        		
    			AbilityT ability = monster.mAbilitiesT.get(a);

    	    	if (debugTest(abilitiesOff[a], 0) == true ||
    	    		debugTest(abilitiesDef[a], 0) == true ||
    	    		debugTest((double)abilitiesUsage[a], 0) == true)
    	    	{
    	    		debugOutNew();
    				debugOut(ability.getLongDescription().mString);
    				debugOutNewLine();
    				debugOut("HAS");
    				

    	    		if (debugTest(abilitiesOff[a], 0) == true)
    				{debugOut("abilitiesOff[" + a + "]", abilitiesOff[a]);}
    				
    	    		if (debugTest(abilitiesDef[a], 0) == true)
    				{debugOut("abilitiesDef[" + a + "]", abilitiesDef[a]);}
    				
    	    		if (debugTest((double)abilitiesUsage[a], 0) == true)
    				{debugOut("abilitiesUsage[" + a + "]", (double)abilitiesUsage[a]);}
    		    }
			}
			
			boolean st = false;
			if (debugTest(offValue, 0) == true)
			{
				debugOutNew();
				debugOut("offValue", offValue);
				debugOut("=");

				st = false;

				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {
					debugOut("Q.gm.mNormalPlayerSkillMult", Q.gm.mNormalPlayerSkillMult);
					debugOut("* (");
			    }

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	    			if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesOff[" + p + "]", passivesOff[p]);
	    			st = true;
	    		}
				
				for (int a = 0; a < monster.mAbilitiesT.size(); a++)
				{
	        		if (a == skipAbilityIndex)
	        		{continue;}
	        		
					if (st == true)
    				{debugOut("+");}
					debugOut("abilitiesOff[" + a + "]", abilitiesOff[a]);
					st = true;
				}
	    		
				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {debugOut(")");}
    			
			}

			if (debugTest(defValue, 0) == true)
			{
				debugOutNew();
				debugOut("defValue", defValue);
				debugOut("=");

				st = false;

				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {
					debugOut("Q.gm.mNormalPlayerSkillMult", Q.gm.mNormalPlayerSkillMult);
					debugOut("* (");
			    }

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	        		if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesDef[" + p + "]", passivesDef[p]);
	    			st = true;
	    		}
				
				for (int a = 0; a < monster.mAbilitiesT.size(); a++)
				{
	        		if (a == skipAbilityIndex)
	        		{continue;}
	        		
	        		if (st == true)
    				{debugOut("+");}
					debugOut("abilitiesDef[" + a + "]", abilitiesDef[a]);
					st = true;
				}
	    		
				if (debugTest(Q.gm.mNormalPlayerSkillMult, 1) == true)
			    {debugOut(")");}
				
				debugOutNew();
				debugOut("defPassValue", defPassValue);
				debugOut("=");

				st = false;

				for (int p = 0; p < monster.mPassiveEffectsT.size(); p++)
	    		{
	        		if (p == skipPassiveIndex)
	        		{continue;}

	    			if (st == true)
    				{debugOut("+");}
	    			debugOut("passivesDefPass[" + p + "]", passivesDefPass[p]);
	    			st = true;
	    		}

	    		
    			
			}
			
			if (debugTest(activeValue, 0) == true)
			{
				debugOutNew();
				debugOut("activeValue", activeValue);
				debugOut("= offValue", offValue);
				debugOut("+ defValue", defValue);
				debugOut("* mFriendToEnemyHP[" + friendFaction + "]", mFriendToEnemyHP[friendFaction]);
			}
			
			if (debugTest(totalValue, 0) == true)
			{
				debugOutNew();
				debugOut("totalValue", totalValue);
				if (isDefPassiveValue == true)
				{
					debugOut("= activeValue", activeValue);
				}
				else
				{
					debugOut("= activeValue", activeValue);
					debugOut("* defPassValue", defPassValue);
				}
				
			}
			
		}
    	
		
		if (setValueAndElemUsage == true)
		{monster.mValuerValue[friendFaction] = values;}
		

		return values;
		
	}

	
	
	

	

}
