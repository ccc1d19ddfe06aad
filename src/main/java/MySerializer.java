/*
 * Writes and reads a graph of MySerializable objects to and from a DataOutput or DataInput, plus
 * static helpers for booleans, strings, colors, points, numbers and their arrays and lists.
 * serializeWriteDo and serializeReadDo seed the shared object table with the root, then walk that
 * table by index, calling each object's serializeWrite or serializeRead. Those calls use
 * writeObjectPointer or readObjectPointer, which append newly met objects to the table, so the
 * walk grows as it goes and each object's data appears once, in table order. Reading lines up only
 * if each object reads pointers and values in exactly the order it wrote them. Nullable values are
 * led by a 0/1 flag byte from writeBoolean.
 */
import java.awt.Color;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * One instance holds the object table for one stream; the lists are never cleared here, so a
 * second serializeReadDo or serializeWriteDo call on the same instance starts its loop at index 0
 * of the table left by the first.
 */
public class MySerializer {

    /**
     * When true, serializeReadDo prints each object's index and class to standard output before
     * reading it; serializeWriteDo prints nothing either way.
     */
    public static boolean kDebugSerializer = false;
    
    public static int kWriteVersion = 1; // note: first version is version 0; version 1 adds MonsterType.mParsedValue.
    
    public int mReadVersion;
    
    // Some serialized objects contain other objects, possibly with cyclic references, and no object should be written more than once.
    // So a list of all the objects is built as they are come across.
    // When writing a pointer to an object that is already in the list, only its index number is written instead of the whole object.
    // When reading, the list of objects is built up in the same way.
    // The objects have to be MySerializable objects.
    // A sorted copy of the list, together with the matching original indexes, allows a quick search for an object's index.
    public Vector<MySerializable> mObjectList = new Vector<MySerializable>();
    /**
     * Filled only through addObject, which updates this and the two other vectors together; adding
     * to mObjectList directly would leave an object that writeObjectPointer can't find, so it
     * would be registered and written a second time.
     */
    public Vector<MySerializable> mSortedObjectList = new Vector<MySerializable>();
    /**
     * Position k here holds the mObjectList index of the object at position k in
     * mSortedObjectList; writeObjectPointer reads it right after a binary search on that list.
     */
    public Vector<Integer> mSortedObjectIndexes = new Vector<Integer>();
    
    
    // --------------------------------------------------
    
    // Call this to read in some data from a DataInput stream and have it fill in the initialObject object.
    public void serializeReadDo(DataInput theDataInput, MySerializable initialObject) throws IOException {
        
        // The root gets index 0 and no class name is stored for it, so the caller must pass an
        // empty instance of the same class that was the root when writing.
        addObject(initialObject);
        
        // size() is re-read on each pass because serializeRead calls readObjectPointer, which
        // appends objects met for the first time; the loop ends only when every appended object
        // has had its data read. Example: root A holds a pointer to a new B, so reading A adds B
        // as index 1 and the next pass fills in B.
        for (int i = 0; i < mObjectList.size(); i++) {
            MySerializable thisObject = mObjectList.get(i);
            if (kDebugSerializer) {
                String thisClass = "object is null";
                if (thisObject != null) {
                    thisClass = thisObject.getClass().getName();
                }
                System.out.println("Serializer reading object with index: " + i + " and class: " + thisClass);
            }
            // Entry 0 is dereferenced here, so initialObject must not be null; entries added by
            // readObjectPointer are never null, since index -1 returns null without adding
            // anything.
            thisObject.serializeRead(theDataInput, this);
        }
    }
    
    // Call this to write some data to a DataOutput stream from the initialObject object.
    public void serializeWriteDo(DataOutput theDataOutput, MySerializable initialObject) throws IOException {
        
        // The root is added directly, so no -20 marker or class name precedes its data, which
        // matches serializeReadDo taking the root instance from its caller.
        addObject(initialObject);
        
        // Same growing loop as serializeReadDo: writeObjectPointer appends each unseen object, so
        // its data is written after the data of every object before it, in the same order the
        // reader will create and fill them.
        for (int i = 0; i < mObjectList.size(); i++) {
            MySerializable thisObject = mObjectList.get(i);
            thisObject.serializeWrite(theDataOutput, this);
        }
    }

    // This will add anObject to this Serializer's list of Objects that it serializes.
    // This gives it a new index, which it will return.
    public int addObject(MySerializable anObject) {
        
        // The new index equals the table size before the add, which is exactly the value
        // readObjectPointer treats as a not-yet-known object; reader and writer stay in step only
        // because both add objects in the same order.
        mObjectList.add(anObject);
        int newIndex = mObjectList.size() - 1;
        
        // Keeps the sorted copy current so writeObjectPointer finds this object on its next
        // reference and writes only its index.
        Sorter.addSorted(anObject, newIndex, mSortedObjectList, mSortedObjectIndexes);
        
        return newIndex;
    }
    
    /**
     * Decodes one pointer as written by writeObjectPointer: int -20, int index, then a class name
     * only when the index is the next free one. A newly created object comes back empty; its
     * fields are filled later when serializeReadDo's loop reaches its index. The cast to TheClass
     * is unchecked, so a wrong type shows up as ClassCastException at the caller's assignment.
     */
    public <TheClass extends MySerializable> TheClass readObjectPointer(DataInput theDataInput) throws IOException {
        
        // Every object pointer is preceded by a -20 marker.
        int zero = theDataInput.readInt();
        // A wrong marker means this read is out of step with what was written; checking it here
        // fails at the pointer rather than after using an unrelated int as an index.
        if (-20 != zero) {
            throw new IOException("readObjectPointer didn't find -20 before object index like it should.");
        }

        // readIndex already rejects anything below -1, so the branches below see -1, a known
        // index, the next free index, or a larger one.
        int index = readIndex(theDataInput);
        
        if (index == -1) {
            // index of -1 means no object.
            return null;
        } else if (index < mObjectList.size()) {
            // This index is of an object that is already in the list.
            return (TheClass) mObjectList.get(index);
        } else if (index == mObjectList.size()) {
            // This index is the next index after the last one in the list.
            // This means the next thing in the file to read is the String name of the class of the next object.

            // Create an instance of the object with that name, then add it to the list; its data is read later.

            String className = null;
            
            try {
                // The name is read with readString, so it carries the same flag byte that
                // writeString put before the UTF text.
                className = readString(theDataInput);
                // Passing false loads the class without running its static initialiser; that runs
                // when newInstance first creates an object of it.
                Class<?> theClass = Class.forName(className, false, MySerializer.class.getClassLoader());
                // Checked before instantiation, so a name of a class that isn't MySerializable
                // fails with an IOException instead of being constructed.
                if (!MySerializable.class.isAssignableFrom(theClass)) {
                    throw new IOException("Class " + className + " is not a MySerializable class.");
                }
                // newInstance needs an accessible no-argument constructor; without one it throws
                // InstantiationException or IllegalAccessException, which the catches below rewrap
                // as IOException.
                TheClass newObject = (TheClass) theClass.newInstance();
                // Registered before returning so a later pointer with this index, including one
                // coming back through a cycle, gets this same instance.
                addObject(newObject);
                return newObject;
            } catch (java.lang.ClassNotFoundException theException) {
                throw new IOException("Failed to create new instance of class " + className + " because of exception: " + theException);
            } catch (java.lang.InstantiationException theException) {
                throw new IOException("Failed to create new instance of class " + className + " because of exception: " + theException);
            } catch (java.lang.IllegalAccessException theException) {
                throw new IOException("Failed to create new instance of class " + className + " because of exception: " + theException);
            }
        } else {
            // An index beyond the next free one, e.g. 5 when only 3 objects are known, means the
            // stream and this reader's call order have diverged.
            throw new IOException("MySerializer readObjectPointer got object index that was not the next index to be added: " + index);
        }
    }
    
    /**
     * Encodes a reference: -20, then -1 for null, a known index, or a new index followed by the
     * class name. A new object is only registered here; its data is written later by
     * serializeWriteDo's loop, so it is written only when this is called during such a run.
     */
    public <TheClass extends MySerializable> void writeObjectPointer(DataOutput theDataOutput, TheClass theObject) throws IOException {
        
        int index;
        boolean writeClassName = false;
        
        if (theObject == null) {
            // use a -1 index number to mean there is no object pointed to.
            index = -1;
        } else {
        
            // A non-negative result means the object is already in the table; a negative result
            // means not found and leads to the else branch.
            int sortedIndex = Sorter.binarySearch(theObject, mSortedObjectList);
        
            if (sortedIndex >= 0) {
                // Found.
                index = mSortedObjectIndexes.get(sortedIndex).intValue();
            } else {
                // Not found.
                
                // This is a new item that has not yet been seen.
                // So add it to the list, and get it's index, and set the flag to print out the name of the object before it should be read in.
                writeClassName = true;
                // addObject returns the old table size, the same number the reader compares with
                // its own table size to know that a class name follows.
                index = addObject(theObject);
            }
            
        }
        
        // write out the marker, then the index.
        theDataOutput.writeInt(-20);
        
        // Example: with root A pointing to B and B pointing back to A, A's data holds -20, 1 and
        // B's class name, and B's data later holds -20, 0.
        theDataOutput.writeInt(index);
        
        // If we are writting out a new object then first we need to write out the name of it's class.
        if (index != -1 && writeClassName) {
            // Written only for new objects, because readObjectPointer reads a name only when the
            // index equals its table size.
            writeString(theDataOutput, theObject.getClass().getName());
        }
    }

    /**
     * Layout: flag byte, int count, then count pointers read by readObjectPointer; a null element
     * returns as null because its pointer is -1, and a negative count gives an empty list because
     * the loop doesn't run.
     */
    public <TheClass extends MySerializable> Vector<TheClass> readObjectList(DataInput theDataInput, TheClass objectThatIndicatesType) throws IOException {

        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            Vector<TheClass> newList = new Vector<TheClass>();
            int numItems = theDataInput.readInt();
            
            for (int i = 0; i < numItems; i++) {
                TheClass nextObject = readObjectPointer(theDataInput);
                newList.add(nextObject);
            }
            return newList;
        } else {
            return null;
        }
    }
    
    public <TheClass extends MySerializable> void writeObjectList(DataOutput theDataOutput, Vector<TheClass> theList) throws IOException {
        
        // Null is written as a single 0 byte and reads back as null, which stays distinct from an
        // empty list written as 1 then count 0.
        writeBoolean(theDataOutput, theList != null);
        
        if (theList != null) {
            theDataOutput.writeInt(theList.size());

            for (TheClass aValue : theList) {
                // Each pointer may register a new object, whose own data comes later in the
                // stream, after the data of the object currently being written.
                writeObjectPointer(theDataOutput, aValue);
            }
        }
    }
    
    /**
     * The array's component type is the runtime class of objectThatIndicatesType, so that argument
     * must not be null and every object read must be an instance of that class, or the store into
     * newArray throws ArrayStoreException.
     */
    public <TheClass extends MySerializable> TheClass[] readObjectArray(DataInput theDataInput, TheClass objectThatIndicatesType) throws IOException {

        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            // Array.newInstance is used because a generic TheClass[] can't be created with new; a
            // negative count throws NegativeArraySizeException here.
            TheClass[] newArray = (TheClass[]) Array.newInstance(objectThatIndicatesType.getClass(), numItems);
            
            for (int i = 0; i < numItems; i++) {
                TheClass nextObject = readObjectPointer(theDataInput);
                newArray[i] = nextObject;
            }
            return newArray;
        } else {
            return null;
        }
    }
    
    /**
     * Same layout as writeObjectList: flag, length, then one pointer per element, null elements as
     * -1.
     */
    public <TheClass extends MySerializable> void writeObjectArray(DataOutput theDataOutput, TheClass[] theList) throws IOException {
        
        writeBoolean(theDataOutput, theList != null);
        
        if (theList != null) {
            theDataOutput.writeInt(theList.length);

            for (TheClass aValue : theList) {
                writeObjectPointer(theDataOutput, aValue);
            }
        }
    }
    
    
    
    
    // --------------------------------------------------
    
    public static int readIndex(DataInput theDataInput) throws IOException {
        // -1 is the only negative value allowed because it marks a null pointer; the upper bound
        // is checked by readObjectPointer against its table size.
        int theInt = theDataInput.readInt();
        if (theInt < -1) {
            throw new IOException("readIndex read int that was less than -1: " + theInt);
        }
        return theInt;
    }
    
    public static boolean readBoolean(DataInput theDataInput) throws IOException {
        // Read the boolean as a byte and throw an exception if it is neither 0 nor 1.
        byte theByte = theDataInput.readByte();
        if (theByte == 0) {
            return false;
        } else if (theByte == 1) {
            return true;
        } else {
            // Rather than treating any nonzero byte as true, other values fail here, so a read
            // that has drifted onto a non-flag byte stops with an IOException.
            throw new IOException("readBoolean read byte that was not 0 or 1: " + theByte);
        }
    }
    
    public static void writeBoolean(DataOutput theDataOutput, boolean theBoolean) throws IOException {
        // Write the boolean as a byte of 1 for true and 0 for false.
        if (theBoolean) {
            theDataOutput.writeByte(1);
        } else {
            theDataOutput.writeByte(0);
        }
    }
    
    /**
     * Layout: flag byte, int length, then one 0/1 byte per element; e.g. {true, false} is 1, 2, 1,
     * 0, taking 7 bytes.
     */
    public static boolean[] readBooleanArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            boolean[] newArray = new boolean[numItems];
            
            for (int i = 0; i < numItems; i++) {
                boolean newb = readBoolean(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void writeBooleanArray(DataOutput theDataOutput, boolean[] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeBoolean(theDataOutput, theArray[i]);
            }
        }
    }

    /**
     * Rows are read with readBooleanArray, so each row has its own flag and length and null rows
     * or rows of different lengths come back as written.
     */
    public static boolean[][] read2DBooleanArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            boolean[][] newArray = new boolean[numItems][];
            
            for (int i = 0; i < numItems; i++) {
                boolean[] newb = readBooleanArray(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void write2DBooleanArray(DataOutput theDataOutput, boolean[][] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeBooleanArray(theDataOutput, theArray[i]);
            }
        }
    }
    
    /**
     * Each slice goes through read2DBooleanArray, so the same null and ragged-row rules hold at
     * every level.
     */
    public static boolean[][][] read3DBooleanArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            boolean[][][] newArray = new boolean[numItems][][];
            
            for (int i = 0; i < numItems; i++) {
                boolean[][] newb = read2DBooleanArray(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void write3DBooleanArray(DataOutput theDataOutput, boolean[][][] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                write2DBooleanArray(theDataOutput, theArray[i]);
            }
        }
    }
    
    /**
     * A present value takes two bytes, flag 1 then the value byte; null takes one byte, 0.
     */
    public static Boolean readBooleanObject(DataInput theDataInput) throws IOException {
        
        boolean isValue = readBoolean(theDataInput);

        Boolean theBooleanObject = null;
        if (isValue) {
            theBooleanObject = new Boolean(readBoolean(theDataInput));
        }
        
        return theBooleanObject;
    }
    
    public static void writeBooleanObject(DataOutput theDataOutput, Boolean theBooleanObject) throws IOException {
        
        if (theBooleanObject == null) {
            // First write out a flag that tells whether a value follows.
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            // The Boolean is unboxed for the primitive writeBoolean; the null case was handled
            // above, so unboxing can't fail here.
            writeBoolean(theDataOutput, theBooleanObject);
        }
    }
    
    /**
     * Elements go through readBooleanObject, so null entries survive; e.g. [true, null] is 1, 2,
     * then 1, 1, then 0.
     */
    public static Vector<Boolean> readBooleanList(DataInput theDataInput) throws IOException {
        
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<Boolean> newList = new Vector<Boolean>();
            
            for (int i = 0; i < numItems; i++) {
                Boolean newb = readBooleanObject(theDataInput);
                newList.add(newb);
            }
            return newList;
        } else {
            return null;
        }
    }

    public static void writeBooleanList(DataOutput theDataOutput, Vector<Boolean> theList) throws IOException {
        
        if (theList == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                writeBooleanObject(theDataOutput, theList.get(i));
            }
        }
    }
    
    /**
     * Layout: flag, then red, green, blue and alpha as four ints, 17 bytes for a present color;
     * Color's constructor throws IllegalArgumentException if a component read is outside 0 to 255.
     */
    public static Color readColor(DataInput theDataInput) throws IOException {
        
        boolean isValue = readBoolean(theDataInput);

        if (isValue) {
            int red = theDataInput.readInt();
            int green = theDataInput.readInt();
            int blue = theDataInput.readInt();
            int alpha = theDataInput.readInt();
            return new Color(red, green, blue, alpha);
        } else {
            return null;
        }
    }
    
    public static void writeColor(DataOutput theDataOutput, Color theColor) throws IOException {
        
        if (theColor == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            // Components are written as full ints even though each fits in 0 to 255, and readColor
            // reads four ints to match.
            theDataOutput.writeInt(theColor.getRed());
            theDataOutput.writeInt(theColor.getGreen());
            theDataOutput.writeInt(theColor.getBlue());
            theDataOutput.writeInt(theColor.getAlpha());
        }
    }
    
    /**
     * Each element carries its own flag through readColor, so null colors inside the array
     * survive; a negative size throws NegativeArraySizeException.
     */
    public static Color[] readColorArray(DataInput theDataInput) throws IOException {
        
        boolean isValue = readBoolean(theDataInput);

        if (isValue) {
            int size = theDataInput.readInt();
            
            Color[] newPointArray = new Color[size];
            for (int i = 0; i < size; i++) {
                newPointArray[i] = readColor(theDataInput);
            }
        
        return newPointArray;
    } else {
        return null;
    }
}

/**
 * Mirror of readColorArray: flag, length, then one flagged color per element.
 */
public static void writeColorArray(DataOutput theDataOutput, Color[] theColorArray) throws IOException {
    
    if (theColorArray == null) {
        writeBoolean(theDataOutput, false);
    } else {
        writeBoolean(theDataOutput, true);

        theDataOutput.writeInt(theColorArray.length);

        for (int i = 0; i < theColorArray.length; i++) {
            writeColor(theDataOutput, theColorArray[i]);
        }
    }
}

/**
 * Same per-element null handling as readColorArray, collected into a Vector instead of an array.
 */
public static Vector<Color> readColorList(DataInput theDataInput) throws IOException {
    
    boolean listExists = readBoolean(theDataInput);

    if (listExists) {
        int numItems = theDataInput.readInt();
        Vector<Color> newList = new Vector<Color>();

        for (int i = 0; i < numItems; i++) {
            Color newb = readColor(theDataInput);
            newList.add(newb);
        }
        return newList;
    } else {
        return null;
    }
}

public static void writeColorList(DataOutput theDataOutput, Vector<Color> theList) throws IOException {
    
    if (theList == null) {
        writeBoolean(theDataOutput, false);
    } else {
        writeBoolean(theDataOutput, true);

        theDataOutput.writeInt(theList.size());

        for (int i = 0; i < theList.size(); i++) {
            writeColor(theDataOutput, theList.get(i));
        }
    }
}

    /**
     * Layout: flag, then x and y as ints, 9 bytes for a present point.
     */
    public static Point readPoint(DataInput theDataInput) throws IOException {
        
        boolean isValue = readBoolean(theDataInput);

        if (isValue) {
            int theX = theDataInput.readInt();
            int theY = theDataInput.readInt();
            return new Point(theX, theY);
        } else {
            return null;
        }
    }
    
    public static void writePoint(DataOutput theDataOutput, Point thePoint) throws IOException {
        
        if (thePoint == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            theDataOutput.writeInt(thePoint.x);
            theDataOutput.writeInt(thePoint.y);
        }
    }
    
    /**
     * Flag, count, then one flagged point per element, so null points in the list survive.
     */
    public static Vector<Point> readPointList(DataInput theDataInput) throws IOException {
        
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<Point> newList = new Vector<Point>();
            
            for (int i = 0; i < numItems; i++) {
                Point newb = readPoint(theDataInput);
                newList.add(newb);
            }
            return newList;
        } else {
            return null;
        }
    }

    public static void writePointList(DataOutput theDataOutput, Vector<Point> theList) throws IOException {
        
        if (theList == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                writePoint(theDataOutput, theList.get(i));
            }
        }
    }
    
    /** The maximum string length is (65535 / bytes), bytes is max number of bytes of each character.
     */
    public static String readString(DataInput theDataInput) throws IOException {
        
        // The flag comes from writeString; data written with plain writeUTF has no flag, so its
        // first length byte would be taken as the flag here.
        boolean stringExists = readBoolean(theDataInput);

        if (stringExists) {
            return theDataInput.readUTF();
        } else {
            return null;
        }
    }
    
    /** The maximum string length is (65535 / bytes), bytes is max number of bytes of each character.
     */
    public static void writeString(DataOutput theDataOutput, String theString) throws IOException {
        
        if (theString == null) {
            // writeUTF doesn't handle null objects, so first write out a flag that we included the string or not.
            // ToNote: This also means that I can't directly use standard readUTF and writeUTF because of this.
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            // writeUTF writes a 2-byte length and then modified UTF-8, and throws
            // UTFDataFormatException if the encoded text exceeds 65535 bytes.
            theDataOutput.writeUTF(theString);
        }
    }
    
    /**
     * Flag, count, then one flagged string per element, so null entries survive; a negative count
     * throws NegativeArraySizeException.
     */
    public static String[] readStringArray(DataInput theDataInput) throws IOException {
        
        boolean stringArrayExists = readBoolean(theDataInput);

        if (stringArrayExists) {
            int numItems = theDataInput.readInt();
            String[] newStringArray = new String[numItems];
            for (int i = 0; i < numItems; i++) {
                newStringArray[i] = readString(theDataInput);
            }
            return newStringArray;
        } else {
            return null;
        }
    }

    public static void writeStringArray(DataOutput theDataOutput, String[] theStringArray) throws IOException {
        
        if (theStringArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theStringArray.length);

            for (int i = 0; i < theStringArray.length; i++) {
                writeString(theDataOutput, theStringArray[i]);
            }
        }
    }
    
    /**
     * Same layout as readStringArray, so a stream written by writeStringArray can be read by this
     * method and the reverse.
     */
    public static Vector<String> readStringList(DataInput theDataInput) throws IOException {
        
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<String> newStringList = new Vector<String>();
            for (int i = 0; i < numItems; i++) {
                newStringList.add(readString(theDataInput));
            }
            return newStringList;
        } else {
            return null;
        }
    }

    public static void writeStringList(DataOutput theDataOutput, Vector<String> theStringList) throws IOException {
        
        if (theStringList == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theStringList.size());

            for (int i = 0; i < theStringList.size(); i++) {
                writeString(theDataOutput, theStringList.get(i));
            }
        }
    }
    
    /**
     * Layout: flag, length, then length ints with no per-element flag; e.g. {7, 8} is 1, 2, 7, 8,
     * taking 13 bytes.
     */
    public static int[] readIntArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            int[] newArray = new int[numItems];
            
            for (int i = 0; i < numItems; i++) {
                newArray[i] = theDataInput.readInt();
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void writeIntArray(DataOutput theDataOutput, int[] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                theDataOutput.writeInt(theArray[i]);
            }
        }
    }
    
    /**
     * Rows are read with readIntArray, each with its own flag; e.g. {{1, 2}, null} is 1, 2, then
     * 1, 2, 1, 2, and then 0.
     */
    public static int[][] read2DIntArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            int[][] newArray = new int[numItems][];
            
            for (int i = 0; i < numItems; i++) {
                int[] newb = readIntArray(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void write2DIntArray(DataOutput theDataOutput, int[][] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeIntArray(theDataOutput, theArray[i]);
            }
        }
    }

    /**
     * Unlike readIntArray, every element has a flag byte, so null Integers survive; e.g. [5, null]
     * is 1, 2, 1, 5, 0, taking 11 bytes.
     */
    public static Vector<Integer> readIntegerList(DataInput theDataInput) throws IOException {

        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<Integer> newList = new Vector<Integer>();

            for (int i = 0; i < numItems; i++) {
                boolean doesInt = readBoolean(theDataInput);
                
                Integer anInteger;
                if (doesInt) {
                    anInteger = new Integer(theDataInput.readInt());
                } else {
                    anInteger = null;
                }
                
                newList.add(anInteger);
            }
            return newList;
        } else{
            return null;
        }
    }

    /**
     * Mirror of readIntegerList; testing for null before intValue is what lets null elements be
     * written as a lone 0 byte.
     */
    public static void writeIntegerList(DataOutput theDataOutput, Vector<Integer> theList) throws IOException {

        boolean listExists = theList != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                Integer anInteger = theList.get(i);

                if (anInteger == null) {
                    writeBoolean(theDataOutput, false);
                } else {
                    // writing integer, so writing true.
                    writeBoolean(theDataOutput, true);
                    theDataOutput.writeInt(anInteger.intValue());
                }
            }
        }
    }

    /**
     * Eight bytes per element via readDouble, so values read back exactly as doubles, infinities
     * and NaN included.
     */
    public static double[] readDoubleArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            double[] newArray = new double[numItems];
            
            for (int i = 0; i < numItems; i++) {
                newArray[i] = theDataInput.readDouble();
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void writeDoubleArray(DataOutput theDataOutput, double[] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                theDataOutput.writeDouble(theArray[i]);
            }
        }
    }
    
    /**
     * Rows go through readDoubleArray, each with its own flag and length, so null and ragged rows
     * are kept.
     */
    public static double[][] read2DDoubleArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            double[][] newArray = new double[numItems][];
            
            for (int i = 0; i < numItems; i++) {
                double[] newb = readDoubleArray(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void write2DDoubleArray(DataOutput theDataOutput, double[][] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeDoubleArray(theDataOutput, theArray[i]);
            }
        }
    }
    
    /**
     * Each slice goes through read2DDoubleArray, so the same null and ragged rules hold at every
     * level.
     */
    public static double[][][] read3DDoubleArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            double[][][] newArray = new double[numItems][][];
            
            for (int i = 0; i < numItems; i++) {
                double[][] newb = read2DDoubleArray(theDataInput);
                newArray[i] = newb;
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void write3DDoubleArray(DataOutput theDataOutput, double[][][] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                write2DDoubleArray(theDataOutput, theArray[i]);
            }
        }
    }

    /**
     * Each element is flagged here and readDoubleArray then reads a second flag of its own, so a
     * present element costs two flag bytes; e.g. [{2.0}] is list flag 1, count 1, element flag 1,
     * array flag 1, length 1, then 2.0, taking 19 bytes.
     */
    public static Vector<double[]> readListOfDoubleArray(DataInput theDataInput) throws IOException {
        
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<double[]> newList = new Vector<double[]>();

            for (int i = 0; i < numItems; i++) {
                boolean doesObjectExist = readBoolean(theDataInput);
                
                double[] anObject;
                if (doesObjectExist) {
                    anObject = readDoubleArray(theDataInput);
                } else {
                    anObject = null;
                }
                
                newList.add(anObject);
            }
            return newList;
        } else {
            return null;
        }
    }

    public static void writeListOfDoubleArray(DataOutput theDataOutput, Vector<double[]> theList) throws IOException {

        boolean listExists = theList != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                double[] anObject = theList.get(i);

                if (anObject == null) {
                    writeBoolean(theDataOutput, false);
                } else {
                    // writing double array, so writing true.
                    writeBoolean(theDataOutput, true);
                    // writeDoubleArray writes its own flag after the one above, matching the two
                    // flags readListOfDoubleArray reads.
                    writeDoubleArray(theDataOutput, anObject);
                }
            }
        }
    }

    /**
     * Every element has a flag byte followed, when present, by an 8-byte double, so null entries
     * survive.
     */
    public static Vector<Double> readDoubleList(DataInput theDataInput) throws IOException {

        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<Double> newList = new Vector<Double>();

            for (int i = 0; i < numItems; i++) {
                boolean doesDouble = readBoolean(theDataInput);
                
                Double anDouble;
                if (doesDouble) {
                    anDouble = new Double(theDataInput.readDouble());
                } else {
                    anDouble = null;
                }
                
                newList.add(anDouble);
            }
            return newList;
        } else{
            return null;
        }
    }

    /**
     * Mirror of readDoubleList; the null check before doubleValue lets null elements be written as
     * a lone 0 byte.
     */
    public static void writeDoubleList(DataOutput theDataOutput, Vector<Double> theList) throws IOException {

        boolean listExists = theList != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                Double anDouble = theList.get(i);

                if (anDouble == null) {
                    writeBoolean(theDataOutput, false);
                } else {
                    // writing double, so writing true.
                    writeBoolean(theDataOutput, true);
                    theDataOutput.writeDouble(anDouble.doubleValue());
                }
            }
        }
    }

    
    /**
     * Flag, count, then one readDoubleList per slot, each with its own flag, so null slots and
     * null Doubles both survive.
     */
    public static Vector<Double>[] readArrayOfDoubleList(DataInput theDataInput) throws IOException {
		
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            @SuppressWarnings("unchecked") // Array of type Vector<Double> created, so can't specify in generic type.
            Vector<Double>[] newArray = (Vector<Double>[]) new Vector[numItems];

            for (int i = 0; i < numItems; i++) {
                Vector<Double> newList = readDoubleList(theDataInput);
                newArray[i] = newList;
            }
            return newArray;
        } else{
            return null;
        }
    }

    public static void writeArrayOfDoubleList(DataOutput theDataOutput, Vector<Double>[] theArray) throws IOException {

        boolean listExists = theArray != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeDoubleList(theDataOutput, theArray[i]);
            }
        }
    }

    
    
    /**
     * Rows come from readArrayOfDoubleList, giving nested flags for the outer array, each row,
     * each list and each Double.
     */
    public static Vector<Double>[][] readDoubleArrayOfDoubleList(DataInput theDataInput) throws IOException {
		
        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            @SuppressWarnings("unchecked") // A generic array of Vector<Double> can't be created directly, so can't specify in generic type.
            Vector<Double>[][] newArray = (Vector<Double>[][]) new Vector[numItems][];

            for (int i = 0; i < numItems; i++) {
                Vector<Double>[] newList = readArrayOfDoubleList(theDataInput);
                newArray[i] = newList;
            }
            return newArray;
        } else{
            return null;
        }
    }

    /**
     * Mirror of readDoubleArrayOfDoubleList: flag, length, then one writeArrayOfDoubleList per
     * row.
     */
    public static void writeDoubleArrayOfDoubleList(DataOutput theDataOutput, Vector<Double>[][] theArray) throws IOException {

        boolean listExists = theArray != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                writeArrayOfDoubleList(theDataOutput, theArray[i]);
            }
        }
    }

    
    
    
    
    
/**
 * Four bytes per element via readFloat with no per-element flag; a negative length throws
 * NegativeArraySizeException.
 */
public static float[] readFloatArray(DataInput theDataInput) throws IOException {
        
        boolean arrayExists = readBoolean(theDataInput);

        if (arrayExists) {
            int numItems = theDataInput.readInt();
            float[] newArray = new float[numItems];
            
            for (int i = 0; i < numItems; i++) {
                newArray[i] = theDataInput.readFloat();
            }
            return newArray;
        } else {
            return null;
        }
    }

    public static void writeFloatArray(DataOutput theDataOutput, float[] theArray) throws IOException {
        
        if (theArray == null) {
            writeBoolean(theDataOutput, false);
        } else {
            writeBoolean(theDataOutput, true);
            
            theDataOutput.writeInt(theArray.length);

            for (int i = 0; i < theArray.length; i++) {
                theDataOutput.writeFloat(theArray[i]);
            }
        }
    }
    
    /**
     * Every element has a flag byte followed, when present, by a 4-byte float, so null entries
     * survive.
     */
    public static Vector<Float> readFloatList(DataInput theDataInput) throws IOException {

        boolean listExists = readBoolean(theDataInput);

        if (listExists) {
            int numItems = theDataInput.readInt();
            Vector<Float> newList = new Vector<Float>();

            for (int i = 0; i < numItems; i++) {
                boolean doesFloat = readBoolean(theDataInput);
                
                Float anFloat;
                if (doesFloat) {
                    anFloat = new Float(theDataInput.readFloat());
                } else {
                    anFloat = null;
                }
                
                newList.add(anFloat);
            }
            return newList;
        } else{
            return null;
        }
    }

    /**
     * Mirror of readFloatList; the null check before floatValue lets null elements be written as a
     * lone 0 byte.
     */
    public static void writeFloatList(DataOutput theDataOutput, Vector<Float> theList) throws IOException {

        boolean listExists = theList != null;
        writeBoolean(theDataOutput, listExists);

        if (listExists) {
            theDataOutput.writeInt(theList.size());

            for (int i = 0; i < theList.size(); i++) {
                Float anFloat = theList.get(i);

                if (anFloat == null) {
                    writeBoolean(theDataOutput, false);
                } else {
                    // writing float, so writing true.
                    writeBoolean(theDataOutput, true);
                    theDataOutput.writeFloat(anFloat.floatValue());
                }
            }
        }
    }

    
}
