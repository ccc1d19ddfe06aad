/*
 * Builds one battle: a terrain grid plus monsters bought from a value budget, placed on random
 * free cells, then moved so that their strength ratio does not follow their row. createQuest picks
 * the category and an optional boss, generates terrain, and calls generateMonsters.
 * generateMonsters fills three parallel vectors (types, locations and, when delayed deploy is on,
 * deploy order numbers) and the occupancy grid through placeMonsterRandomly.
 * manageSoftnessVersusPosY then relocates monsters, scoring each layout with
 * calcAverageVersusClose and finding cells through randomMonsterSpawnPos and isOccupiable.
 * Settings and lists come from the shared Q.gm and Q.hp objects, and the remaining methods format
 * text, average softness, copy, re-link by name and read or write fields in a fixed order.
 */
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Quest implements Serializable, MySerializable {  // This is a "Battle" object
    /**
     * Display position: -1 means unnumbered, so the descriptions print plain "Battle", while 0
     * prints "Battle #1".
     */
    public int mIndex = -1;
    /**
     * Taken from Q.hp.mNextQuestID in the constructor; it stays 0 when Q.hp is null at
     * construction.
     */
    public int mID;

    public MonsterCat mMonsterCat;
    public MonsterType mBossMonsterType;

    public int mAttemptCount;
    /**
     * The value -(Integer.MAX_VALUE / 4) marks a battle never beaten, and getAttemptedText
     * compares against the same value, so the two must change together.
     */
    public int mMaxDifficultyPercentBeaten = -(Integer.MAX_VALUE / 4);
    public int mMaxScoreBeaten = -(Integer.MAX_VALUE / 4);

    /**
     * Indexed [x][y]; isOccupiable never allows cells holding 2.
     */
    public int mMapTerrain[][];

    /**
     * Index i of this list, mMapMonsterLocs and mMapMonsterDeployOrderNumbers describes one
     * monster, so every add, remove or reorder has to touch all of them together.
     */
    public Vector<MonsterType> mMapMonsterTypes;
    public Vector<Point> mMapMonsterLocs;
    /**
     * Created only when Q.gm.mDelayedDeployOn is set; -1 marks a monster present from the start,
     * and 1, 2, 3 and so on give the delayed deploy sequence.
     */
    public Vector<Integer> mMapMonsterDeployOrderNumbers;
    /**
     * Sized [mMapWidth][mMapHeight] and set wherever a location in mMapMonsterLocs sits;
     * randomMonsterSpawnPos relies on it to avoid stacking monsters.
     */
    public boolean mMapOccupiedByMonster[][];

    public Loadout mQuestLoadout;

    /**
     * Every construction, clones included, advances the shared quest ID counter.
     */
    public Quest() {
        if (Q.hp != null)
            mID = Q.hp.mNextQuestID++;
    }

    /**
     * With normalIsBoss, the boss is the given type or a random one for the party level, and the
     * category is always that boss's own; otherwise no boss is set and monsterCat is used if
     * given. A category still null afterwards is picked at random, and Q.hp is dereferenced
     * unconditionally, so it must be set.
     */
    public static Quest createQuest(MonsterType bossMonsterType, boolean normalIsBoss, MonsterCat monsterCat) {
        Quest quest = new Quest();

        if (normalIsBoss) {
            if (bossMonsterType != null)
                quest.mBossMonsterType = bossMonsterType;
            else
                quest.mBossMonsterType = Q.hp.getRandomBossMonsterType(Q.hp.mLevel, false);
            quest.mMonsterCat = quest.mBossMonsterType.mMonsterCat;
        } else {
            if (monsterCat != null)
                quest.mMonsterCat = monsterCat;
        }

        if (quest.mMonsterCat == null)
            quest.mMonsterCat = Q.hp.getRandomMonsterCat(Q.hp.mLevel, false);

        quest.mMapTerrain = Map.generateTerrain();
        quest.generateMonsters(Q.hp.mLevel, quest.mMonsterCat, quest.mBossMonsterType);

        return quest;
    }

    /**
     * Spends a value budget in up to three draws: the initial monsters after the boss's share,
     * then, with delayed deploy, one share before the boss's delayed entry and the rest after it.
     * Each draw picks a weighted random type and stops at the first type whose half value exceeds
     * what is left, so the last monster can overshoot by up to half its value. Example: with 10
     * left, a type worth 18 passes (9 ≤ 10) and leaves -8, ending the loop; a type worth 24 stops
     * it with 10 unspent.
     */
    public void generateMonsters(int heroPartyLevel, MonsterCat monsterCat, MonsterType bossMonsterType) {
        mMapMonsterTypes = new Vector<>();
        mMapMonsterLocs = new Vector<>();
        // Rebuilt on every call, so any earlier placements are discarded.
        mMapOccupiedByMonster = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];

        if (Q.gm.mDelayedDeployOn)
            mMapMonsterDeployOrderNumbers = new Vector<>();

        MonsterType tempMonsterType = null;
        // A running float balance; leftover or overspend from one loop carries into the next.
        float valueLeft = Q.gm.getInitialAdjustedValue();

        if (bossMonsterType != null) {
            // The boss is placed first with order -1, and its value is charged before the regular
            // picks.
            placeMonsterRandomly(bossMonsterType, -1);
            valueLeft -= bossMonsterType.mAdjustedValue;
        }

        // Pick the initial monsters:
        double weights[] = HeroParty.getMonsterTypeWeights(monsterCat, true, heroPartyLevel);
        while (true) {
            if (valueLeft <= 0)
                break;
            int randomIndex = Main.randomWeighted(weights);
            tempMonsterType = Q.gm.mMonsterTypes.get(randomIndex);
            if (tempMonsterType.mAdjustedValue / 2.0f > valueLeft)
                break;

            placeMonsterRandomly(tempMonsterType, -1);
            valueLeft -= tempMonsterType.mAdjustedValue;
        }
        // Only the initial group is rearranged here; delayed monsters are balanced separately
        // further down.
        manageSoftnessVersusPosY(0, mMapMonsterTypes.size());
        // Re-sorts the initial group into battle-tab order: each type goes where Sorter reports,
        // and its location is inserted at that same index to keep the pair aligned. The deploy
        // order list is left as is, which works because every entry so far is -1.
        Vector<MonsterType> newMonsterList = new Vector<>();
        Vector<Point> newLocList = new Vector<>();
        for (int index = 0; index < mMapMonsterTypes.size(); index++) {
            MonsterType monsterToAdd = mMapMonsterTypes.get(index);
            Point locToAdd = mMapMonsterLocs.get(index);
            int indexInsertedAt = Sorter.addSortedForBattleTab(monsterToAdd, newMonsterList);
            newLocList.insertElementAt(locToAdd, indexInsertedAt);
        }
        mMapMonsterTypes = newMonsterList;
        mMapMonsterLocs = newLocList;

        // Pick the late deployed monsters
        int startingMonsterCount = mMapMonsterTypes.size();

        // startingMonsterCount marks where the delayed monsters begin; order numbers start at 1
        // and rise by one per delayed placement, the boss included.
        if (Q.gm.mDelayedDeployOn) {
            int orderNumber = 1;

            // If this has a boss, pick the misc monsters deployed BEFORE the boss differently:
            if (bossMonsterType != null) {
                // The delayed budget is the total minus the initial budget and the boss's value;
                // the mDelayedDeployExtraBossHowFar fraction of it is spent before the boss
                // arrives and the rest after. Example: total 100, initial 60, boss 10 and fraction
                // 0.25 give 30 extra, 7.5 before the boss and 22.5 after.
                valueLeft += (Q.gm.mDelayedDeployTotalAdjustedValue - Q.gm.getInitialAdjustedValue() - bossMonsterType.mAdjustedValue) * Q.gm.mDelayedDeployExtraBossHowFar;
                while (true) {
                    if (valueLeft <= 0)
                        break;
                    int randomIndex = Main.randomWeighted(weights);
                    tempMonsterType = Q.gm.mMonsterTypes.get(randomIndex);
                    if (tempMonsterType.mAdjustedValue / 2.0f > valueLeft)
                        break;

                    placeMonsterRandomly(tempMonsterType, orderNumber++);
                    valueLeft -= tempMonsterType.mAdjustedValue;
                }
                // The boss takes the order number right after the pre-boss monsters.
                placeMonsterRandomly(bossMonsterType, orderNumber++);
                valueLeft += (Q.gm.mDelayedDeployTotalAdjustedValue - Q.gm.getInitialAdjustedValue() - bossMonsterType.mAdjustedValue) * (1.0 - Q.gm.mDelayedDeployExtraBossHowFar);
            } else
                valueLeft += (Q.gm.mDelayedDeployTotalAdjustedValue - Q.gm.getInitialAdjustedValue());

            while (true) {
                if (valueLeft <= 0)
                    break;
                int randomIndex = Main.randomWeighted(weights);
                tempMonsterType = Q.gm.mMonsterTypes.get(randomIndex);
                if (tempMonsterType.mAdjustedValue / 2.0f > valueLeft)
                    break;

                placeMonsterRandomly(tempMonsterType, orderNumber++);
                valueLeft -= tempMonsterType.mAdjustedValue;
            }
            // Only the delayed monsters, from startingMonsterCount to the end, are moved, so the
            // sorted initial group keeps its cells.
            manageSoftnessVersusPosY(startingMonsterCount, mMapMonsterTypes.size() - startingMonsterCount);
        }
    } // End of: generateMonsters

    /**
     * Appends to each list and marks the grid in one step, keeping them in step; orderNumber is
     * recorded only when delayed deploy is on, which is exactly when that list is created.
     */
    public void placeMonsterRandomly(MonsterType monsterType, int orderNumber) {
        Point spawnPos = randomMonsterSpawnPos(monsterType.mFloating);

        // Place the monster!
        mMapMonsterTypes.add(monsterType);
        mMapMonsterLocs.add(spawnPos);
        mMapOccupiedByMonster[spawnPos.x][spawnPos.y] = true;

        if (Q.gm.mDelayedDeployOn)
            mMapMonsterDeployOrderNumbers.add(orderNumber);
    }

    /**
     * Retries random cells until isOccupiable accepts one, so the result is always in bounds,
     * unoccupied and allowed for the monster's floating flag.
     */
    public Point randomMonsterSpawnPos(boolean isFloating) {
        int posX;
        int posY;
        while (true) {
            // ToDo: Improve how random generation weights different X and Y's (left/right vs. top/bottom)
            posX = Main.randomInt(Q.gm.mMapWidth);
            // The last mMapBottomRowsClear rows (the highest y values) keep weight 0 while all
            // other rows get 1. Example: height 10 with 2 clear rows weights rows 0 to 7 equally.
            double weights[] = new double[Q.gm.mMapHeight];
            for (int index = 0; index < Q.gm.mMapHeight - Q.gm.mMapBottomRowsClear; index++)
                weights[index] = 1.0;
            posY = Main.randomWeighted(weights);
            if (isOccupiable(posX, posY, isFloating))
                break;
        }
        return new Point(posX, posY);
    }

    /**
     * Hill climbing over monsters startIndex to startIndex + monsterCount - 1: while the score is
     * at least mVersusPortionCloseEnough and attempts remain, one random monster moves to a new
     * cell, and the move is kept only if the score strictly drops. Every attempt counts, kept or
     * reverted, so there are at most mVersusAttemptCountMax moves.
     */
    public void manageSoftnessVersusPosY(int startIndex, int monsterCount) {
        if (monsterCount <= 0)
            return;
        int attemptCount = 0;
        while (true) {
            double averageVersusClose = calcAverageVersusClose(startIndex, monsterCount);
            if (averageVersusClose < Q.gm.mVersusPortionCloseEnough)
                break;

            if (attemptCount >= Q.gm.mVersusAttemptCountMax)
                break;

            // Bad versus.
            // Move a monster somewhere else and test again:

            // Pick a random monster:
            int randomMonsterIndex = Main.randomInt(monsterCount);
            randomMonsterIndex += startIndex;
            MonsterType monsterType = mMapMonsterTypes.get(randomMonsterIndex);
            Point oldSpawnPos = mMapMonsterLocs.get(randomMonsterIndex);

            // Place the monster!
            Point newSpawnPos = randomMonsterSpawnPos(monsterType.mFloating);
            mMapMonsterLocs.setElementAt(newSpawnPos, randomMonsterIndex);
            mMapOccupiedByMonster[oldSpawnPos.x][oldSpawnPos.y] = false;
            mMapOccupiedByMonster[newSpawnPos.x][newSpawnPos.y] = true;

            attemptCount++;

            // Revert it if close enough is worse:
            double newAverageVersusClose = calcAverageVersusClose(startIndex, monsterCount);
            // A tie also reverts, so a move must strictly improve the score to stay.
            if (newAverageVersusClose >= averageVersusClose) {
                mMapMonsterLocs.setElementAt(oldSpawnPos, randomMonsterIndex);
                mMapOccupiedByMonster[oldSpawnPos.x][oldSpawnPos.y] = true;
                mMapOccupiedByMonster[newSpawnPos.x][newSpawnPos.y] = false;
            }
        } // End of while (true): keep moving monsters around to make things close enough

        // Reaching the cap only logs a message; the last kept arrangement stands.
        if (attemptCount >= Q.gm.mVersusAttemptCountMax)
            System.out.println("activeValue/defPassValue vs. posY management hit attempt count max of: " + Q.gm.mVersusAttemptCountMax);
    }  // End of: manageSoftnessVersusPosY

    /**
     * Bounds are tested first, so the array reads below stay in range.
     */
    public boolean isOccupiable(int posX, int posY, boolean isFloating) {
        if (posX >= Q.gm.mMapWidth || posX < 0 || posY >= Q.gm.mMapHeight || posY < 0)
            return false;
        if (mMapTerrain[posX][posY] == 2)
            return false;
        // Terrain 3 can only hold floating monsters
        if (mMapTerrain[posX][posY] == 3 && isFloating == false)
            return false;
        if (mMapOccupiedByMonster[posX][posY] == true)
            return false;
        return true;
    }

    /**
     * Averages, over the range, the product of each monster's relative deviation from the group
     * mean in the ratio [1][3]² / [1][0] of mValuerValue and its relative deviation in row, then
     * takes the absolute value; near 0 means ratio and row do not move together. Example: ratios 2
     * and 4 (mean 3) at rows 2 and 6 (mean 4) give (-1/3)(-1/2) and (1/3)(1/2), each 1/6, so the
     * result is about 0.167.
     */
    public double calcAverageVersusClose(int startIndex, int monsterCount) {
        double averageActiveOverDefPass = 0;
        double averagePosY = 0;
        for (int index = startIndex; index < startIndex + monsterCount; index++) {
            MonsterType monsterType = mMapMonsterTypes.get(index);
            double activeValue = (double)monsterType.mValuerValue[1][3];
            double value = (double)monsterType.mValuerValue[1][0];
            double activeOverDefPass = activeValue * activeValue / value;
            averageActiveOverDefPass += activeOverDefPass;
            int posY = mMapMonsterLocs.get(index).y;
            averagePosY += posY;
        }
        averageActiveOverDefPass /= (double)monsterCount;
        averagePosY /= (double)monsterCount;

        double averageVersus = 0;
        for (int index = startIndex; index < startIndex + monsterCount; index++) {
            MonsterType monsterType = mMapMonsterTypes.get(index);
            double activeValue = (double)monsterType.mValuerValue[1][3];
            double value = (double)monsterType.mValuerValue[1][0];
            double activeOverDefPass = activeValue * activeValue / value;
            int posY = mMapMonsterLocs.get(index).y;
            double unitVersus = (activeOverDefPass / averageActiveOverDefPass - 1.0) * ((double)posY / averagePosY - 1.0);
            averageVersus += unitVersus;
        }
        averageVersus /= (double)monsterCount;
        double averageVersusClose = averageVersus;
        if (averageVersusClose < 0.0)
            averageVersusClose = -averageVersusClose;
        return averageVersusClose;
    } // End of: calcAverageVersusClose(int startIndex, int monsterCount)

    /**
     * Example: mIndex 0 with a boss gives "Battle #1: " followed by the boss name.
     */
    public String getLongDescription() {
        String description = "";

        if (mIndex >= 0)
            description += "Battle #" + (mIndex + 1);
        else
            description += "Battle";

        if (mBossMonsterType != null)
            description += ": " + mBossMonsterType.mName;
        return description;
    }

    public String getShortDescription() {
        return getLongDescription();
    }

    public String getVeryShortDescription() {
        String description = "";

        if (mIndex >= 0)
            description += "Battle #" + (mIndex + 1);
        else
            description += "Battle";

        return description;
    }

    /**
     * mMonsterCat is dereferenced in both branches, so it must be set.
     */
    public String getMonsterCatAndOrBossMonsterName() {
        if (mBossMonsterType != null)
            return mBossMonsterType.mName + " with " + mMonsterCat.getPlural();
        return mMonsterCat.getPlural();
    }

    /**
     * Scores are shown when mDelayedDeployOn or mDiffSimOn is set and a score is recorded;
     * otherwise a recorded difficulty is shown with its derived score. Example: 3 attempts, both
     * flags off and nothing recorded give "Attempted 3 Times, Battle Not Yet Defeated".
     */
    public String getAttemptedText() {
        String attemptText = "";
        if (mAttemptCount > 0) {
            if (mAttemptCount == 1)
                attemptText += "Attempted Once";
            else if (mAttemptCount == 2)
                attemptText += "Attempted Twice";
            else
                attemptText += "Attempted " + mAttemptCount + " Times";

            if ((Q.gm.mDelayedDeployOn || Q.gm.mDiffSimOn) && mMaxScoreBeaten > -(Integer.MAX_VALUE / 4))
                attemptText += ", Defeated For " + mMaxScoreBeaten + " Points";
            else if (!Q.gm.mDelayedDeployOn && !Q.gm.mDiffSimOn && mMaxDifficultyPercentBeaten > -(Integer.MAX_VALUE / 4))
                attemptText += ", Defeated On Difficulty " + Game.getPercentText(mMaxDifficultyPercentBeaten) + " For " + HeroParty.getScore(mMaxDifficultyPercentBeaten) + " Points";
            else
                attemptText += ", Battle Not Yet Defeated";
        } else
            attemptText = "Battle Not Yet Attempted";
        return attemptText;
    }

    /**
     * A mean of getSoftness(1) weighted by each monster's mAdjustedValue; with no monsters it
     * divides 0.0 by 0.0 and returns NaN.
     */
    public double getAverageSoftness() {
        double totalSoftness = 0.0;
        double totalWeight = 0.0;
        for (MonsterType monster : mMapMonsterTypes) {
            double weight = (double) monster.mAdjustedValue;
            totalSoftness += monster.getSoftness(1) * weight;
            totalWeight += weight;
        }
        return totalSoftness / totalWeight;
    }

    /**
     * Uses the same weighting, limited to order numbers below 1 (the monsters present from the
     * start); it reads mMapMonsterDeployOrderNumbers, so that list must exist.
     */
    public double getAverageInitialSoftness() {
        double totalSoftness = 0.0;
        double totalWeight = 0.0;
        for (int monsterIndex = 0; monsterIndex < mMapMonsterTypes.size(); monsterIndex++) {
            MonsterType monster = mMapMonsterTypes.get(monsterIndex);
            int orderNumber = mMapMonsterDeployOrderNumbers.get(monsterIndex);
            if (orderNumber < 1) {
                double weight = (double) monster.mAdjustedValue;
                totalSoftness += monster.getSoftness(1) * weight;
                totalWeight += weight;
            }
        }
        return totalSoftness / totalWeight;
    }

    /**
     * The counterpart covering only order numbers 1 and up, the delayed monsters.
     */
    public double getAverageDelayedSoftness() {
        double totalSoftness = 0.0;
        double totalWeight = 0.0;
        for (int monsterIndex = 0; monsterIndex < mMapMonsterTypes.size(); monsterIndex++) {
            MonsterType monster = mMapMonsterTypes.get(monsterIndex);
            int orderNumber = mMapMonsterDeployOrderNumbers.get(monsterIndex);
            if (orderNumber >= 1) {
                double weight = (double) monster.mAdjustedValue;
                totalSoftness += monster.getSoftness(1) * weight;
                totalWeight += weight;
            }
        }
        return totalSoftness / totalWeight;
    }

    @Override
    public Quest clone() {
        // The new instance takes a fresh ID from the counter, which is then overwritten with this
        // quest's ID.
        Quest quest = new Quest();

        // Notice that mIndex isn't cloned.
        quest.mID = mID;
        quest.mMonsterCat = mMonsterCat;
        quest.mBossMonsterType = mBossMonsterType;
        quest.mAttemptCount = mAttemptCount;
        quest.mMaxDifficultyPercentBeaten = mMaxDifficultyPercentBeaten;
        quest.mMaxScoreBeaten = mMaxScoreBeaten;
        // The terrain array is shared, so terrain edits show in both quests; the monster lists are
        // new vectors holding the same type and Point objects.
        quest.mMapTerrain = mMapTerrain;
        quest.mMapMonsterTypes = new Vector<>();
        quest.mMapMonsterTypes.addAll(mMapMonsterTypes);
        quest.mMapMonsterLocs = new Vector<>();
        quest.mMapMonsterLocs.addAll(mMapMonsterLocs);
        if (mMapMonsterDeployOrderNumbers != null) {
            quest.mMapMonsterDeployOrderNumbers = new Vector<>();
            quest.mMapMonsterDeployOrderNumbers.addAll(mMapMonsterDeployOrderNumbers);
        }
        if (mMapOccupiedByMonster != null) {
            // The grid is copied row by row, so placing monsters in the copy leaves this quest's
            // grid untouched.
            quest.mMapOccupiedByMonster = new boolean[mMapOccupiedByMonster.length][];
            for (int index = 0; index < mMapOccupiedByMonster.length; index++) {
                quest.mMapOccupiedByMonster[index] = new boolean[mMapOccupiedByMonster[index].length];
                System.arraycopy(mMapOccupiedByMonster[index], 0, quest.mMapOccupiedByMonster[index], 0, mMapOccupiedByMonster[index].length);
            }
        }
        if (mQuestLoadout != null)
            quest.mQuestLoadout = mQuestLoadout.clone();

        return quest;
    }

    /**
     * Re-points the category, the boss and each map monster at the current game mod's objects with
     * the same names.
     */
    public void syncWithGameMod() {
        if (mMonsterCat != null)
            mMonsterCat = Q.gm.findMonsterCatByName(mMonsterCat.mName);
        if (mBossMonsterType != null)
            mBossMonsterType = Q.gm.findMonsterTypeByName(mBossMonsterType.mName);

        if (mMapMonsterTypes != null) {
            Vector<MonsterType> newMapMonsterTypes = new Vector<>();
            for (int index = 0; index < mMapMonsterTypes.size(); index++) {
                MonsterType oldMonsterType = mMapMonsterTypes.get(index);
                MonsterType newMonsterType = Q.gm.findMonsterTypeByName(oldMonsterType.mName);
                if (newMonsterType == null) {  // Remove it, since it no longer exists in the Game Mod
                    mMapMonsterLocs.remove(index);
                    mMapMonsterTypes.remove(index);
                    if (mMapMonsterDeployOrderNumbers != null)
                        mMapMonsterDeployOrderNumbers.remove(index);
                    // Removal shifts later entries down, so index steps back to revisit this
                    // position; the location and order lists are trimmed at the same index to stay
                    // aligned.
                    index--;
                    continue;
                }
                newMapMonsterTypes.add(newMonsterType);
            }
            // Holds only the found types, in order, so it lines up with the trimmed location list.
            mMapMonsterTypes = newMapMonsterTypes;
        }

        if (mQuestLoadout != null)
            mQuestLoadout.syncWithGameMod();
    }

    @Override
    public void serializeRead(DataInput dataInput, MySerializer mySerializer) throws IOException {
        // Reads fields in exactly the order serializeWrite writes them; a new field must take the
        // same position in both.
        mIndex = dataInput.readInt();
        mID = dataInput.readInt();
        mMonsterCat = (MonsterCat)mySerializer.readObjectPointer(dataInput);
        mBossMonsterType = (MonsterType)mySerializer.readObjectPointer(dataInput);
        mAttemptCount = dataInput.readInt();
        mMaxDifficultyPercentBeaten = dataInput.readInt();
        mMaxScoreBeaten = dataInput.readInt();
        mMapTerrain = MySerializer.read2DIntArray(dataInput);
        mMapMonsterTypes = mySerializer.readObjectList(dataInput, new MonsterType());
        mMapMonsterLocs = MySerializer.readPointList(dataInput);
        mMapMonsterDeployOrderNumbers = MySerializer.readIntegerList(dataInput);
        mMapOccupiedByMonster = MySerializer.read2DBooleanArray(dataInput);
        mQuestLoadout = (Loadout) mySerializer.readObjectPointer(dataInput);
    }

    @Override
    public void serializeWrite(DataOutput dataOutput, MySerializer mySerializer) throws IOException {
        // This field order is the stored format and must match serializeRead.
        dataOutput.writeInt(mIndex);
        dataOutput.writeInt(mID);
        mySerializer.writeObjectPointer(dataOutput, mMonsterCat);
        mySerializer.writeObjectPointer(dataOutput, mBossMonsterType);
        dataOutput.writeInt(mAttemptCount);
        dataOutput.writeInt(mMaxDifficultyPercentBeaten);
        dataOutput.writeInt(mMaxScoreBeaten);
        MySerializer.write2DIntArray(dataOutput, mMapTerrain);
        mySerializer.writeObjectList(dataOutput, mMapMonsterTypes);
        MySerializer.writePointList(dataOutput, mMapMonsterLocs);
        MySerializer.writeIntegerList(dataOutput, mMapMonsterDeployOrderNumbers);
        MySerializer.write2DBooleanArray(dataOutput, mMapOccupiedByMonster);
        mySerializer.writeObjectPointer(dataOutput, mQuestLoadout);
    }
}
