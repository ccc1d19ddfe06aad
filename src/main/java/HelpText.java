/*
 * Builds the game's help text as ColoredString messages: a mandatory instructions page, a
 * beginner's page, and a dictionary of ability and effect terms. Each dictionary term has an
 * integer index from the chained constants, and getAbilitiesAndEffectsDictionaryEntry turns one
 * index into an orange heading followed by a plain explanation. The full-dictionary method and the
 * list method both loop over indexes, call that per-entry method, drop null results and join the
 * rest with blank lines. addEntry builds the duplicate-free Vector of indexes that the list method
 * reads. Several texts are filled in at call time from values read through Q.gm, such as resource
 * names, element names and the final battle number.
 */
import java.awt.Color;
import java.util.Vector;

/**
 * Every member is static and the class keeps no state of its own, so each call builds and returns
 * a new ColoredString and repeated calls never share or change an earlier result.
 */
public class HelpText
{
	//this is the list of index values for the entries in the abilities and effects dictionary
	public static final int kIndexAllAllies = 0;
	public static final int kIndexAllCharacters = kIndexAllAllies + 1;
	public static final int kIndexAllEnemies = kIndexAllCharacters + 1;
	/**
	 * Following the chain, kIndexBonus is 3: AllAllies 0, AllCharacters 1, AllEnemies 2, Bonus 3.
	 */
	public static final int kIndexBonus = kIndexAllEnemies + 1;
	public static final int kIndexCanStart = kIndexBonus + 1;
	public static final int kIndexCantBeMultiplied = kIndexCanStart + 1;
	public static final int kIndexChains = kIndexCantBeMultiplied + 1;
	public static final int kIndexConsumesACorpse = kIndexChains + 1;
	public static final int kIndexControlEnemy = kIndexConsumesACorpse + 1;
	public static final int kIndexCooldown = kIndexControlEnemy + 1;
	/**
	 * kIndexDamage works out to 10 by the same counting.
	 */
	public static final int kIndexDamage = kIndexCooldown + 1;
	public static final int kIndexDamageDealt = kIndexDamage + 1;
	public static final int kIndexDamageReceived = kIndexDamageDealt + 1;
	public static final int kIndexDegradesHP = kIndexDamageReceived + 1;
	/**
	 * This is one of five indexes whose entry depends on the size of Q.gm.mResourceDefs. The
	 * others are kIndexGainResource, kIndexLoseResource, kIndexResource and
	 * kIndexGeneratesResource. When that size is 0, each of these five entries comes back as null
	 * instead of a message.
	 */
	public static final int kIndexDegradesResource = kIndexDegradesHP + 1;
	public static final int kIndexDiesFromDegrade = kIndexDegradesResource + 1;
	public static final int kIndexDoesntHitSelf = kIndexDiesFromDegrade + 1;
	public static final int kIndexDrain = kIndexDoesntHitSelf + 1;
	public static final int kIndexEffectsDealt = kIndexDrain + 1;
	public static final int kIndexEffectsReceived = kIndexEffectsDealt + 1;
	public static final int kIndexEntangles = kIndexEffectsReceived + 1;
	public static final int kIndexEquippable = kIndexEntangles + 1;
	public static final int kIndexFloating = kIndexEquippable + 1;
	public static final int kIndexForSecs = kIndexFloating + 1;
	public static final int kIndexGainResource = kIndexForSecs + 1;
	public static final int kIndexHeal = kIndexGainResource + 1;
	public static final int kIndexHealingDealt = kIndexHeal + 1;
	public static final int kIndexHealingReceived = kIndexHealingDealt + 1;
	public static final int kIndexHP = kIndexHealingReceived + 1;
	public static final int kIndexIdle = kIndexHP + 1;
	public static final int kIndexIfDealDamage = kIndexIdle + 1;
	public static final int kIndexIfDealDamagingEffectDealEffect = kIndexIfDealDamage + 1;
	public static final int kIndexIfDealDamagingEffectReceiveEffect = kIndexIfDealDamagingEffectDealEffect + 1;
	public static final int kIndexIfDie = kIndexIfDealDamagingEffectReceiveEffect + 1;
	public static final int kIndexIfKill = kIndexIfDie + 1;
	public static final int kIndexIfPartyDeath = kIndexIfKill + 1;
	public static final int kIndexIfPartyKill = kIndexIfPartyDeath + 1;
	public static final int kIndexIfReceiveDamagingEffectDealEffect = kIndexIfPartyKill + 1;
	public static final int kIndexIfReceiveDamagingEffectReceiveEffect = kIndexIfReceiveDamagingEffectDealEffect + 1;
	public static final int kIndexIfTakeDamage = kIndexIfReceiveDamagingEffectReceiveEffect + 1;
	public static final int kIndexImmuneToControl = kIndexIfTakeDamage + 1;
	public static final int kIndexLevelUnlocked = kIndexImmuneToControl + 1;
	public static final int kIndexLoseResource = kIndexLevelUnlocked + 1;
	public static final int kIndexMoveSpeed = kIndexLoseResource + 1;
	public static final int kIndexMultipleDegrades = kIndexMoveSpeed + 1;
	/**
	 * kIndexResource holds its place in the chain by value, not by name. The full dictionary lists
	 * entries in numeric order, so this entry appears between the multiple-degrades entry and the
	 * allies-only entry.
	 */
	public static final int kIndexResource = kIndexMultipleDegrades + 1;
	public static final int kIndexOnlyAllies = kIndexResource + 1;
	public static final int kIndexOnlyEnemies = kIndexOnlyAllies + 1;
	public static final int kIndexOnlySelf = kIndexOnlyEnemies + 1;
	public static final int kIndexPassesThroughWalls = kIndexOnlySelf + 1;
	public static final int kIndexPenalty = kIndexPassesThroughWalls + 1;
	public static final int kIndexPoisonDegradesHP = kIndexPenalty + 1;
	public static final int kIndexQuickness = kIndexPoisonDegradesHP + 1;
	public static final int kIndexRadius = kIndexQuickness + 1;
	public static final int kIndexRange = kIndexRadius + 1;
	public static final int kIndexRegeneratesHP = kIndexRange + 1;
	public static final int kIndexGeneratesResource = kIndexRegeneratesHP + 1;
	public static final int kIndexResistance = kIndexGeneratesResource + 1;
	public static final int kIndexResurrects = kIndexResistance + 1;
	public static final int kIndexSacrificeHP = kIndexResurrects + 1;
	public static final int kIndexSacrificeLife = kIndexSacrificeHP + 1;
	public static final int kIndexScore = kIndexSacrificeLife + 1;
	public static final int kIndexShields = kIndexScore + 1;
	public static final int kIndexSoftness = kIndexShields + 1;
	public static final int kIndexSpeed = kIndexSoftness + 1;
	public static final int kIndexStuns = kIndexSpeed + 1;
	public static final int kIndexSummons = kIndexStuns + 1;
	public static final int kIndexTeleports = kIndexSummons + 1;
	public static final int kIndexTimeCost = kIndexTeleports + 1;
	public static final int kIndexType = kIndexTimeCost + 1;
	/**
	 * kIndexUses is the last link in the chain and has the value 70, so there are 71 dictionary
	 * indexes in all.
	 */
	public static final int kIndexUses = kIndexType + 1;

	/**
	 * The full-dictionary loop runs from 0 through this value inclusive. A constant appended after
	 * kIndexUses must also become the value here, or its entry will never show up in the full
	 * dictionary, even though it still works when asked for by index.
	 */
	public static final int kIndexLast = kIndexUses;

	/**
	 * Builds the must-read page from orange-headed sections on score, resistance and softness.
	 * forNewGame only adds one extra paragraph. The score, resistance and softness texts also
	 * appear word for word as dictionary entries, so editing one copy leaves the other unchanged.
	 */
	public static ColoredString getMandatoryInstructions(boolean forNewGame)
	{
		ColoredString message = new ColoredString();

		// The opening paragraph has no orange heading, so the page starts with plain text before
		// the first labelled section.
		message.add("Before you start playing, there are a few things you need to know even if you have played a game like this before.");
		// Each section ends with a blank line made of two newlines. That blank line separates it
		// from the next heading, since the add calls put no separator in by themselves.
		message.add("\n\n");

		// Each section uses the same two-call pattern: a heading added with Color.ORANGE, then a
		// body added with the one-argument add whose text starts with " - ". The dictionary
		// entries follow this pattern too.
		message.add("Score", Color.ORANGE);
		message.add(" - The objective of the game is to get a high score.  You can accomplish this by playing battles at as high of a difficulty level as possible and killing as many enemies as possible before dying.  The higher you set the difficulty level and the more enemies you kill, the more points you will get.  You will get points most efficiently if you barely or almost kill all enemies.  If you kill less, you will lose a lot of points and even if you kill a lot more you won't get many more points.  If you get towards the end of a battle and are assured of winning, you should still try to win as quickly as possible because it will impact your score.  Your overall score is the average number of points you have gotten per battle, so if you do worse in a battle than you usually do, your score will go down.  You can replay battles you have previously completed to get a better score.");
		// mFinalLevelUnlockAll is read each time the page is built, so the battle number shown
		// always matches its current value rather than one fixed when the class loads.
		message.add("When you complete battle #" + Q.gm.mFinalLevelUnlockAll + ", your score will be final and it will be posted to the high scores list.");
		message.add("\n\n");

		message.add("Resistance and Similar Adjustments", Color.ORANGE);
		// The body's worked example shows the division rule: an effect of +50% on a character with
		// resistance 0.5 becomes 50 / 0.5 = +100%. At resistance 1, the value heroes are described
		// as having, the same effect stays at +50%.
		message.add(" - Some effects are more effective when used on more powerful characters.  For example, the effect that is described as \"Weapon Bonus +50%\" will be more powerful if the affected character has a more powerful weapon attack.  To counteract this, monsters have a resistance stat that is proportional to how powerful the monster is and when a monster is hit by such an effect, the effect is divided by the monster's resistance.  For example, if a character with a resistance of 0.5 is hit by an effect that is described as \"Weapon Bonus +50%\", it will be increased to \"Weapon Bonus +100%\".  Because heroes are all about as powerful as each other, resistance is always 1 for heroes and has no impact.  Additionally, some effects are more effective the more powerful enemies or friends of the affected unit are.  These effects might be given lower numbers in battle or just not multiplied by the difficulty multiplier to compensate for this.");
		message.add("\n\n");

		message.add("Softness", Color.ORANGE);
		// The softness scale in the body is centred on 1: 1 is medium, values above 1 mark soft
		// targets and values below 1 mark hard ones.
		message.add(" - The softness of a character is a measure of how valuable it is to deal damage to that character by default.  If a character dishes out more damage or has more powerful abilities, the character's softness will be higher.  If a character has more health or defensive passive abilities, the character's softness will be lower.  If a character both has less health and deals less damage, its softness will be higher because killing smaller characters will reduce the enemy's capabilities sooner than killing larger characters.  Softness is important because generally you want to kill soft enemies first and generally enemy monsters will try to kill your soft characters first.  When softness is shown as a number, 1 is a medium degree of softness, above 1 is a soft target, and below 1 is a hard target.");
		message.add("\n\n");

		// The reminder about reopening this page through the Help and Instructions menu is added
		// only when forNewGame is true. When it is false, the section is skipped and the
		// beginner's pointer follows the softness section directly.
		if (forNewGame)
		{
			message.add("If you want to read these instructions again, you can find them under \"Mandatory Instructions\" in the \"Help and Instructions\" menu which can be reached from the main menu.");
			message.add("\n\n");
		}

		// This paragraph is always added, whatever the value of forNewGame. It points the reader
		// to the text that getBeginnersInstructions builds.
		message.add("If you haven't played a game like this before, you may want to read the \"Beginner's Instructions\" in the \"Help and Instructions\" menu.");
		message.add("\n\n");

		// The ALT-click paragraph is the last one and has no trailing blank line, so the returned
		// page does not end with an empty gap.
		message.add("If you have a question about a particular button, description, or stat that is displayed, you can hold ALT and click on it to see explanations from the abilities and effects dictionary that pertain to that item.");

		return message;
	}

	/**
	 * Builds the beginner's page from orange-headed sections on items, abilities and effects,
	 * residual effects and HP. A resource section follows, worded for one resource or for several,
	 * or left out entirely, depending on how many resource definitions Q.gm.mResourceDefs holds
	 * when the method is called.
	 */
	public static ColoredString getBeginnersInstructions()
	{
		ColoredString message = new ColoredString();

		message.add("Items", Color.ORANGE);
		// The list of item type plurals comes from getBuyableTypePluralsListString at call time,
		// so the text follows whatever buyable types currently exist.
		message.add(" - In the Town screen, you will be able to take items from the armory.  Items are separated by item type: " + Q.gm.getBuyableTypePluralsListString() + ".  The items that a hero is carrying provide the hero with abilities and passive effects.  If you want an explanation of some part of an item's description, you can right click on the item's description.");
		message.add("\n\n");

		message.add("Abilities and Effects", Color.ORANGE);
		message.add(" - Abilities are things that both your heroes and the enemy monsters actively use during battle which do a variety of things.  Heroes get abilities from items.  Each ability has one or more effects that impact the characters that are hit by the ability.  There are also passive effects which impact characters at the beginning of each battle.  Heroes get passive effects from items.");
		message.add("\n\n");

		message.add("Residual Effects", Color.ORANGE);
		// The residual-effects text explains the "for # Secs" and degrade entries that appear in
		// the dictionary below.
		message.add(" - Some effects are residual which means that the effect impacts the character it affects over time rather than immediately.  Some residual effects remain in effect for a specific time span while others remain in effect permanently.  If a residual effect is currently impacting a character during battle, it can be seen by selecting the character and looking under the character's abilities on the right side of the screen.  Some residual effects are also represented by a colored arc around the character.");
		message.add("\n\n");

		message.add("HP", Color.ORANGE);
		// Like every section here, the HP section ends with a blank line. When no resource section
		// follows, the returned page therefore ends with those two newlines.
		message.add(" - HP stands for Health Points and each character starts each battle with some number of them.  When an effect does damage, the character's HP goes down and if enough damage is done to reduce the character's HP to 0, the character dies.");
		message.add("\n\n");

		// Exactly one resource uses singular wording, giving "<name> stands for <long name> and it
		// is a resource". The branch below handles more than one resource, and a size of 0 matches
		// neither branch, so no resource section is added.
		if (Q.gm.mResourceDefs.size() == 1)
		{
			// The heading and the body both use getResourceNamesWithSlashes, so the heading shows
			// the same joined names that open the body sentence.
			message.add(Q.gm.getResourceNamesWithSlashes(), Color.ORANGE);
			message.add(" - " + Q.gm.getResourceNamesWithSlashes() + " stands for " + Q.gm.getResourceLongNamesWithSlashes() + " and it is a resource.  Characters accumulate resources in various ways and need to spend resources to use some abilities.");
			message.add("\n\n");
		}
		else if (Q.gm.mResourceDefs.size() > 1)
		{
			// With two or more resources the same names are joined by slashes and the grammar
			// turns plural ("stand for … they are resources"). Apart from that, the text matches
			// the single-resource branch.
			message.add(Q.gm.getResourceNamesWithSlashes(), Color.ORANGE);
			message.add(" - " + Q.gm.getResourceNamesWithSlashes() + " stand for " + Q.gm.getResourceLongNamesWithSlashes() + " and they are resources.  Characters accumulate resources in various ways and need to spend resources to use some abilities.");
			message.add("\n\n");
		}

		// The result always holds at least the four fixed sections, whatever the resource count.
		return message;
	}

	/**
	 * Returns the dictionary entry for one index as an orange heading plus an explanation. In a
	 * heading, "#" stands for a number and "[Type]" stands for an effect type. The five resource
	 * entries return null when Q.gm.mResourceDefs is empty, so callers must check for null. An
	 * index outside 0 to 70 matches no case and produces an empty, non-null message.
	 */
	public static ColoredString getAbilitiesAndEffectsDictionaryEntry(int index)
	{
		ColoredString message = new ColoredString();

		// Each case adds its two pieces and breaks out to the shared return at the end. Only the
		// resource guards leave early.
		switch (index)
		{
			case kIndexAllAllies:
			{
				message.add("All Allies", Color.ORANGE);
				// The three "All …" entries and "Only Hits Self" share one rule: none of these
				// abilities needs a target.
				message.add(" - The ability impacts all allies (including ability user) and doesn't require a target.");
				break;
			}
			case kIndexAllCharacters:
			{
				message.add("All Characters", Color.ORANGE);
				message.add(" - The ability impacts all characters and doesn't require a target.");
				break;
			}
			case kIndexAllEnemies:
			{
				message.add("All Enemies", Color.ORANGE);
				message.add(" - The ability impacts all enemies and doesn't require a target.");
				break;
			}
			case kIndexBonus:
			{
				message.add("[Type] Bonus +#%", Color.ORANGE);
				// The Bonus entry only ever describes increases. The Penalty entry further down
				// covers decreases using the same type and "Friendly", "Hostile" and "(Not
				// Damage)" limits.
				message.add(" - Residual effect that increases how powerful effects that are dealt by the affected character are by the given percentage.  The description will start with a type (like \"Spell\") and only effects dealt that have the given type are impacted.  The description can also specify \"Friendly\", \"Hostile\", or \"(Not Damage)\" which limit the effects that are impacted.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexCanStart:
			{
				message.add("Can Start # Spaces From An Entrance", Color.ORANGE);
				message.add(" - Indicates that the character can be deployed up to the given # of spaces from the bottom of the map at the beginning of each battle.");
				break;
			}
			case kIndexCantBeMultiplied:
			{
				message.add("Can't Be Multiplied", Color.ORANGE);
				// This entry names exclusions that other entries rely on. An ability marked this
				// way skips both the resistance division and the multiplying residual effects.
				message.add(" - The ability is not impacted by resistance or residual effects that multiply or adjust the effects of the ability.");
				break;
			}
			case kIndexChains:
			{
				message.add("Chains To Range #", Color.ORANGE);
				// Chaining picks each next target relative to the current target, not the user,
				// and never picks a character the ability has already hit.
				message.add(" - The ability repeatedly chains to an additional target that is within the given range of the current target and hasn't been hit by the ability yet.");
				break;
			}
			case kIndexConsumesACorpse:
			{
				message.add("Consumes A Corpse", Color.ORANGE);
				message.add(" - The ability can only target a space that has a corpse on it and consumes one corpse on that space when used.");
				break;
			}
			case kIndexControlEnemy:
			{
				message.add("Control Enemy", Color.ORANGE);
				message.add(" - Residual effect that gives the ability user control of the affected character until it expires.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexCooldown:
			{
				message.add("Cooldown # Secs", Color.ORANGE);
				// The cooldown applies before the first use as well as between uses, so a 5-second
				// cooldown means waiting 5 seconds before the ability can be used at all.
				message.add(" - The ability user must wait the given amount of time before the ability can be used the first time and again after each use of the ability.");
				break;
			}
			case kIndexDamage:
			{
				message.add("Damage #", Color.ORANGE);
				message.add(" - Reduces the HP of the affected character by the given amount.");
				break;
			}
			case kIndexDamageDealt:
			{
				message.add("[Type] Damage [Bonus or Penalty]...", Color.ORANGE);
				// The body lists five ways a change can be written: +#, -#, +#%, -#% and / #. The
				// same list is repeated in the damage received, healing and move speed entries, so
				// a new form has to be added to each of them.
				message.add(" - Residual effect that adjusts damage dealt by the affected character.  Change can be described as \"+#\" which adds the given amount, \"-#\" which subtracts the given amount, \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only damage dealt that has the given type is impacted.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexDamageReceived:
			{
				message.add("[Type] Damage Received...", Color.ORANGE);
				// Unlike damage dealt, the damage received text says it is adjusted for difficulty
				// on heroes, not by resistance.
				message.add(" - Residual effect that adjusts damage received by the affected character.  Change can be described as \"+#\" which adds the given amount, \"-#\" which subtracts the given amount, \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only damage received that has the given type is impacted.  If used on heroes, it is adjusted for the difficulty level.");
				break;
			}
			case kIndexDegradesHP:
			{
				message.add("Degrades # HP/Sec", Color.ORANGE);
				message.add(" - Residual effect that decreases the HP of the affected character by the given amount per second over time.");
				break;
			}
			case kIndexDegradesResource:
			{
				// This guard is shared by all five resource cases. It returns null instead of
				// breaking, so that the full-dictionary and list methods drop the entry rather
				// than print a heading that names no resource.
				if (Q.gm.mResourceDefs.size() >= 1)
				{
					// getResourceNamesWithSlashes puts every resource name into the heading, so
					// one entry covers all resources no matter how many are defined.
					message.add("Degrades # " + Q.gm.getResourceNamesWithSlashes() + "/Sec", Color.ORANGE);
					message.add(" - Residual effect that reduces the given resource of the affected character by the given amount per second over time.");
				}
				else
					return null;
				break;
			}
			case kIndexDiesFromDegrade:
			{
				message.add("Dies from degrade in # secs", Color.ORANGE);
				// The countdown in this entry counts degrade, regenerate and shield effects only.
				// Damage modifiers are left out, so the real time to death can differ.
				message.add(" - This indicates that the selected character will die because of residual effects that degrade HP over time after the given amount of time accounting for degrade, regenerate, and shield residual effects, but not accounting for other residual effects.");
				break;
			}
			case kIndexDoesntHitSelf:
			{
				message.add("Doesn't Hit Self", Color.ORANGE);
				message.add(" - Prevents the ability from hitting the unit that uses the ability.");
				break;
			}
			case kIndexDrain:
			{
				message.add("Drain # HP", Color.ORANGE);
				// Only damage actually dealt is returned as healing. For example, Drain 30 on a
				// character with 10 HP left removes 10 HP and heals the user by 10, not 30.
				message.add(" - Deals the given amount of damage to the affected character and heals the ability user by however much damage is successfully dealt (that doesn't reduce the HP of the affected character below 0).");
				break;
			}
			case kIndexEffectsDealt:
			{
				message.add("[Type] Effects Dealt...", Color.ORANGE);
				// Effects Dealt accepts only percent and divide forms, not flat +# or -#, and it
				// carries the same "Friendly", "Hostile" and "(Not Damage)" limits as Bonus.
				message.add(" - Residual effect that adjusts how powerful effects that are dealt by the affected character are.  Change can be described as \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only effects dealt that have the given type are impacted.  The description can also specify \"Friendly\", \"Hostile\", or \"(Not Damage)\" which limit the effects that are impacted.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexEffectsReceived:
			{
				message.add("[Type] Effects Received...", Color.ORANGE);
				// The difficulty adjustment depends on direction and side: heroes are adjusted
				// unless only incoming friendly effects are affected, and monsters are adjusted
				// only when incoming friendly effects are affected.
				message.add(" - Residual effect that adjusts how powerful effects that are received by the affected character are.  Change can be described as \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only effects received that have the given type are impacted.  The description can also specify \"Friendly\", \"Hostile\", or \"(Not Damage)\" which limit the effects that are impacted.  If used on heroes and doesn't only impact incoming friendly effects or used on monsters and impacts incoming friendly effects, it is adjusted for the difficulty level.");
				break;
			}
			case kIndexEntangles:
			{
				message.add("Entangles", Color.ORANGE);
				message.add(" - Residual effect that stops the affected character from moving until it expires.  Duration is impacted by resistance of the affected character.");
				break;
			}
			case kIndexEquippable:
			{
				message.add("Equippable", Color.ORANGE);
				// This entry sets apart equippable abilities, which become a repeating default
				// attack on a right-clicked enemy, from ones that must be chosen and targeted
				// every time.
				message.add(" - Equippable abilities are used in a slightly different way than non-equippable abilities.  An ability that is not equippable can be used by selecting it and selecting targets as necessary and this must be done every time the ability is used.  However, when you select an equippable ability, it becomes the character's default attack.  It can be targetted by right-clicking an enemy and will be used repeatedly against each enemy that is targetted until the enemy is dead or you change the character's orders.  At the start of each battle, an equippable ability will automatically be equipped by each character if one is available.");
				break;
			}
			case kIndexFloating:
			{
				message.add("Floating", Color.ORANGE);
				message.add(" - Indicates that the character can move over pits.");
				break;
			}
			case kIndexForSecs:
			{
				message.add("for # Secs", Color.ORANGE);
				// This entry describes a suffix on another residual effect. On its own it has no
				// meaning, so it is always read together with the effect before it.
				message.add(" - Indicates that the preceding residual effect only lasts for the given amount of time.");
				break;
			}
			case kIndexGainResource:
			{
				if (Q.gm.mResourceDefs.size() >= 1)
				{
					message.add("Gain # " + Q.gm.getResourceNamesWithSlashes(), Color.ORANGE);
					message.add(" - Gives the given amount of the given resource to the affected character.");
				}
				else
					return null;
				break;
			}
			case kIndexHeal:
			{
				message.add("Heal #", Color.ORANGE);
				message.add(" - Increases the HP of the affected character by the given amount up to the character's HP maximum.");
				break;
			}
			case kIndexHealingDealt:
			{
				message.add("[Type] Healing [Bonus or Penalty]...", Color.ORANGE);
				message.add(" - Residual effect that adjusts healing given by the affected character.  Change can be described as \"+#\" which adds the given amount, \"-#\" which subtracts the given amount, \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only healing given that has the given type is impacted.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexHealingReceived:
			{
				message.add("[Type] Healing Received...", Color.ORANGE);
				message.add(" - Residual effect that adjusts healing received by the affected character.  Change can be described as \"+#\" which adds the given amount, \"-#\" which subtracts the given amount, \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  If the description has a type (like \"Spell\") in front of it, then only healing received that has the given type is impacted.");
				break;
			}
			case kIndexHP:
			{
				message.add("HP...", Color.ORANGE);
				// HP takes ":" for a current amount, "=" to set a value, and "+", "-", "+#%" or
				// "-#%" to adjust one. "Start" or "Max" narrows an adjustment to a single value.
				// The resource entry below uses the same scheme for each resource.
				message.add(" - HP stands for Health Points.  If the description includes \":\" then the character has that amount of HP.  If the description includes \"=\" then the effect sets the character's starting and max HP to the given amount.  If the description includes \"+\", \"-\", \"+#%\", or \"-#%\" then the effect adjusts the character's starting and max HP by the given amount or percentage.  If \"HP\" is followed by \"Start\", then the adjustment only impacts the character's starting HP.  If \"HP\" is followed by \"Max\", then the adjustment only impacts the character's maximum HP.");
				break;
			}
			case kIndexIdle:
			{
				message.add("Idle", Color.ORANGE);
				// All three conditions must hold: no orders, AI off and ready to act. Readiness
				// itself fails on a recent ability use, on moving or on being stunned.
				message.add(" - A character is idle if the character has no orders, is not currently using the AI (Auto Off), and the character is ready to take an action.  A character will not be ready to take an action if the character used an ability too recently, the character is currently moving, or the characer is stunned.");
				break;
			}
			case kIndexIfDealDamage:
			{
				// resourcesString stays empty when there are no resources, so the body reads "gain
				// or loss of HP by either…". With resources it becomes "HP or <names>". The entry
				// itself is never null.
				String resourcesString = "";
				if (Q.gm.mResourceDefs.size() >= 1)
					resourcesString = " or " + Q.gm.getResourceNamesWithSlashes();

				message.add("If Deal Damage...", Color.ORANGE);
				// The "* #%" rule scales the gain or loss by the damage done. For example, "* 50%"
				// on a hit of 40 damage moves 20 HP or resource.
				message.add(" - Residual effect that impacts either the affected character or any character the affected character damages each time the affected character deals damage.  The exact impact and whether the effect impacts the affected character or the character damaged by the affected character is in the effect's description and is limited to gain or loss of HP" + resourcesString + " by either involved character.  The effect's description includes \"* #%\" which means that the amount of the resource or HP that the impacted character gains or loses is multiplied by the amount of damage inflicted.  If the description includes a type (like \"Spell\") then only damage that has the given type triggers the impact.  If the trigger is good for the enchanted unit then damage and healing dealt by the trigger is considered dealt by the enchanted unit instead of the caster.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexIfDealDamagingEffectDealEffect:
			{
				message.add("If Deal Damaging Effect Deal Effect...", Color.ORANGE);
				// The four damaging-effect trigger entries differ only in who triggers the effect
				// (dealer or receiver) and who gets the effect in parentheses. Their closing
				// sentences about type limits and credit to the enchanted unit are the same.
				message.add(" - Residual effect that impacts any character the affected character deals a damaging effect to whenever the affected character deals a damaging effect.  The impacted character receives the given effect that is in parenthases in the description.  If the description includes a type (like \"Spell\") then only damaging effects that have the given type triggers the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfDealDamagingEffectReceiveEffect:
			{
				message.add("If Deal Damaging Effect Receive Effect...", Color.ORANGE);
				message.add(" - Residual effect that impacts the affected character whenever the affected character deals a damaging effect.  The impacted character receives the given effect that is in parenthases in the description.  If the description includes a type (like \"Spell\") then only damaging effects that have the given type triggers the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfDie:
			{
				message.add("If Die Deal Effect...", Color.ORANGE);
				// This trigger aims at the killer, not at the affected character. It fires once,
				// when the affected character dies.
				message.add(" - Residual effect that impacts any character that kills the affected character with the effect given in parenthases when the affected character dies.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfKill:
			{
				message.add("If Kill Receive Effect...", Color.ORANGE);
				// "(Not Including Summonings)" stops summoned characters from triggering this
				// entry and the two party entries below. Without it, every kill or death counts.
				message.add(" - Residual effect that impacts the affected character with the effect given in parenthases each time the affected character kills an enemy.  If \"(Not Including Summonings)\" is specified then killing summoned characters won't trigger the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfPartyDeath:
			{
				message.add("If Ally Dies Receive Effect...", Color.ORANGE);
				message.add(" - Residual effect that impacts the affected character with the effect given in parenthases each time any friendly character dies.  If \"(Not Including Summonings)\" is specified then the deaths of summoned characters won't trigger the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfPartyKill:
			{
				message.add("If Enemy Dies Receive Effect...", Color.ORANGE);
				message.add(" - Residual effect that impacts the affected character with the effect given in parenthases each time any enemy dies.  If \"(Not Including Summonings)\" is specified then the deaths of summoned characters won't trigger the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfReceiveDamagingEffectDealEffect:
			{
				message.add("If Receive Damaging Effect Deal Effect...", Color.ORANGE);
				message.add(" - Residual effect that impacts any character that deals the affected character a damaging effect whenever the affected character receives a damaging effect.  The impacted character receives the given effect that is in parenthases in the description.  If the description includes a type (like \"Spell\") then only damaging effects that have the given type triggers the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfReceiveDamagingEffectReceiveEffect:
			{
				message.add("If Receive Damaging Effect Receive Effect...", Color.ORANGE);
				message.add(" - Residual effect that impacts the affected character whenever the affected character receives a damaging effect.  The impacted character receives the given effect that is in parenthases in the description.  If the description includes a type (like \"Spell\") then only damaging effects that have the given type triggers the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.");
				break;
			}
			case kIndexIfTakeDamage:
			{
				// This case builds the same optional " or <names>" fragment as the If Deal Damage
				// case, so that the HP-or-resource wording stays correct when there are no
				// resources.
				String resourcesString = "";
				if (Q.gm.mResourceDefs.size() >= 1)
					resourcesString = " or " + Q.gm.getResourceNamesWithSlashes();

				message.add("If Take Damage...", Color.ORANGE);
				// This text matches If Deal Damage with the roles swapped, and adds a final
				// sentence about difficulty adjustment on heroes that the dealing version lacks.
				message.add(" - Residual effect that impacts either the affected character or any character that damages the affected character each time the affected character takes damage.  The exact impact and whether the effect impacts the affected character or the character damaging the affected character is in the effect's description and is limited to gain or loss of HP" + resourcesString + " by either involved character.  The effect's description includes \"* #%\" which means that the amount of the resource or HP that the impacted character gains or loses is multiplied by the amount of damage inflicted.  If the description includes a type (like \"Spell\") then only damage that has the given type triggers the impact.  If the trigger is good for the enchanted unit then effects dealt by the trigger are considered dealt by the enchanted unit instead of the caster.  If used on heroes, it is adjusted for the difficulty level.");
				break;
			}
			case kIndexImmuneToControl:
			{
				message.add("Immune to Control", Color.ORANGE);
				message.add(" - The affected character can't be impacted by \"Control Enemy\" effects that would let enemies take control of the character.  This is usually a passive effect on monsters that have powerful abilities with long cooldowns like boss monsters and summoners.");
				break;
			}
			case kIndexLevelUnlocked:
			{
				message.add("Level Unlocked #", Color.ORANGE);
				// The level named here controls when the item becomes available in the shop or
				// armory.
				message.add(" - This indicates the level at which the item can become available in the shop or the armory.");
				break;
			}
			case kIndexLoseResource:
			{
				if (Q.gm.mResourceDefs.size() >= 1)
				{
					message.add("Lose # " + Q.gm.getResourceNamesWithSlashes(), Color.ORANGE);
					message.add(" - Reduces the given resource of the affected character by the given amount.");
				}
				else
					return null;
				break;
			}
			case kIndexMoveSpeed:
			{
				message.add("Move Speed...", Color.ORANGE);
				message.add(" - Residual effect that changes the affected character's movement speed.  Change can be described as \"+#\" which adds the given amount, \"-#\" which subtracts the given amount, \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexMultipleDegrades:
			{
				// This heading replaces the single-degrade heading when a character has more than
				// one degrade effect. It reports the current rate, the total HP still to be lost
				// and the time until the last degrade ends.
				message.add("Losing HP From Degrades: Currently # HP/Sec, # HP Total Over # Secs", Color.ORANGE);
				message.add(" - This indicates that the selected character currently has multiple residual effects that degrade HP over time.  This description is shown instead of showing a separate description for each degrade residual effect.  These residual effects are currently degrading the given # of HP/Sec, but that number will go down as some of the degrades expire.  The degrades will inflict the given number of HP total worth of damage not accounting for other residual effects (such as residual effects that impact damage taken).  All of the degrades will expire after the given number of seconds.");
				break;
			}
			case kIndexResource:
			{
				if (Q.gm.mResourceDefs.size() >= 1)
				{
					// The heading is the joined resource names followed by dots, standing for the
					// forms the body goes on to list.
					message.add(Q.gm.getResourceNamesWithSlashes() + "....", Color.ORANGE);
					// The body shows what each form means: a bare number after the name is an
					// ability cost, ":" is the current amount, and "=" or an adjustment applies at
					// battle start, narrowed by "Start" or "Max".
					message.add(" - This is a resource.  The resource name followed by a number indicates that the ability costs the given amount of the resource.  The resource name followed by \":\" and then a number indicates that the character has the given amount of the resource.  The resource name followed by \"=\" and then a number indicates that the effect sets the resource and the resource's maximum to that amount at the start of a battle.  The resource followed by \"+\", \"-\", \"+#%\", or \"-#%\" indicates that the effect adjusts the resource and the resource's maximum by the given amount at the start of a battle.  If the resource name is followed by \"Start\", then the adjustment only impacts the amount of the resource that the character gets at the start of a battle.  If the resource name is followed by \"Max\", then the adjustment only impacts the maximum amount of the resource that the character can have.");
				}
				else
					return null;
				break;
			}
			case kIndexOnlyAllies:
			{
				message.add("Only Hits Allies", Color.ORANGE);
				// The allies-only, enemies-only, radius and chains entries work together: the side
				// limit also filters who a radius catches and where a chain jumps.
				message.add(" - The ability can only affect characters that are allies (can include ability user).  If the ability has a radius, it only impacts allies inside the radius, not enemies.  If the ability chains, it only chains to allies.");
				break;
			}
			case kIndexOnlyEnemies:
			{
				message.add("Only Hits Enemies", Color.ORANGE);
				message.add(" - The ability can only affect characters that are enemies.  If the ability has a radius, it only impacts enemies inside the radius, not allies.  If the ability chains, it only chains to enemies.");
				break;
			}
			case kIndexOnlySelf:
			{
				message.add("Only Hits Self", Color.ORANGE);
				message.add(" - The ability only affects the user and doesn't require a target.");
				break;
			}
			case kIndexPassesThroughWalls:
			{
				message.add("Passes Through Walls", Color.ORANGE);
				// Passing through walls covers the targeting line and also the radius spread from
				// the target space.
				message.add(" - The ability may target characters or spaces without being blocked by walls.  If the ability has a radius, it can impact characters that have a wall between them and the target space.");
				break;
			}
			case kIndexPenalty:
			{
				message.add("[Type] Penalty...", Color.ORANGE);
				message.add(" - Residual effect that decreases how powerful effects that are dealt by the affected character are.  Change can be described as \"-#%\" which gives the percent penalty or \"/ #\" which divides by the given amount.  The description will start with a type (like \"Spell\") and only effects dealt that have the given type are impacted.  The description can also specify \"Friendly\", \"Hostile\", or \"(Not Damage)\" which limit the effects that are impacted.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexPoisonDegradesHP:
			{
				message.add("Poison Degrades # HP/Sec", Color.ORANGE);
				// Poison differs from a plain degrade only in stacking: plain degrades add up, but
				// a second poison does not add to the first.
				message.add(" - Residual effect that decreases the HP of the affected character by the given amount per second over time.  Doesn't stack with other poison effects where-as normal degrades will stack with each other.");
				break;
			}
			case kIndexQuickness:
			{
				message.add("Quickness...", Color.ORANGE);
				message.add(" - Residual effect that changes the affected character's quickness which is the speed with which the character uses abilities.  Change can be described as \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexRadius:
			{
				message.add("Radius #", Color.ORANGE);
				// A non-equippable ability with a radius targets a space, so it can be aimed where
				// no character stands.
				message.add(" - The ability impacts characters within the given radius of the space or character targetted.  If the ability is not equippable, the ability targets a space rather than a character.");
				break;
			}
			case kIndexRange:
			{
				message.add("Range #", Color.ORANGE);
				message.add(" - The ability can only target a space within the given range.");
				break;
			}
			case kIndexRegeneratesHP:
			{
				message.add("Regenerates # HP/Sec", Color.ORANGE);
				message.add(" - Residual effect that increases the HP of the affected character by the given amount per second over time up to the character's HP maximum.");
				break;
			}
			case kIndexGeneratesResource:
			{
				if (Q.gm.mResourceDefs.size() >= 1)
				{
					message.add("Generates # " + Q.gm.getResourceNamesWithSlashes() + "/Sec", Color.ORANGE);
					message.add(" - Residual effect that gives the given amount of the given resource to the affected character per second over time.");
				}
				else
					return null;
				break;
			}
			case kIndexResistance:
			{
				message.add("Resistance and Similar Adjustments", Color.ORANGE);
				// The same text appears in the mandatory instructions, so both copies need to be
				// changed together to keep them the same.
				message.add(" - Some effects are more effective when used on more powerful characters.  For example, the effect that is described as \"Weapon Bonus +50%\" will be more powerful if the affected character has a more powerful weapon attack.  To counteract this, monsters have a resistance stat that is proportional to how powerful the monster is and when a monster is hit by such an effect, the effect is divided by the monster's resistance.  For example, if a character with a resistance of 0.5 is hit by an effect that is described as \"Weapon Bonus +50%\", it will be increased to \"Weapon Bonus +100%\".  Because heroes are all about as powerful as each other, resistance is always 1 for heroes and has no impact.  Additionally, some effects are more effective the more powerful enemies or friends of the affected unit are.  These effects might be given lower numbers in battle or just not multiplied by the difficulty multiplier to compensate for this.");
				break;
			}
			case kIndexResurrects:
			{
				message.add("Resurrects A Unit With #% HP", Color.ORANGE);
				// The resurrected unit's HP is a percentage of its own maximum, so 50% on a unit
				// with 80 max HP brings it back with 40.
				message.add(" - The ability brings any dead allied unit back to life at the target space with the given percentage of the unit's maximum HP.  The ability targets a space rather than a character.  If this effect lasts for only a limited span of time, then the summoned character will die after that span of time.  Impacted by resistance of the resurrected character.");
				break;
			}
			case kIndexSacrificeHP:
			{
				message.add("Sacrifice HP #", Color.ORANGE);
				message.add(" - The ability requires that the ability user sacrifice the given number of HP.");
				break;
			}
			case kIndexSacrificeLife:
			{
				message.add("Sacrifice Life", Color.ORANGE);
				message.add(" - The ability requires that the ability user die.");
				break;
			}
			case kIndexScore:
			{
				message.add("Score", Color.ORANGE);
				// This repeats the score section of the mandatory instructions, including the
				// battle number read from mFinalLevelUnlockAll at call time on the next line.
				message.add(" - The objective of the game is to get a high score.  You can accomplish this by playing battles at as high of a difficulty level as possible and killing as many enemies as possible before dying.  The higher you set the difficulty level and the more enemies you kill, the more points you will get.  You will get points most efficiently if you barely or almost kill all enemies.  If you kill less, you will lose a lot of points and even if you kill a lot more you won't get many more points.  If you get towards the end of a battle and are assured of winning, you should still try to win as quickly as possible because it will impact your score.  Your overall score is the average number of points you have gotten per battle, so if you do worse in a battle than you usually do, your score will go down.  You can replay battles you have previously completed to get a better score.");
				message.add("When you complete battle #" + Q.gm.mFinalLevelUnlockAll + ", your score will be final and it will be posted to the high scores list.");
				break;
			}
			case kIndexShields:
			{
				message.add("Shields for # HP", Color.ORANGE);
				// The shield absorbs damage before HP is touched and disappears once its own HP
				// runs out.
				message.add(" - Residual effect that gives the affected character a shield with the given number of HP.  The shield will absorb damage to the character so that it doesn't reduce the character's HP.  The shield will go away when it runs out of HP.");
				break;
			}
			case kIndexSoftness:
			{
				message.add("Softness", Color.ORANGE);
				// This repeats the softness text from the mandatory instructions word for word.
				message.add(" - The softness of a character is a measure of how valuable it is to deal damage to that character by default.  If a character dishes out more damage or has more powerful abilities, the character's softness will be higher.  If a character has more health or defensive passive abilities, the character's softness will be lower.  If a character both has less health and deals less damage, its softness will be higher because killing smaller characters will reduce the enemy's capabilities sooner than killing larger characters.  Softness is important because generally you want to kill soft enemies first and generally enemy monsters will try to kill your soft characters first.  When softness is shown as a number, 1 is a medium degree of softness, above 1 is a soft target, and below 1 is a hard target.");
				break;
			}
			case kIndexSpeed:
			{
				message.add("Speed...", Color.ORANGE);
				// Speed changes both movement speed and quickness at once, while the Move Speed
				// and Quickness entries each change only one of them.
				message.add(" - Residual effect that changes the affected character's speed.  This impacts both the character's movement speed and the character's quickness which is the speed with which the character uses abilities.  Change can be described as \"+#%\" which gives the percent bonus, \"-#%\" which gives the percent penalty, or \"/ #\" which divides by the given amount.  Impacted by resistance of the affected character.");
				break;
			}
			case kIndexStuns:
			{
				message.add("Stuns", Color.ORANGE);
				message.add(" - Residual effect that stops the affected character from taking any action until it expires.  Duration is impacted by resistance of the affected character.");
				break;
			}
			case kIndexSummons:
			{
				message.add("Summons...", Color.ORANGE);
				// The square-root rule in the text works out like this: Effects Dealt +100% is a
				// factor of 2, the square root of 2 is about 1.414, and 100 HP times 1.414 gives
				// the roughly 141 HP stated.
				message.add(" - The ability summons the given monster type at the target space.  The ability targets a space rather than a character.  The summoned monster has a level that is the same as the ability.  If this effect lasts for only a limited span of time, then the summoned character will die after that span of time.  If this effect is impacted by an Effects Dealt + or - # % residual effect, the summoned monster's capabilities will be affected, but only as the square root of the amount.  For example, if the ability user has a residual effect that is described as \"Effects Dealt +100%\" and summons a monster that would normally have 100 HP to start, the monster will instead have ~ 141 HP.");
				break;
			}
			case kIndexTeleports:
			{
				message.add("Teleports Up To # Range", Color.ORANGE);
				// Teleport needs a second target space, and its range is scaled by resistance
				// unless the ability also has a radius or chains.
				message.add(" - The ability teleports the affected character to a space within the given range.  A space to teleport to must be targetted in addition to a normal target space or character (if one is required).  The range is impacted by the resistance of the affected character unless the ability has a radius or chains.");
				break;
			}
			case kIndexTimeCost:
			{
				message.add("Time Cost # Rounds", Color.ORANGE);
				// The default round length in seconds is mRoundTime divided by mOneSecond. That
				// ratio is passed through Q.toHundredths and placed into the text when the entry
				// is built.
				message.add(" - The amount of time that the ability user can't do anything after using the ability before being able to take another action.  By default this is one round which is " + Q.toHundredths(Q.gm.mRoundTime / Q.gm.mOneSecond) + " seconds.");
				break;
			}
			case kIndexType:
			{
				message.add("Type...", Color.ORANGE);
				// The element names come from getElementNamesListString at call time. In the
				// body's example, Spell Bonus +100% doubles a Spell-typed Damage 20 to 40, while
				// an untyped Damage 20 stays at 20.
				message.add(" - Effects can have a type.  Effect types include " + Q.gm.getElementNamesListString() + ".  The type of an effect can change how other effects affect it.  For example, if a character has a residual effect that is described as \"Spell Bonus +100%\" and the character uses an ability that has an effect described as \"Damage 20\" then if that effect has type Spell, it will deal 40 damage while if it does not it will only deal 20 damage.  If an item or an ability has a type, then that type is applied to all passive effects of the item and all effects of the ability or the item's ability.");
				break;
			}
			case kIndexUses:
			{
				message.add("Uses...", Color.ORANGE);
				// "Uses" has two meanings depending on what follows it: a number limits uses per
				// battle, and an item category name grants the right to use items of that
				// category.
				message.add(" - If \"Uses\" is followed by a number, this indicates that the ability can only be used the given number of times per battle.  If \"Uses\" is followed by the name of an item category, this indicates that the character can use items in the given item category.");
				break;
			}
		}

		// Every case that breaks ends up here, and so does any index with no matching case, which
		// returns the empty message that was created at the start.
		return message;
	}

	/**
	 * Builds the whole dictionary by asking for every index in numeric order. Null entries are
	 * skipped, so with no resources defined the five resource entries are missing and 66 of the 71
	 * remain.
	 */
	public static ColoredString getFullAbilitiesAndEffectsDictionary()
	{
		ColoredString message = new ColoredString();

		// The comparison is <= so that kIndexLast itself, kIndexUses, is included in the loop.
		for (int i = 0; i <= kIndexLast; i ++)
		{
			ColoredString tempMessage = getAbilitiesAndEffectsDictionaryEntry(i);
			if (tempMessage != null)
			{
				// The separator is added only once the message already has content, so the first
				// entry that is kept starts with no leading blank line and each later one is
				// preceded by exactly one.
				if (message.length() > 0)
					message.add("\n\n");
				message.add(tempMessage);
			}
		}

		return message;
	}

	/**
	 * Builds a message from only the indexes in list, in the list's order, with the same null
	 * skipping and separators as the full dictionary. Each element is unboxed to an int for the
	 * lookup, so a null element throws NullPointerException. Repeated indexes would be printed
	 * again each time, which addEntry prevents.
	 */
	public static ColoredString getAbilitiesAndEffectsDictionaryEntries(Vector<Integer> list)
	{
		ColoredString message = new ColoredString();

		for (int i = 0; i < list.size(); i ++)
		{
			ColoredString tempMessage = getAbilitiesAndEffectsDictionaryEntry(list.get(i));
			if (tempMessage != null)
			{
				if (message.length() > 0)
					message.add("\n\n");
				message.add(tempMessage);
			}
		}

		return message;
	}

	/**
	 * Adds index to list only if it is not already there, so repeated calls for the same term
	 * leave one copy. The duplicate check is a linear scan. For example, with list holding 3 and
	 * 10, addEntry(10) returns with the list unchanged, while addEntry(18) goes on to
	 * Sorter.addSorted, which decides where it goes.
	 */
	public static void addEntry(int index, Vector<Integer> list)
	{
		// The comparison inside unboxes each Integer, so it compares numeric values rather than
		// object identity and finds duplicates of any size.
		for (int i = 0; i < list.size(); i ++)
		{
			//if entry is already in list, we are done
			if (list.get(i) == index)
				return;
		}

		//entry isn't already in list, so add it
		Sorter.addSorted(index, list);
	}
}
