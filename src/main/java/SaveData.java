import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the general save data and a queue of save games that a background thread writes to disk.
 * Each slot is written to "<slot>.sav", and the shared data goes to one general file.
 */
public class SaveData implements Runnable {
    public static final boolean kUseMySerialization = true;
    public static final String kGeneralSaveDataFileName = "GeneralSaveData.sav";
    public static final String kSaveGameExtension = "sav";
    
    public GeneralSaveData mGeneralSaveData = new GeneralSaveData();

    // Queue of things to save: each SaveGame as written out when the save was asked for.
    public Vector<byte[]> mToSaveList = new Vector<byte[]>();
    /**
     * mToSaveList and mToSaveIndexList are added to and removed from together at the same
     * position, so entry 0 of each always describes the same pending write.
     */
    public Vector<Integer> mToSaveIndexList = new Vector<Integer>();  // The save game index in GeneralSaveData corresponding to each SaveGame in mToSaveList.
    public SaveGame mCurrentSaveGame;
    public boolean mSaveDone = true;
    public boolean mSaveQueued;
    // The general save data as written out when the latest save was asked for.
    private volatile byte[] mGeneralSaveDataBytes;

    /**
     * One saved game. serializeRead must read the fields in the same order serializeWrite writes
     * them (party, mod, battle), or every later field is read wrongly.
     */
    public static class SaveGame implements Serializable, MySerializable {
        public HeroParty mHeroParty;
        public GameMod mGameMod;  // Mod used for this savegame.
        public Battle mBattle; // Battle is optional if doing a between battle save.
        
        public void SaveGame() {
        }
        
        public void serializeRead(DataInput aDataInput, MySerializer aMySerializer) throws IOException {
            mHeroParty = (HeroParty) aMySerializer.readObjectPointer(aDataInput);
            mGameMod = (GameMod) aMySerializer.readObjectPointer(aDataInput);
            mBattle = (Battle) aMySerializer.readObjectPointer(aDataInput);
        } // End of serializeRead().

        public void serializeWrite(DataOutput aDataOutput, MySerializer aMySerializer) throws IOException {
            aMySerializer.writeObjectPointer(aDataOutput, mHeroParty);
            aMySerializer.writeObjectPointer(aDataOutput, mGameMod);
            aMySerializer.writeObjectPointer(aDataOutput, mBattle);
        } // End of serializeWrite().
    } // End of SaveGame class.

    // General save data that isn't specific to a game.
    public static class GeneralSaveData implements Serializable, MySerializable {
        public HighScoresList mHighScoresList = new HighScoresList();
        /**
         * The four slot lists are parallel: position i of each describes save slot i. A null party
         * name marks a free slot that addNewGame can reuse.
         */
        public Vector<String> mSaveGamePartyNameList = new Vector<String>(); // Only non-null indices are used
        public Vector<Integer> mSaveGameLevelList = new Vector<Integer>();
        public Vector<Boolean> mSaveGameUnlockAllList = new Vector<Boolean>();
        public Vector<Integer> mSaveGameScoreList = new Vector<Integer>();
        public int mCurrentSaveGameIndex = -1; // Default to no current game in progress.
        public int mNextPartyID = 0;

        public void GeneralSaveData() {
        }
        
        /**
         * Reuses the lowest free slot before growing the lists, so slot numbers stay small. For
         * names [A, null, C] a new game gets slot 1; for [A, C] it gets slot 2. A new slot's score
         * always starts at 0.
         */
        public int addNewGame(String aPartyName, int aLevel, boolean aUnlockAll) {
            for (int i = 0; i < mSaveGamePartyNameList.size(); i++) {
                if (mSaveGamePartyNameList.get(i) == null) {
                    mSaveGamePartyNameList.set(i, aPartyName);
                    mSaveGameLevelList.set(i, aLevel);
                    mSaveGameUnlockAllList.set(i, aUnlockAll);
                    mSaveGameScoreList.set(i, 0);
                    return i;
                }
            } // End for loop through mSaveGamePartyNameList.

            // If we get here we did not find a spot, so add new to end.
            mSaveGamePartyNameList.add(aPartyName);
            mSaveGameLevelList.add(aLevel);
            mSaveGameUnlockAllList.add(aUnlockAll);
            mSaveGameScoreList.add(0);
            return (mSaveGamePartyNameList.size() - 1);
        } // End of addNewGame().
        
        /**
         * Free (null) slots are skipped, and the comparison is exact and case-sensitive.
         */
        public boolean partyNameTaken(String aPartyName) {
            for (String aPNameTemp : mSaveGamePartyNameList) {
                if ((aPNameTemp != null) && aPNameTemp.equals(aPartyName)) {
                    return true;
                }
            } // End for loop through mSaveGamePartyNameList.
            return false;
        } // End of partyNameTaken().
        
        /**
         * Must read in exactly the order serializeWrite writes, with the two plain ints last.
         */
        public void serializeRead(DataInput aDataInput, MySerializer aMySerializer) throws IOException {
            mHighScoresList = (HighScoresList) aMySerializer.readObjectPointer(aDataInput);
            mSaveGamePartyNameList = MySerializer.readStringList(aDataInput);
            mSaveGameLevelList = MySerializer.readIntegerList(aDataInput);
            mSaveGameUnlockAllList = MySerializer.readBooleanList(aDataInput);
            mSaveGameScoreList = MySerializer.readIntegerList(aDataInput);
            mCurrentSaveGameIndex = aDataInput.readInt();
            mNextPartyID = aDataInput.readInt();
        } // End of serializeRead().

        public void serializeWrite(DataOutput aDataOutput, MySerializer aMySerializer) throws IOException {
            aMySerializer.writeObjectPointer(aDataOutput, mHighScoresList);
            MySerializer.writeStringList(aDataOutput, mSaveGamePartyNameList);
            MySerializer.writeIntegerList(aDataOutput, mSaveGameLevelList);
            MySerializer.writeBooleanList(aDataOutput, mSaveGameUnlockAllList);
            MySerializer.writeIntegerList(aDataOutput, mSaveGameScoreList);
            aDataOutput.writeInt(mCurrentSaveGameIndex);
            aDataOutput.writeInt(mNextPartyID);
        } // End of serializeWrite().
    } // End of GeneralSaveData class.
    
    public void SaveData() {
    }
    
    // Static method.
    // Writes the object into bytes in the calling thread, for writeToFile to put in a file.
    public static <TheClass extends MySerializable> byte[] writeToBytes(TheClass aObjectToWrite) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(MySerializer.kWriteVersion);
            new MySerializer().serializeWriteDo(dataOutputStream, aObjectToWrite);
            dataOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    } // End of writeToBytes().

    // Static method.
    public static void writeToFile(byte[] aBytes, String aFileName) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(aFileName)) {
            fileOutputStream.write(aBytes);
        } catch(Exception e) {
            e.printStackTrace();
        }
    } // End of writeToFile().

    // Static method.
    public static <TheClass extends MySerializable> TheClass readFromFile(String aFileName, TheClass aObjectToRead) {
        // This is responsible for starting the reading of all the data.
        try (FileInputStream fileInputStream = new FileInputStream(aFileName)) {
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            MySerializer mySerializer = new MySerializer();
            
            // The version that writeToBytes writes first is read back first and stored on the
            // serializer before the object itself is read.
            mySerializer.mReadVersion = dataInputStream.readInt();
            mySerializer.serializeReadDo(dataInputStream, aObjectToRead);

            // Make sure we've reached the end of the file.
            boolean haveReachedEOF = false;
            // If one more byte can be read, the file holds more than the object, and the load
            // counts as failed.
            try {
                // Read a byte.
                dataInputStream.readByte();
            } catch(EOFException e) {
                // Good, we are at the end of the file.
                haveReachedEOF = true;
            }
            if (haveReachedEOF == false) {
                // Error, there is extra data at the end of the file!
                throw new Exception("Failed to find EOF at end of load from file.");
            }

            // Pass the loaded object back.
            return aObjectToRead;

        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    } // End of readFromFile().
    
    /**
     * No thread is started while mSaveQueued is set, because a thread is then already waiting for
     * the lock and will write whatever has been queued by now.
     */
    public void startThread() {
        mGeneralSaveDataBytes = writeToBytes(mGeneralSaveData);
        if (mSaveQueued == false) {
            mSaveDone = false;

            // This will start another thread starting in the run() method.  Keep the GUI thread separate.
            new Thread(this).start();
        }
    } // End of startThread().

    /**
     * mSaveQueued is true only between a thread starting and it taking the lock. mSaveDone goes
     * back to true only if no other thread has queued itself in the meantime.
     */
    public void run() {
        mSaveDone = false;
        // This is responsible for starting the writing of all the queued data.
        mSaveQueued = true;

        // Only one thread writes files at a time. The general data is written after every run,
        // even when the queue was empty.
        synchronized(this) {
            mSaveQueued = false;

            while (mToSaveList.size() > 0) {
                // The entry is removed only after its file is written, so currentlySavingGame
                // keeps reporting the slot while the write runs.
                byte[] saveGameToSave = mToSaveList.get(0);
                int saveGameToSaveIndex = mToSaveIndexList.get(0);
                writeToFile(saveGameToSave, "" + saveGameToSaveIndex + "." + kSaveGameExtension);
                mToSaveList.remove(0);
                mToSaveIndexList.remove(0);
            } // End while there are still items to save.

            byte[] generalSaveDataBytes = mGeneralSaveDataBytes;
            if (generalSaveDataBytes != null) {
                writeToFile(generalSaveDataBytes, kGeneralSaveDataFileName);
            }

            // If another thread set mSaveQueued while this one held the lock, that thread still
            // has to save, so mSaveDone stays false.
            if (mSaveQueued == false) {
                mSaveDone = true;
            }
        } // End of synchronized()
    } // End of run().


    // Returns true if the object was successfully loaded.
    public boolean loadGeneralSaveData() {
        // On failure the current mGeneralSaveData is kept unchanged.
        if (!new File(kGeneralSaveDataFileName).isFile()) {
            return false;
        }
        GeneralSaveData loadedGeneralSaveData = readFromFile(kGeneralSaveDataFileName, new GeneralSaveData());
        if (loadedGeneralSaveData == null) {
            return false;
        }
        mGeneralSaveData = loadedGeneralSaveData;
        return true;
    } // End of loadGeneralSaveData().

    
    // Save the current game.
    public void saveCurrentGame() {
        // With no current game, only the general data gets saved.
        if (mCurrentSaveGame != null) {
            // Update mBattle with the current Battle.  We know mCurrentSaveGame should have a pointer to the battle too.
            mCurrentSaveGame.mBattle =  Q.mBattle;
            // App state 2: no battle is saved with the game.
            if (Q.mGame.mAppState == 2) {
                mCurrentSaveGame.mBattle = null;
            }
            // The queue holds the game as written out now, so a battle that goes on updating while
            // the thread writes the file cannot change it.
            byte[] saveGameBytes = writeToBytes(mCurrentSaveGame);
            mToSaveIndexList.add(new Integer(mGeneralSaveData.mCurrentSaveGameIndex));
            mToSaveList.add(saveGameBytes);
            // Save the level also so we can see it in the load game list.
            mGeneralSaveData.mSaveGameLevelList.set(mGeneralSaveData.mCurrentSaveGameIndex, new Integer(mCurrentSaveGame.mHeroParty.mLevel));
            mGeneralSaveData.mSaveGameScoreList.set(mGeneralSaveData.mCurrentSaveGameIndex, new Integer(mCurrentSaveGame.mHeroParty.mScore));
        }
        startThread();
    } // End of saveCurrentGame().
    
    
    // Save the general save data.
    public void saveGeneralSaveData() {
        startThread();
    } // End of saveGeneralSaveData().

    
    /**
     * True while the slot has a queued or in-progress write. Each Integer is unboxed, so values
     * are compared, not objects.
     */
    public boolean currentlySavingGame(int aGameIndex) {
        synchronized(mToSaveIndexList) {
            for (Integer aIndexTemp : mToSaveIndexList) {
                if (aIndexTemp == aGameIndex) {
                    // That game index is currently being saved.
                    return true;
                }
            } // End for loop through mToSaveIndexList.
        }
        // The game is not currently being saved.
        return false;
    } // End of currentlySavingGame().
    
    
    public Vector<String> getLoadGameList() {
        // Create a vector of strings to show the user what save games they can load.
        // This is a vector of party name plus level.
        String aString;
        Vector<String> rStringList = new Vector<String>();
        for (int i = 0; i < mGeneralSaveData.mSaveGamePartyNameList.size(); i++) {
            String aNameTemp = mGeneralSaveData.mSaveGamePartyNameList.get(i);
            if (aNameTemp != null) {
                // A save game exists to load.
                int aLevel = mGeneralSaveData.mSaveGameLevelList.get(i);
                boolean aUnlockAll = mGeneralSaveData.mSaveGameUnlockAllList.get(i);
                int aScore = mGeneralSaveData.mSaveGameScoreList.get(i);
                // For the loaded slot, the live party values win over the stored ones, which only
                // update on the next save.
                if ((mCurrentSaveGame != null) && (mGeneralSaveData.mCurrentSaveGameIndex == i)) {
                    // If we have this game loaded use our most recent score and level.
                    aLevel = mCurrentSaveGame.mHeroParty.mLevel;
                    aScore = mCurrentSaveGame.mHeroParty.mScore;
                }
                aString = aNameTemp + " - Battle " + aLevel+ " - Score "+ aScore;
                if (aUnlockAll) {
                    aString += " - Unlock All";
                }
                rStringList.add(aString);
            } // End if we have a non-null save game name to add to our list.
        } // End for loop through mGeneralSaveData.mSaveGamePartyNameList.
        
        return rStringList;
    } // End of getLoadGameList().

    
    // Pass in an index of the selected string from getLoadGameList().
    // Get back the real save game slot index of that string.
    public int getLoadGameIndex(int aStringIndex) {
        int aStringIndexTemp = aStringIndex;
        for (int i = 0; i < mGeneralSaveData.mSaveGamePartyNameList.size(); i++) {
            String aNameTemp = mGeneralSaveData.mSaveGamePartyNameList.get(i);
            if (aNameTemp != null) {
                if (aStringIndexTemp == 0) {
                    return i;
                }
                aStringIndexTemp--;
            } // End if we have a nonnull mSaveGamePartyNameList.
        }
        return -1;
    } // End of getLoadGameIndex().
    
    // Pass in an index of the selected string from getLoadGameList().
    public String getHeroPartyDescription(int aStringIndex) {
        String rDescription;
        int aGameIndex = getLoadGameIndex(aStringIndex);
    
        String aPartyName = mGeneralSaveData.mSaveGamePartyNameList.get(aGameIndex);
        if (aPartyName == null) {
            return null;
        }
        Integer aLevelInteger = mGeneralSaveData.mSaveGameLevelList.get(aGameIndex);

        // For example, party "Heroes" at level 3 gives "Heroes L3".
        rDescription = aPartyName + " L" + aLevelInteger.intValue();
        return rDescription;
    } // End of getHeroPartyDescription().
    
    
    // Start a new game!
    public void newGame(HeroParty aHeroParty, GameMod aGameMod) {
        // First save the current game before deleting the reference.
        saveCurrentGame();

        // saveCurrentGame above queues the old game before the reference is replaced. The new game
        // starts with no battle and takes the slot returned by addNewGame.
        SaveGame newSaveGame = new SaveGame();
        newSaveGame.mHeroParty = aHeroParty;
        newSaveGame.mGameMod = aGameMod;
        mCurrentSaveGame = newSaveGame;
        mGeneralSaveData.mCurrentSaveGameIndex = mGeneralSaveData.addNewGame(aHeroParty.mHeroPartyName, aHeroParty.mLevel, aHeroParty.mUnlockAll);
    } // End of newGame().
    

    // Returns true if the game has been successfully loaded.
    // Overwrites current global Q.hp and Q.gm with the ones just loaded.
    public boolean loadGame(int aStringIndex) {
        // If we have already loaded this particular game, just return.
        if ((mCurrentSaveGame != null) && (aStringIndex == mGeneralSaveData.mCurrentSaveGameIndex)) {
            return true;
        }

        // Wait for the thread to finish doing any pending saving.
        while (currentlySavingGame(aStringIndex)) {
            // Polls every 50 ms until no queued write for this slot remains, so the file read
            // below is complete.
            try{Thread.sleep(50);} catch(Exception e) {}
        }
        
        // If the file is missing or malformed, this returns false and leaves the current game
        // untouched.
        SaveGame saveGameTemp = readFromFile("" + aStringIndex + "." + kSaveGameExtension, new SaveGame());
        if (saveGameTemp == null) {
            return false;
        }

        // It would not make sense if we loaded a savegame that did not exist so just use
        // mCurrentSaveGame until now to save!
        saveCurrentGame();
        // We successfully loaded the new save game.
        mGeneralSaveData.mCurrentSaveGameIndex = aStringIndex;
        // The old game is queued first, while mCurrentSaveGame and the index still point at it.
        // Only then are both switched to the loaded game.
        mCurrentSaveGame = saveGameTemp;

        
        // Refresh our globals aliasing our save game.
        Q.hp = mCurrentSaveGame.mHeroParty;
        Q.gm = mCurrentSaveGame.mGameMod;
        Q.mBattle = mCurrentSaveGame.mBattle;
        if (Q.mBattle != null) {
            // Q.mBSBattle is only replaced when the loaded game has a battle.
            Q.mBSBattle = Q.mBattle.mBSBattle;
        }

        // Clear cached unit images.
        Q.mDraw.mUnitImages = null;
        // These cached images were made for the previous game's units, so they are dropped.
        Q.mDraw.mUnitDamageImages = null;
        Q.mDraw.mUnitWeaponEnhanceImages = null;
        Q.mDraw.mDelayedDeployUnitImages = null;

        // After loadMod, the save game's mod is pointed at Q.gm, so the next save writes the
        // synced mod.
        if (Q.gs.mSyncGameModOnLoadGame == true) {
            // Automatically sync the game mod.
            Q.mGame.loadMod(Q.gm.mModFolderName);
            // Resync the Hero Party.
            Q.hp.syncWithGameMod();
            // Refresh the saved version of the game mod too.
            Q.mSaveData.mCurrentSaveGame.mGameMod = Q.gm;
        }
        
        return true;
    } // End of loadGame().

    /**
     * Frees the slot by nulling its name. addNewGame can then reuse it, and the list methods skip
     * it.
     */
    public void deleteGame(int aStringIndex) {
        // Only change references if the deleted index is the current save game index.
        if (mGeneralSaveData.mCurrentSaveGameIndex == aStringIndex) {
            mCurrentSaveGame = null;
            mGeneralSaveData.mCurrentSaveGameIndex = -1;
            Q.hp = null;
            Q.mBattle = null;
            Q.mBSBattle = null;
        }

        // Set this save game index to null.
        mGeneralSaveData.mSaveGamePartyNameList.set(aStringIndex, null);
        mGeneralSaveData.mSaveGameLevelList.set(aStringIndex, null);
        mGeneralSaveData.mSaveGameUnlockAllList.set(aStringIndex, null);

        // Save the general save data again.
        saveGeneralSaveData();

        // Delete the file.  We will not generate an error if it doesn't exist because save game files
        // only exist if they have actually been saved.
        try {
            // Just delete the file, ignore errors.
            new File("" + aStringIndex + "." + kSaveGameExtension ).delete();
        } catch(Exception e) {
        }
    } // End of deleteGame().

    
    // Get the next default party name that is not taken.
    public String getNextDefaultHeroPartyName() {
        // Tries "Player's Party 1", then 2, 3 and so on, and returns the first name that no slot
        // uses.
        String aNameTemp = "Player's Party 1";
        for (int i = 2; mGeneralSaveData.partyNameTaken(aNameTemp); i++) {
            aNameTemp = "Player's Party " + i;
        }
        return aNameTemp;
    } // End of getNextDefaultHeroPartyName().
    
} // End of SaveData class.
