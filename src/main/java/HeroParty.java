/*
 * Holds the state of one hero party: its level, heroes, scores, quests, armory and the random-pick
 * bookkeeping behind them. initHeroParty must run first, because it sizes the used-marker and
 * weight arrays from Q.gm, seeds the armory, creates the first quest and picks the starting
 * heroes; later calls such as updateForLevelUp, createNextQuest and the pick methods index into
 * those arrays. Armory growth flows from createBuyablesForLevel or fillInBuyablesForLevel into
 * createRandomBuyable, which picks a category or generic/hero-class slot, then a template via
 * getRandomBuyableT, then adds it with createBuyable. Several methods read or change the global
 * party Q.hp rather than this, and serializeRead and serializeWrite keep one fixed field order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class HeroParty implements Serializable, MySerializable {
	public String mHeroPartyName;
	
	/**
	 * Current party level; initHeroParty sets it from the mod's starting level, and gainLevel
	 * raises the global party's level by one.
	 */
	public int mLevel;
	
	public int mPartyID; // unique per party, taken from the global party counter
	
	/**
	 * One entry per hero class in mLoadout.mHeroesHeroClasses, rebuilt by updateHeroesList, so
	 * position c here lines up with mLoadout.mHeroOwnedBuyables[c] and mHeroesWillFight[c].
	 */
	public Vector<HeroInTown> mHeroes = new Vector<HeroInTown>();
	public int mScore;
	public double mTotalPartyValue;
	
	public boolean mQuestInProgress;
	
	public int mBattlesUntilNewHero;
	
	/**
	 * Best score per quest, indexed by Quest.mIndex, so entry i belongs to mQuestList.get(i);
	 * mScore is the average of these entries.
	 */
	public Vector<Float>	mScoreHistory = new Vector<Float>();
	public boolean mUnlockAll;
	
	public boolean mIsNewGameInTown;
	public boolean mIsNewCharacterInTown;
	
	public int mCurrentDifficultyPercent;
	
	public boolean mShowDiedWithTooMuchResource;
	public boolean mShowRangeMessage;
	public boolean mShowStatusBarMessage;
	public boolean mShowArmoryChangesMessage;
	
	public boolean mThisBattleNoLog;
	
	public Loadout mLoadout = new Loadout();
	
	public Quest mCurrentQuest;
	public Vector<Quest> mQuestList = new Vector<Quest>();
	
	/**
	 * One flag per monster type, set when that type is picked as a boss, so boss picks prefer
	 * types not yet used while any unlocked, boss-capable one remains.
	 */
	public boolean[] mUsedBossMonsterTypes;
	/**
	 * One flag per entry in Q.gm.mMonsterCatList, set when a normal quest picks that category.
	 */
	public boolean[] mUsedMonsterCats;
	/**
	 * Indexed [buyable type index][hero-class row][template position]; there is one hero-class row
	 * unless the type tracks usage by hero class, and template positions follow the first-armor
	 * template list when balance is per hero armor.
	 */
	public boolean[/*BuyableType*/][/*HeroClass*/][/*BuyableT*/] mUsedBuyables;
	public boolean[/*BuyableType*/][/*HeroClass*/][/*BuyableT*/] mTempUsedBuyables; // buyables currently in use in the running battle
	
	public Quest mLastQuest;
	public Vector<Integer>		mAutoQuestLevelHistory;
	public Vector<Boolean>		mAutoQuestWinHistory;
	
	/**
	 * Normalized category weights per buyable type and hero-class row: the slots are the
	 * categories plus a final no-category slot, or two slots (0 generic, 1 hero-class) for
	 * generic-or-not distribution; rows stay null for types with neither even-distribution flag.
	 */
	public double[/*BuyableType*/][/*HeroClass*/][/*BuyableCat*/] mBuyableCatBaseProb;
	/**
	 * Running weights with the same shape as mBuyableCatBaseProb; each pick adds the base row and
	 * takes one unit from the chosen slot, so slots that were picked less than their share grow
	 * until they win.
	 */
	public double[/*BuyableType*/][/*HeroClass*/][/*BuyableCat*/] mBuyableCatShopCurWeights;
	
	/**
	 * Boss commonness of each monster type scaled by reduceWeightTotalToOne; added to the running
	 * weights on every even-distribution boss pick.
	 */
	public double[] mBossBattleBaseProb; // indexed by MonsterType
	/**
	 * Running boss weights, seeded from the base values; the chosen type loses one unit per pick,
	 * so each type comes up in proportion to its base share over many picks.
	 */
	public double[] mBossBattleCurWeights; // indexed by MonsterType
	
	public int mNextQuestID;
	
	public static final int kQuestMaxDuplicates = 1000;
	
	public Hashtable<Buyable, Buyable> mSyncHashtable; // used during sync to map old buyables to their new versions
	
	public void HeroParty() {
	}

	/**
	 * Seeds a new party in a fixed order: level and ID, used-marker arrays, category and boss
	 * weight distributions, the loadout, the starting armory, the first quest and the starting
	 * heroes. The armory steps read the weight arrays and the quest step reads the used markers,
	 * so the arrays must be built before them.
	 */
	public void initHeroParty() {
		if (Q.gm != null)
			mLevel = Q.gm.getStartingLevel();
		// Takes the next global party number and advances the shared counter, so each party gets
		// its own ID.
		mPartyID = Q.mSaveData.mGeneralSaveData.mNextPartyID++;
		
		mCurrentDifficultyPercent = Q.gm.mFirstQuestDefaultLevelDiff;
		
		mShowDiedWithTooMuchResource = true;
		mShowRangeMessage = true;
		mShowStatusBarMessage = true;
		mShowArmoryChangesMessage = true;
		
		
		mBattlesUntilNewHero = Q.gm.mRandomHeroBattlesBetween;
		
		// create used arrays
		mUsedBossMonsterTypes = new boolean[Q.gm.mMonsterTypes.size()];
		mUsedMonsterCats = new boolean[Q.gm.mMonsterCatList.size()];
		mUsedBuyables = new boolean[Q.gm.mBuyableTypes.size()][][];
		mTempUsedBuyables = new boolean[Q.gm.mBuyableTypes.size()][][];
		// Sizes each buyable type's used markers as hero-class rows by template count; with
		// per-hero-armor balance only the first armor's templates get slots, which is the list
		// getRandomBuyableT and existUnusedBuyables index into.
		for (BuyableType bt : Q.gm.mBuyableTypes) {		
			int numHeroClasses = 1;
			if (bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
				numHeroClasses = Q.gm.mHeroClasses.size();
			Vector<BuyableT> buyablesT = bt.mBuyablesT;
			if (bt.mBalanceIsPerHeroArmor)
				buyablesT = bt.getFirstHeroArmorBuyablesT();
			mUsedBuyables[bt.mIndex] = new boolean[numHeroClasses][buyablesT.size()];
			mTempUsedBuyables[bt.mIndex] = new boolean[numHeroClasses][buyablesT.size()];
		}
			
		// create buyable cat distributions
		mBuyableCatBaseProb = new double[Q.gm.mBuyableTypes.size()][][];
		mBuyableCatShopCurWeights = new double[Q.gm.mBuyableTypes.size()][][];
		// Builds one base row per hero class when the category spread is tracked per class, else a
		// single row shared by all, with a null hero class passed to the commonness lookups.
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); ++i) {
			BuyableType bt = Q.gm.mBuyableTypes.get(i);
			int numHeroClasses = 1;
			if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
				numHeroClasses = Q.gm.mHeroClasses.size();
			mBuyableCatBaseProb[i] = new double[numHeroClasses][];
			mBuyableCatShopCurWeights[i] = new double[numHeroClasses][];
			for (int hcIndex = 0; hcIndex < numHeroClasses; ++hcIndex) {
				
				HeroClass curHeroClass = null;
				if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
					curHeroClass = Q.gm.mHeroClasses.get(hcIndex);
				
				// Types with neither even-distribution flag keep null rows here, and only the
				// even-distribution code paths read these rows.
				if (bt.mBuyableCatEvenDist || bt.mGenericOrNotEvenDist) {
					if (bt.mBuyableCatEvenDist) {
						mBuyableCatBaseProb[i][hcIndex] = new double[bt.mBuyableCats.size() + 1];
						mBuyableCatShopCurWeights[i][hcIndex] = new double[bt.mBuyableCats.size() + 1];
					
						// The final slot, index mBuyableCats.size(), holds the commonness of
						// templates that have no category; updateCatWeightsForNewRandomBuyable
						// charges that slot for a null category.
						for (int c = 0; c < bt.mBuyableCats.size() + 1; ++c) {
							double commonInCat = 0.0;
							if (c < bt.mBuyableCats.size()) {
								BuyableCat bc = bt.mBuyableCats.get(c);
								commonInCat = bt.commonInCat(bc, curHeroClass);
							}
							else
								commonInCat = bt.commonInCat(null, curHeroClass);
							
							mBuyableCatBaseProb[i][hcIndex][c] = commonInCat;
						}
					}
					else if (bt.mGenericOrNotEvenDist) {
						mBuyableCatBaseProb[i][hcIndex] = new double[2];
						mBuyableCatShopCurWeights[i][hcIndex] = new double[2];
					
						for (int n = 0; n < 2; ++n) {
							mBuyableCatBaseProb[i][hcIndex][n] = bt.commonInGenericOrNot(n, curHeroClass);
						}
					}
				
					// normalize
					Main.reduceWeightTotalToOne(mBuyableCatBaseProb[i][hcIndex]);
				
					// cur cat shop weights
					System.arraycopy(mBuyableCatBaseProb[i][hcIndex], 0, mBuyableCatShopCurWeights[i][hcIndex], 0, mBuyableCatBaseProb[i][hcIndex].length);
				}
			}
		}

		
		// create boss battle cat distribution
		mBossBattleBaseProb = new double[Q.gm.mMonsterTypes.size()];
		mBossBattleCurWeights = new double[Q.gm.mMonsterTypes.size()];
		// Copies each monster type's boss commonness; the array positions match
		// Q.gm.mMonsterTypes, as mUsedBossMonsterTypes does.
		for (int i = 0; i < Q.gm.mMonsterTypes.size(); ++i) {
			MonsterType t = Q.gm.mMonsterTypes.get(i);
			mBossBattleBaseProb[i] = t.mBossCommonness;
		}
		Main.reduceWeightTotalToOne(mBossBattleBaseProb);
		// boss battle cur weights
		System.arraycopy(mBossBattleBaseProb, 0, mBossBattleCurWeights, 0, mBossBattleBaseProb.length);
		
		mLoadout.initLoadout();
		
		// create all non-per-learned buyables.
		for (BuyableType bt : Q.gm.mBuyableTypes) {
			if (bt.mBattleAbilitiesAvailable > 0 || bt.mRandomAbilities)
				continue;
			
			int startBuyablesAtLevel;
			int finishBuyablesAtLevel;
			
			// With mBuyablesAvailableLevels of -1, only the starting level is filled; otherwise
			// the window covers the last N levels, so with starting level 5 and N = 3 the loop
			// runs levels 3, 4 and 5.
			if (bt.mBuyablesAvailableLevels == -1) {
				startBuyablesAtLevel = Q.gm.getStartingLevel();
				finishBuyablesAtLevel = Q.gm.getStartingLevel();
			}
			else {
				finishBuyablesAtLevel = Q.gm.getStartingLevel();
				startBuyablesAtLevel = Q.gm.getStartingLevel() - (bt.mBuyablesAvailableLevels - 1);
			}
			
			boolean firstCall = true;
			
			for (int level = startBuyablesAtLevel; level <= finishBuyablesAtLevel; ++level) {
				
				// only the first level in the range is created with firstCall == true.
				createBuyablesForLevel(bt, null, level, firstCall, Q.gm.getStartingLevel());
				
				firstCall = false;
			}
			
		}
		
		// createNextQuest sets mCurrentQuest, so the next line depends on that call having run
		// first.
		createNextQuest();
		
		mCurrentQuest.mQuestLoadout = mLoadout;
		
		boolean anyHeroAdded = false;
		
		// add random character
		if (Q.gm.mRandomHeroCount > 0) {
			Vector<HeroClass> unlockedHeroClasses = new Vector<HeroClass>();
			for (HeroClass hc : Q.gm.mHeroClasses)
				if (hc.isCharacterUnlocked(Q.gm.getStartingLevel()))
					unlockedHeroClasses.add(hc);
			
			// Random heroes are drawn only when fewer are asked for than are unlocked; for
			// example, a count of 2 with 5 unlocked adds 2 distinct classes, while a count of 5
			// with 5 unlocked falls through and adds all 5.
			if (Q.gm.mRandomHeroCount < unlockedHeroClasses.size()) {
				anyHeroAdded = true;
				for (int i = Q.gm.mRandomHeroCount; i > 0; --i) {
					int index = Main.randomInt(unlockedHeroClasses.size());
					HeroClass hc = unlockedHeroClasses.get(index);
					mLoadout.addHero(hc);
					// Removing the drawn class means the next draw comes from the remaining ones,
					// so no class is added twice.
					unlockedHeroClasses.remove(hc);
				}
			}
		}
		
		// if no random char, add all unlocked characters.
		if (!anyHeroAdded) {
			for (int cIndex = 0; cIndex < Q.gm.mHeroClasses.size(); ++cIndex) {
				HeroClass c = Q.gm.mHeroClasses.get(cIndex);
				if (c.isCharacterUnlocked(Q.gm.getStartingLevel())) {
					mLoadout.addHero(c);
				}
			}
		}
		
		// Generation marks every new buyable as new, and the starting armory should not show as
		// new, so the flag is cleared here after all seeding.
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); ++i) { // clear the "new" flag on the initial armory
			Vector<Buyable> abilities = mLoadout.mArmoryBuyables[i];
			for (Buyable n : abilities)
				n.mNewInArmory = false;
		}

	}
	
	/**
	 * Returns the hero classes whose unlock level is exactly the given level, meaning those newly
	 * unlocked on reaching it; the result is empty when unlock-all is on, because nothing counts
	 * as newly unlocked then.
	 */
	public Vector<HeroClass> getCharactersUnlocked(int level) {
		Vector<HeroClass> result = new Vector<HeroClass>();
		
		if (HeroParty.getUnlockAll())
			return result;
		
		for (int i = 0; i < Q.gm.mHeroClasses.size(); ++i) {
			HeroClass hc = Q.gm.mHeroClasses.get(i);
			if (hc.isCharacterUnlocked(level) && hc.getLevelUnlocked() == level)
				result.add(hc);
		}
		
		return result;
	}
	
	/**
	 * Rebuilds mHeroes from the loadout's hero classes so that each HeroInTown's mIndex is its
	 * position there, then refreshes that hero's abilities and passives.
	 */
	public void updateHeroesList() {
		mHeroes = new Vector<HeroInTown>();
		for (int i = 0; i < mLoadout.mHeroesHeroClasses.size(); ++i) {
			HeroClass h = mLoadout.mHeroesHeroClasses.get(i);
			HeroInTown heroParty = new HeroInTown();
			heroParty.mHeroClass = h;
			heroParty.mIndex = i;
			heroParty.mName = h.mCharacterName;
			heroParty.updateAbilitiesAndPassives();
			mHeroes.add(heroParty);
		}
	}
	
	/**
	 * Records a win only when it beats the quest's best difficulty; the score is computed from
	 * that difficulty and stored at the quest's index in mScoreHistory, then the party average is
	 * recomputed.
	 */
	public void questCompletedUpdateScore(Quest q, int difficultyPercent) {
		
		// Index -1 means the quest has no slot in the history, so there is nothing to record.
		if (q.mIndex == -1) // wasn't going to save anyway anywhere.
			return;
		
		if (difficultyPercent > q.mMaxDifficultyPercentBeaten) {
			q.mMaxDifficultyPercentBeaten = difficultyPercent;
			int score = getScore(difficultyPercent);
			q.mMaxScoreBeaten = score;
			
			// An index equal to the history size appends the quest's first score; a lower index
			// replaces an earlier best. A larger index only logs and returns, after the quest's
			// own best values have already been updated, and the party score is then not
			// recomputed.
			if (q.mIndex == mScoreHistory.size()) {
				mScoreHistory.add(new Float(score));
			}
			else if (q.mIndex < mScoreHistory.size()) {
				mScoreHistory.setElementAt(new Float(score), q.mIndex);
			}
			else {
				System.out.println("Added score for quest that had index beyond end of score history.");
				return;
			}
			
			updateScore();
		}
		
		
	}

	/**
	 * Same recording flow as questCompletedUpdateScore, but the caller passes a ready score and
	 * the test is against the quest's best score rather than its best difficulty.
	 */
	public void questCompletedUpdateDelayedDeployScore(Quest q, int score) {
		
		if (q.mIndex == -1) // wasn't going to save anyway anywhere.
			return;
		
		if (score > q.mMaxScoreBeaten) {
			q.mMaxScoreBeaten = score;
			
			if (q.mIndex == mScoreHistory.size()) {
				mScoreHistory.add(new Float(score));
			}
			else if (q.mIndex < mScoreHistory.size()) {
				mScoreHistory.setElementAt(new Float(score), q.mIndex);
			}
			else {
				System.out.println("Added score for quest that had index beyond end of score history.");
				return;
			}
			
			updateScore();
		}
		
		
	}

	/**
	 * Same recording flow as questCompletedUpdateDelayedDeployScore, taking a score already worked
	 * out by getDiffSimScore or a similar caller.
	 */
	public void questCompletedUpdateDiffSimScore(Quest q, int score) {
		
		if (q.mIndex == -1) // wasn't going to save anyway anywhere.
			return;
		
		if (score > q.mMaxScoreBeaten) {
			q.mMaxScoreBeaten = score;
			
			if (q.mIndex == mScoreHistory.size()) {
				mScoreHistory.add(new Float(score));
			}
			else if (q.mIndex < mScoreHistory.size()) {
				mScoreHistory.setElementAt(new Float(score), q.mIndex);
			}
			else {
				System.out.println("Added score for quest that had index beyond end of score history.");
				return;
			}
			
			updateScore();
		}
		
		
	}

	/**
	 * Previews the party score as if a quest at currentDifficulty were added: it appends that
	 * score temporarily, averages the whole history, then removes the entry again so the history
	 * is left as it was.
	 */
	public int getFinalScore(int currentDifficulty) {
		int questScore = getScore(currentDifficulty);
		
		mScoreHistory.add(new Float(questScore));
		// The span 0x1FFFFFFF exceeds any history size, so scoreOverSpan clamps it and averages
		// every entry.
		int result = scoreOverSpan(0x1FFFFFFF, false);
		mScoreHistory.removeElementAt(mScoreHistory.size() - 1);
		return result;
	}
	
	public void updateScore() {
		mScore = scoreOverSpan(0x1FFFFFFF, false);
	}
	
	/**
	 * Averages the first or last `batches` entries of mScoreHistory. For example, a history of 10,
	 * 20, 30 with batches 2 and useFirstInstead false averages 20 and 30 to 25. On an empty
	 * history, 0f/0 is NaN, and Java's cast turns that into 0.
	 */
	public int scoreOverSpan(int batches, boolean useFirstInstead/* true: use first battles, false: use last battles. */) {
		float totalScore = 0.0f;
		int scoreCount = 0;
		
		if (mScoreHistory.size() < batches)
			batches = mScoreHistory.size();
		
		int minIndex = 0;
		// With useFirstInstead true, the range starts at index 0; otherwise it ends at the last
		// entry, since the start is the size minus the clamped count.
		if (useFirstInstead)
			minIndex = 0;
		else
			minIndex = mScoreHistory.size() - batches;
		
		for (int i = minIndex; i < minIndex + batches; ++i) {
			float thisScore = mScoreHistory.get(i).floatValue();
			totalScore += thisScore;
			++scoreCount;
		}
		
		return (int)(totalScore / scoreCount);
	}
	
	
	/**
	 * Score is mScoreMult times the difficulty multiplier raised to the mod's score exponent,
	 * truncated to int; for example, a multiplier of 2, an exponent of 1 and mScoreMult 100 give
	 * 200.
	 */
	public static int getScore(int difficultyPercent) {
		float diffMult = Game.getDifficultyMult(difficultyPercent);
		float scoreMult = (float)Math.pow(diffMult, Q.gm.getScoreLevelMultExponent());
		float score = (float)Q.gm.mScoreMult * scoreMult;
		return (int)score;
	}

	/**
	 * Kill portion below one is squared and at or above one is square-rooted; for example,
	 * mScoreMult 100 and a multiplier of 2 give 100 × 4 × 0.25 = 100 for portion 0.5, and 100 × 4
	 * × 2 = 800 for portion 4.
	 */
	public static int getDelayedDeployScore(int difficultyPercent, double portionOfNormalKilled) {
		float diffMult = Game.getDifficultyMult(difficultyPercent);
		double killedMult;
		if (portionOfNormalKilled < 1)
			killedMult = Math.pow(portionOfNormalKilled, 2);
		else
			killedMult = Math.pow(portionOfNormalKilled, 0.5);
		double score = (double)Q.gm.mScoreMult * diffMult * diffMult * killedMult;
		return (int)score;
	}

	/**
	 * Turns a simulated difficulty into a score difficulty relative to the global party's current
	 * difficulty, then scores it like getScore. For example, with current 80: an adjusted 50 below
	 * the argument gives 80 − 30 × 2 = 20, while an adjusted 120 at or above it gives (80 + 120) /
	 * 2 = 100.
	 */
	public static int getDiffSimScore(int difficultyPercent, double diffSimForDifficulty) {
		int darkWaitPercent = adjustDifficultyPercent(difficultyPercent, diffSimForDifficulty);
		int scoreDifficulty;
		if (darkWaitPercent < difficultyPercent) // below: the shortfall counts double.
			scoreDifficulty = Q.hp.mCurrentDifficultyPercent - (Q.hp.mCurrentDifficultyPercent - darkWaitPercent) * 2;
		else // above: midpoint with the current difficulty.
			scoreDifficulty = (Q.hp.mCurrentDifficultyPercent + darkWaitPercent) / 2;
		
		float diffMult = Game.getDifficultyMult(scoreDifficulty);
		float scoreMult = (float)Math.pow(diffMult, Q.gm.getScoreLevelMultExponent());
		float score = (float)Q.gm.mScoreMult * scoreMult;
		return (int)score;
	}

	/**
	 * Scales the difficulty multiplier by the simulation factor and converts it back to a percent
	 * above one; for example, a multiplier of 2.0 and a factor of 0.75 give 1.5, so 50 percent.
	 * The int cast truncates toward zero.
	 */
	public static int adjustDifficultyPercent(int difficultyPercent, double diffSimForDifficulty) {
		int darkWaitPercent;
		float diffMult = Game.getDifficultyMult(difficultyPercent);
		double darkWaitMult = diffMult * diffSimForDifficulty;
		darkWaitPercent = (int)((darkWaitMult - 1) * 100);
		return darkWaitPercent;
	}

	/**
	 * Counts the global party's heroes whose will-fight flag is set, walking the flag array only
	 * as far as Q.hp.mHeroes.size().
	 */
	public int countWillFight() {
		int theCount = 0;
		for (int i = 0; i < Q.hp.mHeroes.size(); ++i) {
			if (Q.hp.mLoadout.mHeroesWillFight[i])
				++theCount;
		}
		return theCount;
	}

	/**
	 * Faction 0 always gets 1. For others, the ratio of heroes in battle to the maximum goes
	 * through mDoubleHeroesMonsterMult raised to the logBaseX of that ratio, then a square root; a
	 * full party gives a ratio of 1, a log of 0 and so a result of 1.
	 */
	public float getHeroCountMult(int unitFaction) {
		if (unitFaction == 0)
			return 1.0f;
		double r = (double)Q.hp.mLoadout.mHeroesInBattle / (double)Q.gm.mMaxHeroesInBattle;
		double powMult = Math.pow(Q.gm.mDoubleHeroesMonsterMult, Main.logBaseX(r, 2));
		return (float)Math.sqrt(powMult);
	}


	/**
	 * Works on Q.hp, not this, raising its level and then running the level-up refresh with the
	 * new level.
	 */
	public void gainLevel() {
		++Q.hp.mLevel;
		updateForLevelUp(Q.hp.mLevel);
	}
	
	/**
	 * Refreshes the armory for a new level in a fixed order: drop buyables made inactive earlier,
	 * mark those now out of the level window inactive, add this level's buyables, top up earlier
	 * levels still in the window, then reconcile each hero's owned buyables with the armory.
	 * Because removal comes before marking, a buyable made inactive here stays listed until the
	 * next level-up.
	 */
	public void updateForLevelUp(int currentLevelBeforeThisFight) {
		
		// remove all "new" status and drop inactive buyables:
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); ++i) {
			Vector<Buyable> abilities = mLoadout.mArmoryBuyables[i];
			for (int a = 0; a < abilities.size(); ++a) {
				Buyable n = abilities.get(a);
				n.mNewInArmory = false;
				if (n.mInactive) {
					// Stepping the index back after a removal keeps the element that shifted into
					// slot a from being skipped.
					abilities.remove(a);
					--a;
				}
			}
		}

		// deactivate buyables that fell out of the available level range:
		for (int i = 0; i < Q.gm.mBuyableTypes.size(); ++i) {
			BuyableType bt = Q.gm.mBuyableTypes.get(i);
			Vector<Buyable> abilities = mLoadout.mArmoryBuyables[i];
			for (Buyable n : abilities) {
				if (bt.mBuyablesAvailableLevels == -1)
					continue;
				// An item falls out when its access level is below the window start; for example,
				// with N = 3 at level 10, access levels below 8 become inactive.
				if (n.mAccessLevel < currentLevelBeforeThisFight - (bt.mBuyablesAvailableLevels - 1))
					n.mInactive = true;
			}
		}
		
		// create all non-per-learned buyables for the new level.
		for (BuyableType bt : Q.gm.mBuyableTypes) {
			if (bt.mBattleAbilitiesAvailable > 0 || bt.mRandomAbilities)
				continue;
			
			int level = currentLevelBeforeThisFight;
			createBuyablesForLevel(bt, null, level, false, currentLevelBeforeThisFight);
		}
			
		// create more buyables, if any, for each buyable type repeatable levels level.
		for (BuyableType bt : Q.gm.mBuyableTypes) {
			if (bt.mBuyablesAvailableLevels == -1 || bt.mBattleAbilitiesAvailable > 0 || bt.mRandomAbilities)
				continue;
			
			// Walks from the current level down through the window and stops at the first level
			// where no hero class gained a buyable, on the basis that lower levels are already
			// full.
			for (int level = currentLevelBeforeThisFight; level >= currentLevelBeforeThisFight - (bt.mBuyablesAvailableLevels - 1); --level) {
				boolean newBuyablesCreated = fillInBuyablesForLevel(bt, null, level, currentLevelBeforeThisFight);
				if (!newBuyablesCreated)
					break;
			}
		}
		
		// Each hero's owned list uses the same index c as mHeroes; owned buyables are matched to
		// the armory by template and hero class.
		for (int c = 0; c < Q.hp.mHeroes.size(); ++c) {
			HeroInTown ht = Q.hp.mHeroes.get(c);
			for (int i = 0; i < mLoadout.mHeroOwnedBuyables[c].size(); ++i) {
				Buyable heroN = mLoadout.mHeroOwnedBuyables[c].get(i);
				BuyableType bt = heroN.getBuyableType();
				if (heroN.mGottenThroughCheat) // buyables gotten through cheats are kept.
					continue;
				
				// remove no-longer-available buyables.
				boolean foundInArmory = false;
				Vector<Buyable> allBuyables = mLoadout.mArmoryBuyables[bt.mIndex];
				for (Buyable n : allBuyables) {
					if (n.mBuyableTemplate == heroN.mBuyableTemplate && n.mHeroClass == heroN.mHeroClass) {
						foundInArmory = true;
						// The owned copy takes on the armory entry's inactive and new flags, so
						// heroes show the same status as the armory.
						heroN.mInactive = n.mInactive;
						heroN.mNewInArmory = n.mNewInArmory;
						break;
					}
				}
				
				// A buyable with no matching armory entry is removed, and the index steps back so
				// the next one is still checked.
				if (!foundInArmory) {
					mLoadout.mHeroOwnedBuyables[c].remove(i);
					--i;
				}
				
			}
			ht.updateAbilitiesAndPassives();
		}
	}

	/**
	 * Adds buyables for one level. Types with mBuyablesAvailableLevels of -1 get one fresh copy of
	 * each matching template, with no random pick. Other types get a random count of random
	 * templates, and for per-hero-class types with no class given, this recurses once per hero
	 * class. placeInArmoryAsIfOnLevel is the level used for unlock tests during the pick.
	 */
	public void createBuyablesForLevel(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, int level, boolean addIfRepeatable, int placeInArmoryAsIfOnLevel) {
		
		if (bt.mBuyablesAvailableLevels == -1) {
			for (int i = 0; i < bt.mBuyablesT.size(); ++i) {
				BuyableT buyableT = bt.mBuyablesT.get(i);

				if (!buyableT.unlockedAtLevel(level))
					continue;
				
				if (!addIfRepeatable && buyableT.getLevelUnlocked() != level)
					continue;

				Buyable n = buyableT.generateBuyable();
				n.mNewInArmory = true;
				mLoadout.mArmoryBuyables[bt.mIndex].add(n);
			}
			return;
		}
		
		if (bt.mBuyablesByHeroClass && specificHeroClass == null) {
			for (int i = 0; i < Q.gm.mHeroClasses.size(); ++i) {
				HeroClass hc = Q.gm.mHeroClasses.get(i);
				createBuyablesForLevel(bt, hc, level, addIfRepeatable, placeInArmoryAsIfOnLevel);
			}
			return;
		}
		
		float buyablesPerLevel = bt.getBuyablesPerLevel(level);
		
		// The fractional part of the per-level count is a chance of one extra; for example, 2.3
		// gives 2 buyables, plus a third 30 percent of the time.
		int buyablesCreated = (int)buyablesPerLevel;
		if (Math.random() < buyablesPerLevel - Math.floor(buyablesPerLevel))
			++buyablesCreated;
			
		for (int n = buyablesCreated; n > 0; --n) {
			boolean success = createRandomBuyable(bt, specificHeroClass, level, placeInArmoryAsIfOnLevel);
			// Stops at the first failed pick, which means no non-duplicate template is left, so
			// further tries would fail too.
			if (!success) {
				break;
			}
		}
		
		// Rebuilds the armory list through the shop sorter after every addition, so the list stays
		// in shop order.
		Vector<Buyable> sortedArmory = new Vector<Buyable>();
		for (Buyable i : mLoadout.mArmoryBuyables[bt.mIndex]) {
			Sorter.addSortedForShop(i, sortedArmory);
		}
			
		mLoadout.mArmoryBuyables[bt.mIndex] = sortedArmory;
	}
	
	// tops up the buyables of a level to the per-level count and re-sorts the armory.
	// for hero-class buyable types, returns whether any hero class got a new buyable.
	public boolean fillInBuyablesForLevel(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, int level, int placeInArmoryAsIfOnLevel) {
		boolean success = false;
		
		if (bt.mBuyablesByHeroClass && specificHeroClass == null) {
			for (int i = 0; i < Q.gm.mHeroClasses.size(); ++i) {
				HeroClass hc = Q.gm.mHeroClasses.get(i);
				boolean tempCreated = fillInBuyablesForLevel(bt, hc, level, placeInArmoryAsIfOnLevel);
				success = success || tempCreated;
			}
			return success;
		}
		
		boolean newBuyablesCreated = false;
		
		float buyablesPerLevel = bt.getBuyablesPerLevel(level);
		
		// Unlike createBuyablesForLevel, the fraction is dropped here, so 3.7 per level with 2
		// distinct names already at that access level creates exactly one more.
		int buyablesToCreate = (int)buyablesPerLevel;
		
		int countExisting = countDifferentBuyablesAtAccessLevel(bt, specificHeroClass, level);
		
		buyablesToCreate -= countExisting;
		
		for ( ; buyablesToCreate > 0; --buyablesToCreate) {
			success = createRandomBuyable(bt, specificHeroClass, level, placeInArmoryAsIfOnLevel);
			if (!success)
				break;
			newBuyablesCreated = true;
		}
			
		// The armory is re-sorted only when something was added, and the true return tells
		// updateForLevelUp to keep walking down to lower levels.
		if (newBuyablesCreated) {
			Vector<Buyable> sortedArmory = new Vector<Buyable>();
			for (Buyable i : mLoadout.mArmoryBuyables[bt.mIndex]) {
				Sorter.addSortedForShop(i, sortedArmory);
			}
				
			mLoadout.mArmoryBuyables[bt.mIndex] = sortedArmory;
			return true;
		}
		else {
			return false;
		}
	}

	
	
	// returns whether successful.
	public boolean createRandomBuyable(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, int level, int placeInArmoryAsIfOnLevel) {
		BuyableCat cat;
		int genericOrNot = -1;
		// Each pass narrows the pick in stages: first to a category or generic/hero-class slot
		// chosen by the running weights, preferring templates not yet used, and then, when that
		// slot offers no unused template, to any unused template in the type. The pass ends with a
		// template that is not already active in the armory.
		for ( ; ; ) { // retry until a template is picked that isn't already active in the armory.
			cat = null;
			boolean applyCat = false;
			boolean onlyIfUnused = false;
			
			genericOrNot = -1;
			if (bt.mBuyableCatEvenDist) {
				cat = getRandomBuyableCat(bt, specificHeroClass);
				// A category counts only if it still has a template with no active same-named
				// armory entry; otherwise applyCat stays false and the category filter is dropped.
				boolean hasNewUnusedTemplates = existNonDuplicateBuyables(bt, specificHeroClass, cat, -1, placeInArmoryAsIfOnLevel, true);
				if (hasNewUnusedTemplates) {
					applyCat = true;
					boolean anyUnusedCat = existUnusedBuyables(bt, specificHeroClass, cat, -1, placeInArmoryAsIfOnLevel, true);
					if (anyUnusedCat)
						onlyIfUnused = true;
				}
			}
			else if (bt.mGenericOrNotEvenDist) {
				genericOrNot = getRandomGenericOrNot(bt, specificHeroClass);
				boolean hasNewUnusedTemplates = existNonDuplicateBuyables(bt, specificHeroClass, null, genericOrNot, placeInArmoryAsIfOnLevel, true);
				if (hasNewUnusedTemplates) {
					boolean anyUnusedGenericOrNot = existUnusedBuyables(bt, specificHeroClass, null, genericOrNot, placeInArmoryAsIfOnLevel, true);
					if (anyUnusedGenericOrNot)
						onlyIfUnused = true;
				}
				else
					genericOrNot = -1;
			}
			
			if (!onlyIfUnused) {
				// When the chosen slot had no unused template but the type has some elsewhere, the
				// slot filters are dropped, so an unused template is preferred over keeping the
				// even spread.
				boolean anyUnused = existUnusedBuyables(bt, specificHeroClass, cat, -1, placeInArmoryAsIfOnLevel, false);
				if (anyUnused) {
					onlyIfUnused = true;
					applyCat = false;
					genericOrNot = -1;
				}
			}
			
			if (!applyCat && genericOrNot == -1) {
				// With no filter left, failure is reported only when the whole type has no
				// non-duplicate template; this ends the retry loop, which could not finish
				// otherwise.
				if (!existNonDuplicateBuyables(bt, specificHeroClass, null, -1, placeInArmoryAsIfOnLevel, false)) {
					return false;
				}
			}
			
			BuyableT newBuyableT = getRandomBuyableT(bt, specificHeroClass, cat, applyCat, genericOrNot, placeInArmoryAsIfOnLevel, onlyIfUnused, true);
			
			boolean isDuplicate = false;
			Vector<Buyable> allBuyables = mLoadout.mArmoryBuyables[bt.mIndex];
			for (Buyable oldN : allBuyables) {
				// A pick is a duplicate when an active entry for the same template exists for this
				// hero class, or for any class when the type forbids duplicates across classes;
				// the loop then picks again.
				if (!oldN.mInactive && (oldN.mHeroClass == specificHeroClass || bt.mNoDuplicatesBetweenHeroClasses) && oldN.mBuyableTemplate == newBuyableT) {
					isDuplicate = true;
					break;
				}
			}
			
			if (isDuplicate)
				continue;
			
			if (bt.mBalanceIsPerHeroArmor) {
				// With per-hero-armor balance, the pick comes from the first armor's list, and
				// every template sharing its visible name is created so that each armor gets its
				// version.
				Vector<BuyableT> allBuyableTemplates = getBuyablesTForAllArmors(newBuyableT);
				for (BuyableT newBuyableT2 : allBuyableTemplates)
					createBuyable(newBuyableT2, specificHeroClass, level);
			}
			else
				createBuyable(newBuyableT, specificHeroClass, level);
			
			// Charges the running weights once per pick, even when several armor versions were
			// created; the generic/hero-class slot is 0 when the template has no hero class, else
			// 1.
			if (bt.mBuyableCatEvenDist)
				updateCatWeightsForNewRandomBuyable(bt, cat, -1, specificHeroClass);
			else if (bt.mGenericOrNotEvenDist)
				updateCatWeightsForNewRandomBuyable(bt, null, newBuyableT.mHeroClass == null ? 0 : 1, specificHeroClass);
		
			break;
		}
		
		return true;
	}
	
	// doesn't update the cat weights - call updateCatWeightsForNewRandomBuyable afterwards, once.
	public void createBuyable(BuyableT buyableT, HeroClass specificHeroClass, int level) {
		
		// Creates the buyable at the access level given; the hero class is set only for
		// per-hero-class types.
		Buyable n = buyableT.generateBuyable();
		
		n.mAccessLevel = level;
		if (buyableT.mBuyableType.mBuyablesByHeroClass)
			n.mHeroClass = specificHeroClass;
		
		int bIndex = n.mBuyableTemplate.mBuyableType.mIndex;
		Vector<Buyable> allBuyables = Q.hp.mLoadout.mArmoryBuyables[bIndex];
		
		boolean inArmoryInactive = false;
		for (int i = 0; i < allBuyables.size(); ++i) {
			Buyable oldN = allBuyables.get(i);
			// An inactive armory entry for the same template and class is replaced rather than
			// kept alongside; the revived entry is not flagged as new, since the player already
			// saw it.
			if (oldN.mBuyableTemplate == n.mBuyableTemplate && oldN.mHeroClass == n.mHeroClass && oldN.mInactive) {
				allBuyables.remove(i);
				inArmoryInactive = true;
				break;
			}
		}
		
		if (!inArmoryInactive)
			n.mNewInArmory = true;
		
		mLoadout.mArmoryBuyables[bIndex].add(n);
		
	}

	/**
	 * Collects every template of the same type whose visible name equals this one's, which
	 * includes the template itself.
	 */
	public Vector<BuyableT> getBuyablesTForAllArmors(BuyableT buyableT) {
		String compareName = buyableT.mVisibleName;
		Vector<BuyableT> result = new Vector<BuyableT>();

		BuyableType bt = buyableT.mBuyableType;
		
		for (BuyableT aBuyableT : bt.mBuyablesT)
			if (aBuyableT.mVisibleName.equals(compareName))
				result.add(aBuyableT);
		
		return result;
	}

	// counts active armory buyables with distinct visible names at the given access level.
	public int countDifferentBuyablesAtAccessLevel(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, int level) {
		// Returns 0 for types with a level window of -1, so fillInBuyablesForLevel would create
		// the truncated per-level count again for them.
		if (bt.mBuyablesAvailableLevels == -1)
			return 0;
		Vector<String> visibleNamesList = new Vector<String>();
		Vector<Buyable> allBuyables = mLoadout.mArmoryBuyables[bt.mIndex];
		// Counts names rather than entries, so the several armor versions of one per-hero-armor
		// pick count once; with no hero class given, entries of every class are counted.
		for (Buyable n : allBuyables) {
			if (n.mInactive) // don't count buyables that had been inactivated.
				continue;
			if (specificHeroClass != null && n.mHeroClass != specificHeroClass)
				continue;
			if (n.mAccessLevel != level)
				continue;

			// find if already exists:
			boolean exists = false;
			for (String s : visibleNamesList) {
				if (s.equals(n.getVisibleName())) {
					exists = true;
					break;
				}
			}

			if (!exists)
				visibleNamesList.add(n.getVisibleName());
		}
		return visibleNamesList.size();
	}

	/**
	 * Rebuilds this type's used markers and category weights to fit its current balance in Q.gm,
	 * taking the type again by index. The type's used history and running category weights are
	 * lost, and the weights restart from the new base values.
	 */
	public void resetUsedAndBuyableCatEvenDist(BuyableType bt) { // for use when changing GameMod buyable balance.
		// previous mUsedBuyables array indexes don't match for any buyable type that changed balance, e.g. total BuyableT count per hero class.
		bt = Q.gm.mBuyableTypes.get(bt.mIndex); // re-get balance if changed
		
		{
			int buyableTypeIndex = bt.mIndex;

			int numHeroClasses = 1;
			if (bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
				numHeroClasses = Q.gm.mHeroClasses.size();
			Vector<BuyableT> buyablesT = bt.mBuyablesT;
			if (bt.mBalanceIsPerHeroArmor)
				buyablesT = bt.getFirstHeroArmorBuyablesT();
			mUsedBuyables[buyableTypeIndex] = new boolean[numHeroClasses][buyablesT.size()];
			mTempUsedBuyables[buyableTypeIndex] = new boolean[numHeroClasses][buyablesT.size()];
			

			// cat even dist weights
			numHeroClasses = 1;
			if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
				numHeroClasses = Q.gm.mHeroClasses.size();
			mBuyableCatBaseProb[buyableTypeIndex] = new double[numHeroClasses][];
			mBuyableCatShopCurWeights[buyableTypeIndex] = new double[numHeroClasses][];
			
			if (bt.mBuyableCatEvenDist || bt.mGenericOrNotEvenDist) {
				for (int hcIndex = 0; hcIndex < numHeroClasses; ++hcIndex) {
					HeroClass curHeroClass = null;
					if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
						curHeroClass = Q.gm.mHeroClasses.get(hcIndex);
					// Slot count matches initHeroParty: categories plus one for no category, or 2
					// for the generic-or-not split.
					int numSlots = bt.mBuyableCatEvenDist ? bt.mBuyableCats.size() + 1 : 2;
					mBuyableCatBaseProb[buyableTypeIndex][hcIndex] = new double[numSlots];
					mBuyableCatShopCurWeights[buyableTypeIndex][hcIndex] = new double[numSlots];
				
					for (int c = 0; c < numSlots; ++c) {
						double commonInCat = 0.0;
						if (!bt.mBuyableCatEvenDist)
							commonInCat = bt.commonInGenericOrNot(c, curHeroClass);
						else if (c < bt.mBuyableCats.size()) {
							BuyableCat bc = bt.mBuyableCats.get(c);
							commonInCat = bt.commonInCat(bc, curHeroClass);
						}
						else
							commonInCat = bt.commonInCat(null, curHeroClass);
						
						mBuyableCatBaseProb[buyableTypeIndex][hcIndex][c] = commonInCat;
					}
				
					// normalize
					Main.reduceWeightTotalToOne(mBuyableCatBaseProb[buyableTypeIndex][hcIndex]);
				
					// cur cat shop weights
					System.arraycopy(mBuyableCatBaseProb[buyableTypeIndex][hcIndex], 0, mBuyableCatShopCurWeights[buyableTypeIndex][hcIndex], 0, mBuyableCatBaseProb[buyableTypeIndex][hcIndex].length);
				}
			}
			
		}
	}

	/**
	 * For each hero-class row of the type, clears all used markers once every one is set, so picks
	 * can repeat only after each template has been used; an empty row counts as all used, and
	 * there is nothing in it to clear.
	 */
	public void resetUsedBuyablesIfUsedAll(BuyableType bt) {
		// if all buyables are used, reset the used markers.
		bt = Q.gm.mBuyableTypes.get(bt.mIndex); // re-get balance if changed.
		int buyableTypeIndex = bt.mIndex;
		
		int numHeroClasses = 1;
		if (bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
			numHeroClasses = Q.gm.mHeroClasses.size();
		
		for (int hc = 0; hc < numHeroClasses; ++hc) {
			boolean usedAll = true;
			boolean[] usedBuyables = mUsedBuyables[buyableTypeIndex][hc];
			for (int i = 0; i < usedBuyables.length; ++i) {
				if (!usedBuyables[i]) {
					usedAll = false;
					break;
				}
			}
			if (usedAll) {
				for (int i = 0; i < usedBuyables.length; ++i) {
					usedBuyables[i] = false;
				}
			}
		}
	}

	public void createNextQuest() {
		// Every mQuestsPerBossBattle-th level after the start gets a boss quest; for example, with
		// starting level 1 and 5 quests per boss, mLevel 5 gives (6 − 1) % 5 = 0, so the quest is
		// a boss battle.
		boolean bossBattle = ((Q.hp.mLevel + 1) - Q.gm.getStartingLevel()) % Q.gm.mQuestsPerBossBattle == 0;
		
		MonsterType boss = null;
		MonsterCat cat = null;
		if (bossBattle) {
			boss = getRandomBossMonsterType(Q.hp.mLevel, true);
		}
		else {
			cat = getRandomMonsterCat(Q.hp.mLevel, true);
		}
			
		// The new quest is appended and its mIndex set to its list position, which is the slot
		// questCompletedUpdateScore uses in mScoreHistory.
		mCurrentQuest = Quest.createQuest(boss, bossBattle, cat);
		mQuestList.add(mCurrentQuest);
		mCurrentQuest.mIndex = mQuestList.size() - 1;
	}
	
	/**
	 * True only on the level where the party first reaches the end level; for example, with end
	 * level 20, level 20 returns true (19 < 20) and level 21 returns false. It is always false
	 * when rewards are off.
	 */
	public boolean gameJustBeaten() {
		if (!Q.gs.mGainRewards)
			return false;
		
		if (Q.hp.mLevel >= Q.gm.getEndGameLevel() && Q.hp.mLevel - 1 < Q.gm.getEndGameLevel())
			return true;

		return false;
	}

	
	/**
	 * Picks a boss monster type unlocked at the level, restricting the pick to unused types while
	 * any boss-capable one remains unused. In even-distribution mode it takes the biggest running
	 * weight; otherwise it makes a weighted random pick on boss commonness.
	 */
	public MonsterType getRandomBossMonsterType(int level, boolean setUsed) {
		boolean onlyIfUnused = false;
		if (setUsed) {
			boolean unusedAny = existUnusedBossMonsterTypes(level);
			if (unusedAny)
				onlyIfUnused = true;
		}
		
		Vector<MonsterType> types = Q.gm.mMonsterTypes;
		
		// even prob mode:
		if (Q.gm.mBossBattleEvenDist) {
			
			// Masks a copy, so the running weights are updated over all types even when some were
			// excluded from this pick.
			double[] weights = new double[mBossBattleCurWeights.length];
			System.arraycopy(mBossBattleCurWeights, 0, weights, 0, mBossBattleCurWeights.length);
			
			for (int i = 0; i < types.size(); ++i) {
				MonsterType t = types.get(i);
				
				if (!t.unlockedAtLevel(level))
					weights[i] = 0.0;
				
				if (onlyIfUnused && mUsedBossMonsterTypes[i])
					weights[i] = 0.0;
			}
			
			int index = Main.pickBiggest(weights);
			
			for (int i = 0; i < mBossBattleCurWeights.length; ++i) {
				mBossBattleCurWeights[i] += mBossBattleBaseProb[i];
			}
			// Adding the base values and taking one unit from the winner keeps the running total
			// unchanged when the base totals one; for example, base 0.5, 0.5 and running 0.5, 0.5
			// become 0, 1 after picking type 0, so type 1 wins next.
			mBossBattleCurWeights[index] -= 1;
			
			if (setUsed)
				mUsedBossMonsterTypes[index] = true;
			
			return types.get(index);
		}
		// random prob mode:
		else {
			double[] weights = getBossMonsterTypeWeights(level);
			
			if (onlyIfUnused) {
				for (int i = 0; i < Q.gm.mMonsterTypes.size(); ++i) {
					if (mUsedBossMonsterTypes[i])
						weights[i] = 0.0;
				}
			}
			
			int index = Main.randomWeighted(weights);
			
			if (setUsed)
				mUsedBossMonsterTypes[index] = true;
			
			return types.get(index);
		}
		
	}
	
	// with setUsed, prefers monster cats that haven't been used yet.
	public MonsterCat getRandomMonsterCat(int level, boolean setUsed) {
		boolean onlyIfUnused = false;
		if (setUsed) {
			boolean unusedAny = existUnusedMonsterCats(level);
			if (unusedAny)
				onlyIfUnused = true;
		}
		
		double[] weights = getMonsterCatWeights(level);
		
		if (onlyIfUnused) {
			for (int i = 0; i < Q.gm.mMonsterCatList.size(); ++i) {
				if (mUsedMonsterCats[i])
					weights[i] = 0.0;
			}
		}
		
		int index = Main.randomWeighted(weights);
		
		if (setUsed)
			mUsedMonsterCats[index] = true;
		
		return Q.gm.mMonsterCatList.get(index);
	}
	
	/**
	 * Returns the category with the largest running weight for the type and hero-class row; the
	 * final no-category slot, or a negative index, yields null. A non-null class is used as the
	 * row index, so the caller must pass null when there is only one row.
	 */
	public BuyableCat getRandomBuyableCat(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */) {
		
		if (!bt.mBuyableCatEvenDist)
			return null;
		
		int heroClassIndex = 0;
		if (specificHeroClass != null)
			heroClassIndex = specificHeroClass.mIndex;
		
		int buyableTypeIndex = bt.mIndex;
			
		double[] weights = mBuyableCatShopCurWeights[buyableTypeIndex][heroClassIndex];
		
		int index = Main.pickBiggest(weights);
		if (index < 0)
			return null;

		BuyableCat cat = null;
		if (index >= 0 && index < bt.mBuyableCats.size())
			cat = bt.mBuyableCats.get(index);

		return cat;
	}
	
	/**
	 * Returns the generic (0) or hero-class (1) slot with the larger running weight, or -1 for
	 * types without that distribution.
	 */
	public int getRandomGenericOrNot(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */) {
		
		if (!bt.mGenericOrNotEvenDist)
			return -1;
		
		int heroClassIndex = 0;
		if (specificHeroClass != null)
			heroClassIndex = specificHeroClass.mIndex;
		
		int buyableTypeIndex = bt.mIndex;
			
		double[] weights = mBuyableCatShopCurWeights[buyableTypeIndex][heroClassIndex];
		
		int index = Main.pickBiggest(weights);
		return index;
	}
	
	// genericOrNot:
	// -1 for "generic or not"
	// 0 for generic BuyableT
	// 1 for HeroClass BuyableT
	
	public BuyableT getRandomBuyableT(BuyableType bt, HeroClass specificHeroClass, BuyableCat cat, boolean applyCat, int genericOrNot /* -1 unassigned, 0 for generic only, 1 for nonGeneric only */, int level, boolean onlyIfUnused, boolean setUsed) {
		Vector<BuyableT> buyablesT = bt.mBuyablesT;
		if (bt.mBalanceIsPerHeroArmor)
			buyablesT = bt.getFirstHeroArmorBuyablesT();
		
		// The caller's request for unused templates only is checked again against the filter
		// actually applied, so the pick falls back to used templates rather than finding none.
		if (onlyIfUnused) {
			if (applyCat) {
				onlyIfUnused = existUnusedBuyables(bt, specificHeroClass, cat, -1, level, true);
			}
			else if (genericOrNot != -1) {
				onlyIfUnused = existUnusedBuyables(bt, specificHeroClass, null, genericOrNot, level, false);
			}
			else {
				onlyIfUnused = existUnusedBuyables(bt, specificHeroClass, null, -1, level, false);
			}
		}
		
		int heroClassIndex = 0;
		// The row index matches how mUsedBuyables was sized; when usage is tracked per hero class,
		// specificHeroClass must be non-null here.
		if (bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
			heroClassIndex = specificHeroClass.mIndex;
		
		double[] weights = new double[buyablesT.size()];
		for (int i = 0; i < buyablesT.size(); ++i) {
			BuyableT buyableT = buyablesT.get(i);
			
			if (applyCat && buyableT.mBuyableCat != cat)
				continue;
			
			if (genericOrNot == 0 && buyableT.mHeroClass != null)
				continue;
			
			if (genericOrNot == 1 && buyableT.mHeroClass == null)
				continue;
			
			if (bt.mBuyablesByHeroClass) {
				// Templates with no hero class are open to every class, while class-bound
				// templates are offered only to their own class.
				if (specificHeroClass != buyableT.mHeroClass && buyableT.mHeroClass != null)
					continue;
			}
			
			if (!buyableT.unlockedAtLevel(level))
				continue;
				
			if (onlyIfUnused) {
				boolean isUsed = mUsedBuyables[bt.mIndex][heroClassIndex][i];
				boolean isUsedInBattleParty = mTempUsedBuyables[bt.mIndex][heroClassIndex][i];
				if (isUsed || isUsedInBattleParty)
					continue;
			}
			
			weights[i] = buyableT.mCommonness;
		}
		
		// Filtered-out templates keep weight 0; a negative index, meaning nothing was pickable,
		// returns null.
		int index = Main.randomWeighted(weights);
		if (index < 0) {
			int m = 15;
			return null;
		}
		
		if (setUsed) {
			mUsedBuyables[bt.mIndex][heroClassIndex][index] = true;
			if (bt.mResetUsedBuyablesAfterUsedAll)
				Q.hp.resetUsedBuyablesIfUsedAll(bt);
		}
		
		return buyablesT.get(index);
	}
	
	/**
	 * Gives every slot its base share and takes one unit from the slot just used: a null or
	 * unknown category charges the final no-category slot, while for generic-or-not types the slot
	 * is the 0 or 1 passed in.
	 */
	public void updateCatWeightsForNewRandomBuyable(BuyableType bt, BuyableCat currentAbilityCatShopWeightsCat, int currentAbilityCatShopWeightsGenericOrNot, HeroClass specificHeroClass /* pass in null for all hero classes */) {

		int buyableTypeIndex = bt.mIndex;
		
		int heroClassIndex = 0;
		if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
			heroClassIndex = specificHeroClass.mIndex;
		
		int catIndex;
		if (bt.mBuyableCatEvenDist) {
			catIndex = bt.mBuyableCats.size();
			
			if (currentAbilityCatShopWeightsCat != null) {
				catIndex = BuyableCat.catListContainsCat(bt.mBuyableCats, currentAbilityCatShopWeightsCat);
				if (catIndex == -1)
					catIndex = bt.mBuyableCats.size();
			}
		
		}
		else
			catIndex = currentAbilityCatShopWeightsGenericOrNot;

		double[] catWeights = mBuyableCatShopCurWeights[buyableTypeIndex][heroClassIndex];
		
		for (int i = 0; i < catWeights.length; ++i) {
			catWeights[i] += mBuyableCatBaseProb[buyableTypeIndex][heroClassIndex][i];
		}
		catWeights[catIndex] -= 1; // the picked cat pays one unit, so the weights keep their total.
	}

	/**
	 * Undoes updateCatWeightsForNewRandomBuyable for the ability's buyable by taking the base
	 * shares back and returning the unit, so a recycled buyable does not count toward the spread;
	 * abilities with no buyable are ignored.
	 */
	public void reverseUpdateCatWeightsForRecycledRandomBuyable(Ability a) {
		if (a.mInsideBuyable == null)
			return;
		
		Buyable n = a.mInsideBuyable;
		BuyableType bt = n.mBuyableTemplate.mBuyableType;
		BuyableCat cat = n.mBuyableTemplate.mBuyableCat;
		int genericOrNot = 0;
		if (n.mBuyableTemplate.mHeroClass != null)
			genericOrNot = 1;
		HeroClass hc = n.mHeroClass;
		
		int buyableTypeIndex = bt.mIndex;
		
		int heroClassIndex = 0;
		// The hero-class row comes from the buyable's class, so per-class weight rows need that
		// class to be set.
		if (bt.mBuyablesByHeroClass && bt.mBuyableCatEvenDistByHeroClass)
			heroClassIndex = hc.mIndex;
		
		int catIndex;
		if (bt.mBuyableCatEvenDist) {
			catIndex = bt.mBuyableCats.size();
			
			if (cat != null) {
				catIndex = BuyableCat.catListContainsCat(bt.mBuyableCats, cat);
				if (catIndex == -1)
					catIndex = bt.mBuyableCats.size();
			}
		
		}
		else
			catIndex = genericOrNot;
		
		double[] catWeights = mBuyableCatShopCurWeights[buyableTypeIndex][heroClassIndex];
		
		for (int i = 0; i < catWeights.length; ++i) {
			catWeights[i] -= mBuyableCatBaseProb[buyableTypeIndex][heroClassIndex][i];
		}
		catWeights[catIndex] += 1; // ability should be added.
	}
	
	/**
	 * True when at least one template passing the filters has no active armory entry with the same
	 * visible name; names are compared rather than templates, so a per-hero-armor template counts
	 * as present when any armor version of it is in the armory.
	 */
	public boolean existNonDuplicateBuyables(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, BuyableCat cat, int genericOrNot, int levelForUnlockTest, boolean useCat) {
		Vector<BuyableT> buyablesT = bt.mBuyablesT;
		if (bt.mBalanceIsPerHeroArmor)
			buyablesT = bt.getFirstHeroArmorBuyablesT();

		for (BuyableT buyableT : buyablesT) {
			if (useCat) {
				if (buyableT.mBuyableCat != cat)
					continue;
			}
			if (genericOrNot == 0 && buyableT.mHeroClass != null)
				continue;

			if (genericOrNot == 1 && buyableT.mHeroClass == null)
				continue;

			if (!buyableT.unlockedAtLevel(levelForUnlockTest))
				continue;
			
			if (!bt.mBuyablesByHeroClass || specificHeroClass == buyableT.mHeroClass || buyableT.mHeroClass == null) {
				boolean foundDuplicate = false;
				Vector<Buyable> allBuyables = mLoadout.mArmoryBuyables[bt.mIndex];
				for (Buyable oldN : allBuyables) {
					
					if (oldN.mInactive)
						continue;
					
					// Entries of other hero classes are ignored unless the type forbids duplicates
					// across classes.
					if (bt.mBuyablesByHeroClass && specificHeroClass != oldN.mHeroClass && !bt.mNoDuplicatesBetweenHeroClasses)
						continue;
					
					
					if (oldN.mBuyableTemplate.mVisibleName.equals(buyableT.mVisibleName)) {
						foundDuplicate = true;
						break;
					}
				}

				if (!foundDuplicate) {
					return true;
				}
			}

		}
		return false;
	}
	
	/**
	 * True when a template passing the filters is marked neither used nor in use in the running
	 * battle; the hero-class row is chosen as in getRandomBuyableT.
	 */
	public boolean existUnusedBuyables(BuyableType bt, HeroClass specificHeroClass /* pass in null for all hero classes */, BuyableCat cat, int genericOrNot, int level, boolean applyCat) {
		Vector<BuyableT> buyablesT = bt.mBuyablesT;
		if (bt.mBalanceIsPerHeroArmor)
			buyablesT = bt.getFirstHeroArmorBuyablesT();
		
		int heroClassIndex = 0;
		if (bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
			heroClassIndex = specificHeroClass.mIndex;
		
		for (int i = 0; i < buyablesT.size(); ++i) {
			BuyableT buyableT = buyablesT.get(i);
			
			if (applyCat && buyableT.mBuyableCat != cat)
				continue;
			
			if (genericOrNot == 0 && buyableT.mHeroClass != null)
				continue;

			if (genericOrNot == 1 && buyableT.mHeroClass == null)
				continue;

			if (bt.mBuyablesByHeroClass) {
				if (specificHeroClass != buyableT.mHeroClass && buyableT.mHeroClass != null)
					continue;
			}
			
			if (!buyableT.unlockedAtLevel(level))
				continue;
				
			boolean isUsed = mUsedBuyables[bt.mIndex][heroClassIndex][i];
			boolean isUsedInBattleParty = mTempUsedBuyables[bt.mIndex][heroClassIndex][i];
			if (!isUsed && !isUsedInBattleParty) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * During a battle, marks the ability's template as in use in the current battle, mapping
	 * per-hero-armor templates to their first-armor position by visible name so the index matches
	 * the used arrays.
	 */
	public void updateTempUsedBuyablesForAbility(Ability a) {
		if (Q.mBattle == null)
			return;
		
		Buyable n = a.mInsideBuyable;
		if (n == null)
			return;
		
		BuyableT thisBuyableT = n.mBuyableTemplate;
		BuyableType bt = thisBuyableT.mBuyableType;
		int buyableTypeIndex = bt.mIndex;

		int heroClassIndex = 0;
		if (thisBuyableT.mHeroClass != null && bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
			heroClassIndex = thisBuyableT.mHeroClass.mIndex;
		
		int buyableTIndex = thisBuyableT.mIndex;
		
		if (bt.mBalanceIsPerHeroArmor) {
			BuyableT buyableT =  GameMod.findBuyableInListByVisibleName(bt.getFirstHeroArmorBuyablesT(), thisBuyableT.mVisibleName);
			if (buyableT != null)
				buyableTIndex = buyableT.mIndex;
		}
		
		mTempUsedBuyables[buyableTypeIndex][heroClassIndex][buyableTIndex] = true;
	}
	
	// make sure to update this whenever any part of the no dup system is messed with.
	public void updateTempUsedBuyables(BuyableType bt) {
		
		int buyableTypeIndex = bt.mIndex;
	
		for (int j = 0; j < mTempUsedBuyables[buyableTypeIndex].length; ++j) {
			for (int k = 0; k < mTempUsedBuyables[buyableTypeIndex][j].length; ++k) {
				mTempUsedBuyables[buyableTypeIndex][j][k] = false;
			}
		}
		
		if (Q.mBattle == null)
			return;
		
		if (bt.mBattleAbilitiesAvailable > 0) {
			if (Q.mBattle.mBattleAbilities == null)
				return;
			
			for (Ability a : Q.mBattle.mBattleAbilities) {
				Buyable n = a.mInsideBuyable;
				if (n == null)
					continue;
				
				BuyableT thisBuyableT = n.mBuyableTemplate;
				if (thisBuyableT.mBuyableType.mIndex != bt.mIndex)
					continue;
				
				int heroClassIndex = 0;
				int buyableTIndex = thisBuyableT.mIndex;
				mTempUsedBuyables[buyableTypeIndex][heroClassIndex][buyableTIndex] = true;
			}
		}
		else if (bt.mRandomAbilities) {
			for (Unit u : Q.mBattle.mHeroUnits) {
				for (Ability a : u.mRandomAbilities) {
					Buyable n = a.mInsideBuyable;
					if (n == null)
						continue;
					
					BuyableT thisBuyableT = n.mBuyableTemplate;
					if (thisBuyableT.mBuyableType.mIndex != bt.mIndex)
						continue;
					
					int heroClassIndex = 0;
					if (thisBuyableT.mHeroClass != null && bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
						heroClassIndex = thisBuyableT.mHeroClass.mIndex;
					
					int buyableTIndex = thisBuyableT.mIndex;
					
					if (bt.mBalanceIsPerHeroArmor) {
						BuyableT buyableT =  GameMod.findBuyableInListByVisibleName(bt.getFirstHeroArmorBuyablesT(), thisBuyableT.mVisibleName);
						if (buyableT != null)
							buyableTIndex = buyableT.mIndex;
					}
					
					mTempUsedBuyables[buyableTypeIndex][heroClassIndex][buyableTIndex] = true;
				}
			}
		}
	}

	/**
	 * Same index mapping as updateTempUsedBuyablesForAbility, but sets the lasting used marker and
	 * may reset the row once every template has been used.
	 */
	public void setUsedForAbility(Ability a) {
		if (Q.mBattle == null)
			return;
		
		Buyable n = a.mInsideBuyable;
		if (n == null)
			return;
		
		BuyableT thisBuyableT = n.mBuyableTemplate;
		BuyableType bt = thisBuyableT.mBuyableType;
		int buyableTypeIndex = bt.mIndex;
		
		int heroClassIndex = 0;
		if (thisBuyableT.mHeroClass != null && bt.mBuyablesByHeroClass && bt.mUsedBuyablesByHeroClass)
			heroClassIndex = thisBuyableT.mHeroClass.mIndex;
		
		int buyableTIndex = thisBuyableT.mIndex;
		
		if (bt.mBalanceIsPerHeroArmor) {
			BuyableT buyableT =  GameMod.findBuyableInListByVisibleName(bt.getFirstHeroArmorBuyablesT(), thisBuyableT.mVisibleName);
			if (buyableT != null)
				buyableTIndex = buyableT.mIndex;
		}
		
		mUsedBuyables[buyableTypeIndex][heroClassIndex][buyableTIndex] = true;
		if (bt.mResetUsedBuyablesAfterUsedAll)
			Q.hp.resetUsedBuyablesIfUsedAll(bt);
	}

	/**
	 * Types with boss commonness at or below zero are skipped, so a type that cannot be picked
	 * never keeps the unused-only filter on.
	 */
	public boolean existUnusedBossMonsterTypes(int levelForUnlockedTest) {
		for (int i = 0; i < Q.gm.mMonsterTypes.size(); ++i) {
			MonsterType t = Q.gm.mMonsterTypes.get(i);
			
			if (t.mBossCommonness <= 0.0)
				continue;
			
			if (!t.unlockedAtLevel(levelForUnlockedTest))
				continue;
			
			if (!mUsedBossMonsterTypes[i])
				return true;
		}
		return false;
	}
	
	/**
	 * A category counts only if it has at least one type with positive commonness unlocked at the
	 * level, because the weighted pick would give other categories zero weight.
	 */
	public boolean existUnusedMonsterCats(int levelForUnlockedTest) {
		for (int i = 0; i < Q.gm.mMonsterCatList.size(); ++i) {
			MonsterCat cat = Q.gm.mMonsterCatList.get(i);
			
			boolean usableMonsterTypeInCat = false;
			for (MonsterType t : cat.mChildMonsterTypes) {
				if (t.mCommonness <= 0.0)
					continue;
				
				if (!t.unlockedAtLevel(levelForUnlockedTest))
					continue;
				
				usableMonsterTypeInCat = true;
				break;
			}
			
			if (!usableMonsterTypeInCat)
				continue;
			
			if (!mUsedMonsterCats[i])
				return true;
		}
		return false;
	}

	/**
	 * Sums each type's unlocked commonness into its category's slot and normalizes; for example,
	 * types weighted 2 and 1 in category A and 1 in category B give A 0.75 and B 0.25.
	 */
	public static double[] getMonsterCatWeights(int levelForUnlockedTest) {
		Vector<MonsterCat> catList = Q.gm.mMonsterCatList;
		
		double[] monWeights = getMonsterTypeWeights(null, false, levelForUnlockedTest);
		
		double[] questWeights = new double[catList.size()];
		for (int i = 0; i < monWeights.length; ++i) {
			MonsterType t = Q.gm.mMonsterTypes.get(i);
			double w = monWeights[i];
			
			MonsterCat cat = t.mMonsterCat;
			int catIndex = catList.indexOf(cat);
			questWeights[catIndex] += w;
		}
		Main.reduceWeightTotalToOne(questWeights);
		return questWeights;
	}
	
	public static double[] getBossMonsterTypeWeights(int levelForUnlockedTest) {
		double[] monWeights = new double[Q.gm.mMonsterTypes.size()];
		for (int i = 0; i < Q.gm.mMonsterTypes.size(); ++i) {
			MonsterType t = Q.gm.mMonsterTypes.get(i);
			if (!t.unlockedAtLevel(levelForUnlockedTest))
				continue;
			monWeights[i] = t.mBossCommonness;
		}
		return monWeights;
	}

	/**
	 * Starts from each type's commonness, zeros types locked at the level or outside filterCat,
	 * and can divide by the type's adjusted value so costly types are picked less.
	 */
	public static double[] getMonsterTypeWeights(MonsterCat filterCat /* may be null to ignore */, boolean divideByValue, int levelForUnlockedTest) {

		Vector<MonsterType> types = Q.gm.mMonsterTypes;
		
		double[] weights = new double[types.size()];
		for (int i = 0; i < types.size(); ++i) {
			MonsterType t = types.get(i);
			
			weights[i] = t.mCommonness;
			
			if (!t.unlockedAtLevel(levelForUnlockedTest))
				weights[i] = 0;
			
			if (divideByValue)
				weights[i] /= t.mAdjustedValue;
			
			if (filterCat != null) {
				if (!filterCat.includesType(t))
					weights[i] = 0;
			}
			
		}
		return weights;
	}
	
	/**
	 * Remaps every buyable the party holds to the current mod data. The shared table makes an old
	 * buyable reached from the loadout, heroes and quests map to the same new object, and it is
	 * sized to the armory total and dropped afterwards.
	 */
	public void syncWithGameMod() {
		
		int initCapacity = 0;
		
		for (Vector<Buyable> a : mLoadout.mArmoryBuyables) {
			initCapacity += a.size();
		}
		
		mSyncHashtable = new Hashtable<Buyable, Buyable>(initCapacity);
		
		if (mLoadout != null)
			mLoadout.syncWithGameMod();
		
		for (HeroInTown ht : mHeroes) {
			ht.syncWithGameMod();
		}
		
		if (mCurrentQuest != null)
			mCurrentQuest.syncWithGameMod();
		for (Quest q : mQuestList)
			q.syncWithGameMod();
		if (mLastQuest != null)
			mLastQuest.syncWithGameMod();
		
		mSyncHashtable = null;
	}
	
	/**
	 * Returns the input list itself when no entry changed; otherwise it returns a new list in
	 * which entries removed from the mod are dropped.
	 */
	public Vector<Buyable> syncBuyableListWithGameMod(Vector<Buyable> a) {
		if (a == null)
			return null;
		
		Vector<Buyable> b = new Vector<Buyable>();
		boolean different = false;
		for (Buyable n : a) {
			Buyable newN = syncBuyableWithGameMod(n);
			if (newN != n)
				different = true;
			if (newN != null)
				b.add(newN);
		}
		if (different)
			return b;
		return a;
	}
	
	public Buyable syncBuyableWithGameMod(Buyable oldN) {
		if (oldN == null)
			return null;
		
		// Templates are found by type name and unique name, so a changed template object is
		// matched to its replacement and a missing one returns null.
		BuyableT newBuyableT = Q.gm.findBuyableTByUniqueName(oldN.getBuyableType().mName, oldN.getUniqueName());
		if (newBuyableT == null)
			return null; // buyable has been removed in the GameMod.
		if (newBuyableT == oldN.mBuyableTemplate)
			return oldN;
		
		// search for this key:
		Buyable newN = mSyncHashtable.get(oldN);
		if (newN != null)
			return newN;
		
		// create the new version and remember it for later lookups of the same old buyable.
		newN = newBuyableT.generateBuyable();
		newN.mAccessLevel = oldN.mAccessLevel;
		newN.mHeroClass = oldN.mHeroClass == null ? null : Q.gm.findHeroClassByName(oldN.mHeroClass.mName);
		newN.mInactive = oldN.mInactive;
		newN.mGottenThroughCheat = oldN.mGottenThroughCheat;
		newN.mNewInArmory = oldN.mNewInArmory;
		newN.mInsideHero = oldN.mInsideHero;
		mSyncHashtable.put(oldN, newN);
		
		return newN;
	}
	
	/**
	 * Maps each class to the current mod's class of the same name, keeping null entries, so
	 * positions stay aligned with other per-hero lists.
	 */
	public Vector<HeroClass> syncHeroClassListWithGameMod(Vector<HeroClass> a) {
		if (a == null)
			return null;
		
		Vector<HeroClass> b = new Vector<HeroClass>();
		for (HeroClass hc : a) {
			if (hc != null)
				b.add(Q.gm.findHeroClassByName(hc.mName));
			else
				b.add(null);
		}
		return b;
	}
	
	/**
	 * Reads the flag from the global party, and is false when there is no party.
	 */
	public static boolean getUnlockAll() {
		if (Q.hp == null)
			return false;
		return Q.hp.mUnlockAll;
	}

	/**
	 * Reads fields in exactly the order serializeWrite writes them, so any added field must go at
	 * the same place in both methods or later fields read as wrong data.
	 */
	public void serializeRead(DataInput b, MySerializer s) throws IOException {
		mHeroPartyName = s.readString(b);
		mLevel = b.readInt();
		mPartyID = b.readInt();
		mHeroes = s.readObjectList(b, new HeroInTown());
		mScore = b.readInt();
		mTotalPartyValue = b.readDouble();
		mQuestInProgress = s.readBoolean(b);
		mBattlesUntilNewHero = b.readInt();
		mScoreHistory = s.readFloatList(b);
		mUnlockAll = s.readBoolean(b);
		mIsNewGameInTown = s.readBoolean(b);
		mIsNewCharacterInTown = s.readBoolean(b);
		mCurrentDifficultyPercent = b.readInt();
		mShowDiedWithTooMuchResource = s.readBoolean(b);
		mShowRangeMessage = s.readBoolean(b);
		mShowStatusBarMessage = s.readBoolean(b);
		mShowArmoryChangesMessage = s.readBoolean(b);
		mThisBattleNoLog = s.readBoolean(b);
		
		// The armory lists come first as a presence flag, a count and one list per buyable type,
		// before the loadout pointer that follows them.
		boolean notNull = s.readBoolean(b);
		if (notNull) {
			int size = b.readInt();
			mLoadout.mArmoryBuyables = new Vector[size];
			for (int i = 0; i < size; ++i) {
				mLoadout.mArmoryBuyables[i] = s.readObjectList(b, new Buyable());
			}
		}
		else
			mLoadout.mArmoryBuyables = null;
		
		mLoadout = (Loadout)s.readObjectPointer(b);
		mCurrentQuest = (Quest)s.readObjectPointer(b);
		mQuestList = s.readObjectList(b, new Quest());
		mUsedBossMonsterTypes = s.readBooleanArray(b);
		mUsedMonsterCats = s.readBooleanArray(b);
		mUsedBuyables = s.read3DBooleanArray(b);
		mTempUsedBuyables = s.read3DBooleanArray(b);
		mLastQuest = (Quest)s.readObjectPointer(b);
		mAutoQuestLevelHistory = s.readIntegerList(b);
		mAutoQuestWinHistory = s.readBooleanList(b);
		mBuyableCatBaseProb = s.read3DDoubleArray(b);
		mBuyableCatShopCurWeights = s.read3DDoubleArray(b);
		mBossBattleBaseProb = s.readDoubleArray(b);
		mBossBattleCurWeights = s.readDoubleArray(b);
		mNextQuestID = b.readInt();
	}

	/**
	 * Writes each field in the order serializeRead expects; booleans, strings, lists and object
	 * references go through the serializer, and plain ints and doubles through the stream.
	 */
	public void serializeWrite(DataOutput b, MySerializer s) throws IOException {
		s.writeString(b, mHeroPartyName);
		b.writeInt(mLevel);
		b.writeInt(mPartyID);
		s.writeObjectList(b, mHeroes);
		b.writeInt(mScore);
		b.writeDouble(mTotalPartyValue);
		s.writeBoolean(b, mQuestInProgress);
		b.writeInt(mBattlesUntilNewHero);
		s.writeFloatList(b, mScoreHistory);
		s.writeBoolean(b, mUnlockAll);
		s.writeBoolean(b, mIsNewGameInTown);
		s.writeBoolean(b, mIsNewCharacterInTown);
		b.writeInt(mCurrentDifficultyPercent);
		s.writeBoolean(b, mShowDiedWithTooMuchResource);
		s.writeBoolean(b, mShowRangeMessage);
		s.writeBoolean(b, mShowStatusBarMessage);
		s.writeBoolean(b, mShowArmoryChangesMessage);
		s.writeBoolean(b, mThisBattleNoLog);
		
		s.writeBoolean(b, mLoadout.mArmoryBuyables != null);
		if (mLoadout.mArmoryBuyables != null) {
			b.writeInt(mLoadout.mArmoryBuyables.length);
			for (Vector<Buyable> n : mLoadout.mArmoryBuyables) {
				s.writeObjectList(b, n);
			}
		}

		s.writeObjectPointer(b, mLoadout);
		s.writeObjectPointer(b, mCurrentQuest);
		s.writeObjectList(b, mQuestList);
		s.writeBooleanArray(b, mUsedBossMonsterTypes);
		s.writeBooleanArray(b, mUsedMonsterCats);
		s.write3DBooleanArray(b, mUsedBuyables);
		s.write3DBooleanArray(b, mTempUsedBuyables);
		s.writeObjectPointer(b, mLastQuest);
		s.writeIntegerList(b, mAutoQuestLevelHistory);
		s.writeBooleanList(b, mAutoQuestWinHistory);
		s.write3DDoubleArray(b, mBuyableCatBaseProb);
		s.write3DDoubleArray(b, mBuyableCatShopCurWeights);
		s.writeDoubleArray(b, mBossBattleBaseProb);
		s.writeDoubleArray(b, mBossBattleCurWeights);
		b.writeInt(mNextQuestID);
	}

}
