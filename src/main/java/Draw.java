/*
 * Loads, caches, recolors and draws the game's map art: terrain tiles, icons, projectiles, unit
 * sprites, health and ready bars, order paths, range overlays and aligned text. The instance side
 * keeps caches filled on demand from BMP files under the Mods folder named by Q.gm.mModFolderName.
 * These are mostly parallel name and image Vectors, or arrays indexed by a type's mIndex. A failed
 * load returns null and is not stored, so it is tried again on the next call. initDraw must run
 * first, since it allocates the arrays that the monster and hero image getters index. Unit sprites
 * are built by layering an equipped or weapon image beneath the body and recoloring yellow cloak
 * pixels; the faction 0 copy turns pure red into cyan. The static methods paint onto Q.mGraphics
 * and change its color, font or composite, restoring the composite wherever they alter it.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

/**
 * Instances hold the image caches and need initDraw before the monster and hero getters are used;
 * the static methods need no instance and draw through Q.mGraphics.
 */
public class Draw
{
	/**
	 * Alignment bit flags for drawString and its variants. Horizontal flags use the low bits and
	 * vertical ones start at 16, so one of each can be OR-ed together. Left and top are 0, meaning
	 * no adjustment.
	 */
	public static final int kAlignLeft = 0;
	public static final int kAlignRight = 1;
	public static final int kAlignCenterX = 2;
	public static final int kAlignJustifyX = 4;
	public static final int kAlignJustifyEdgesX = 8;
	public static final int kAlignTop = 0;
	public static final int kAlignBottom = 16;
	public static final int kAlignCenterY = 32;
	public static final int kAlignJustifyY = 64;
	public static final int kAlignJustifyEdgesY = 128;

	/**
	 * Direction codes, used as loop indices 0 to 3 in the flood fill and passed to Main.addDir by
	 * drawBrackets.
	 */
	public static final int kDirUp = 0;
	public static final int kDirLeft = 1;
	public static final int kDirDown = 2;
	public static final int kDirRight = 3;

	// height in pixels of the health bar drawn above a unit on the map
	public static final int kHealthBarHeight = 5;
	
	/**
	 * Length in pixels of each arrowhead stroke, and its angle in degrees off the path line, both
	 * used by drawArrowHeads.
	 */
	public static final double kOrderPathArrowLength = 8.0;
	public static final double kOrderPathArrowAngleOffset = 27.0;
	
	/**
	 * Variants of the weapon enhance outline: bonus or penalty color, each in a darkened and a
	 * brightened form; drawUnit alternates the dark and light variant so the outline blinks.
	 */
	public static final int kTypeBonusDark = 0;
	public static final int kTypeBonusLight = 1;
	public static final int kTypePenaltyDark = 2;
	public static final int kTypePenaltyLight = 3;

	/**
	 * Terrain art file names; entry i is loaded into mTerrainImages[i], and index 1 is the only
	 * one initDraw leaves undarkened.
	 */
	public static final String[] kTerrainImageNames = {
		"Empty",
		"Entrance",
		"Wall",
		"Pit",
		"Corpse"
	};
	
	public BufferedImage[] mTerrainImages;

	/**
	 * Each image Vector pairs with the name Vector after it: a name's index is its image's index,
	 * since the getters append to both together.
	 */
	public Vector<BufferedImage> mIconImages = new Vector<BufferedImage>();
	public Vector<String> mIconImageNames = new Vector<String>();
	public Vector<BufferedImage> mProjectileImages = new Vector<BufferedImage>();
	public Vector<String> mProjectileImageNames = new Vector<String>();
	public Vector<BufferedImage> mSpellIconImages = new Vector<BufferedImage>();
	public Vector<String> mSpellIconImageNames = new Vector<String>();
	public Vector<BufferedImage> mEquippedImages = new Vector<BufferedImage>();
	public Vector<String> mEquippedImageNames = new Vector<String>();
	public Vector<BufferedImage> mHeroArmorImages = new Vector<BufferedImage>();
	public Vector<String> mHeroArmorImageNames = new Vector<String>();

	/**
	 * One cache pair per buyable type, indexed by BuyableType.mIndex; while these are null, before
	 * initDraw, getBuyableIcon loads without caching.
	 */
	public Vector<BufferedImage>[] mBuyableIconImages;
	public Vector<String>[] mBuyableIconImageNames;
	
	/**
	 * First index is the faction, 0 or 1; the second is MonsterType.mIndex or HeroClass.mIndex.
	 * Both faction slots of a type are filled together on its first request.
	 */
	public BufferedImage[][] mMonsterImages; // [faction]
	public BufferedImage[][] mHeroImages; // [faction]

	public Vector<BufferedImage> mUnitImages;
	public Vector<BufferedImage> mUnitDamageImages;
	public Vector<BufferedImage>[] mUnitWeaponEnhanceImages;
	public Vector<BufferedImage> mDelayedDeployUnitImages;

	public BufferedImage mQuestsIcon;
	public BufferedImage mArmoryIcon;
	public BufferedImage mCancelOrderIcon;
	
	/**
	 * Allocated on first use, sized by the buyable type count at that moment.
	 */
	public BufferedImage[] mBuyableTypeIcons; // [BuyableType]
	public BufferedImage[][] mBuyableCatIcons; // [BuyableType][BuyableCat]

	/**
	 * Allocates the per-type caches and preloads every monster type's sprite. On the first monster
	 * image that fails to load, it reports through Q.gm.parseError and returns false, so later
	 * monster types stay unloaded.
	 */
	public boolean initDraw()
	{
		mTerrainImages = new BufferedImage[kTerrainImageNames.length];
		for (int i=0; i<mTerrainImages.length; i++)
		{
			// Each terrain file is loaded unconditionally; darkenImage at 0.6 keeps 40 percent of
			// each channel, so a (200, 100, 50) pixel becomes (80, 40, 20).
			mTerrainImages[i] = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Terrain/" + kTerrainImageNames[i] + ".bmp");
			if (i != 1)
				mTerrainImages[i] = darkenImage(mTerrainImages[i], 0.6f); // all terrain images except the entrance are darkened
		}

		// Every BuyableType.mIndex passed to the buyable icon getters must be below the size taken
		// here.
		mBuyableIconImages = new Vector[Q.gm.mBuyableTypes.size()];
		mBuyableIconImageNames = new Vector[Q.gm.mBuyableTypes.size()];
		for (int i=0; i<Q.gm.mBuyableTypes.size(); i++)
		{
			mBuyableIconImages[i] = new Vector<BufferedImage>();
			mBuyableIconImageNames[i] = new Vector<String>();
		}

		// Row 0 and row 1 hold the two faction variants; getMonsterImage and getHeroClassImage
		// index these arrays directly and so depend on this allocation.
		mMonsterImages = new BufferedImage[2][Q.gm.mMonsterTypes.size()];
		mHeroImages = new BufferedImage[2][Q.gm.mHeroClasses.size()];

		for (MonsterType monsterType : Q.gm.mMonsterTypes)
		{
			// Requesting faction 1 builds and caches both faction variants of the monster as a
			// side effect.
			BufferedImage image = getMonsterImage(monsterType, 1);
			if (image == null)
			{
				Q.gm.parseError("Failed to load monster type image: " + monsterType.mImageName, null);
				return false;
			}
		}

		return true;
	}

	/**
	 * A hit returns the stored image; a miss loads Art/Icons/<name>.bmp and stores it under the
	 * cleaned name. A failed load returns null without storing. For example "Fire Bolt's" becomes
	 * the key "FireBolts".
	 */
	public BufferedImage getIconImage(String imageName)
	{
		imageName = imageName.replaceAll(" ", ""); // remove spaces in case they were left in the image's name
		imageName = imageName.replaceAll("'", ""); // remove apostrophes in case they were left in the image's name

		// A -1 result from Q.gm.findStringInVector is the miss case handled below.
		int index = Q.gm.findStringInVector(imageName, mIconImageNames);
		if (index == -1)
		{
			BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Icons/" + imageName + ".bmp");
			if (newImage == null)
				return null;

			mIconImages.add(newImage);
			mIconImageNames.add(imageName);
			return newImage;
		}
		
		return mIconImages.elementAt(index);
	}
	
	/**
	 * Same cache scheme as getIconImage, over the Art/Projectiles folder and its own Vector pair.
	 */
	public BufferedImage getProjectileImage(String imageName)
	{
		imageName = imageName.replaceAll(" ", ""); // remove spaces in case they were left in the image's name
		imageName = imageName.replaceAll("'", ""); // remove apostrophes in case they were left in the image's name
		
		int index = Q.gm.findStringInVector(imageName, mProjectileImageNames);
		if (index == -1)
		{
			BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Projectiles/" + imageName + ".bmp");
			if (newImage == null)
				return null;

			mProjectileImages.add(newImage);
			mProjectileImageNames.add(imageName);
			return newImage;
		}
		
		return mProjectileImages.elementAt(index);
	}

	/**
	 * Same cache scheme, but the name is used as given with no stripping, so "Fire Bolt" and
	 * "FireBolt" are separate keys and separate files.
	 */
	public BufferedImage getSpellIcon(String imageName)
	{
		int index = Q.gm.findStringInVector(imageName, mSpellIconImageNames);
		if (index == -1)
		{
			BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Icons/Spells/" + imageName + ".bmp");
			if (newImage == null)
				return null;

			mSpellIconImages.add(newImage);
			mSpellIconImageNames.add(imageName);
			return newImage;
		}
		
		return mSpellIconImages.elementAt(index);
	}

	/**
	 * Caches per buyable type, so the same item name under two types maps to two files,
	 * Art/Icons/Buyables/<type name>/<name>.bmp.
	 */
	public BufferedImage getBuyableIcon(BuyableType buyableType, String buyableName)
	{
		buyableName = buyableName.replaceAll(" ", ""); // remove spaces in case they were left in the item's name
		buyableName = buyableName.replaceAll("'", ""); // remove apostrophes in case they were left in the item's name

		int index = -1;
		// Before initDraw allocates the per-type Vectors, the icon is loaded on every call and
		// never stored.
		if (mBuyableIconImageNames != null)
			index = Q.gm.findStringInVector(buyableName, mBuyableIconImageNames[buyableType.mIndex]);

		if (index == -1)
		{
			BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Icons/Buyables/" + buyableType.mName + "/" + buyableName + ".bmp");
			if (newImage == null)
				return null;

			if (mBuyableIconImageNames != null)
			{
				mBuyableIconImages[buyableType.mIndex].add(newImage);
				mBuyableIconImageNames[buyableType.mIndex].add(buyableName);
			}
			
			return newImage;
		}

		return mBuyableIconImages[buyableType.mIndex].elementAt(index);
	}

	// looks in the monster art folder first, then in the weapon art folder
	public BufferedImage getEquippedImage(String imageName)
	{
		// Only spaces and commas are stripped here, not apostrophes, unlike the icon and
		// projectile getters.
		imageName = imageName.replaceAll(" ", ""); // remove spaces in case they were left in the weapon/monster's name
		imageName = imageName.replaceAll(",", ""); // remove commas in case they were left in the weapon/monster's name

		int index = Q.gm.findStringInVector(imageName, mEquippedImageNames);
		if (index == -1)
		{
			BufferedImage newImage = null;
			
			// Monster art wins: the weapon folder is checked only when no file of that name exists
			// under Art/Monsters, so a name present in both resolves to the monster file.
			String filepath = "Mods/" + Q.gm.mModFolderName + "/Art/Monsters/" + imageName + ".bmp";
			if (new File(filepath).isFile())
			{
				newImage = Main.loadBMP(filepath);
			}
			else
			{
				filepath = "Mods/" + Q.gm.mModFolderName + "/Art/Weapons/" + imageName + ".bmp";
				if (new File(filepath).isFile())
				{
					newImage = Main.loadBMP(filepath);
				}
			}

			if (newImage == null) // return null if equipped image not found, without reporting an error
				return null;

			mEquippedImages.add(newImage);
			mEquippedImageNames.add(imageName);
			return newImage;
		}
		
		return mEquippedImages.elementAt(index);
	}

	/**
	 * Cache over Art/Heroes with the name used unchanged; the file is loaded only if it exists,
	 * and a missing one gives null with no report.
	 */
	public BufferedImage getHeroArmorImage(String imageName)
	{
		int index = Q.gm.findStringInVector(imageName, mHeroArmorImageNames);
		if (index == -1)
		{
			BufferedImage newImage = null;

			String filepath = "Mods/" + Q.gm.mModFolderName + "/Art/Heroes/" + imageName + ".bmp";
			if (new File(filepath).isFile())
			{
				newImage = Main.loadBMP(filepath);
			}

			if (newImage == null) // return null if hero armor image not found, without reporting an error
				return null;

			mHeroArmorImages.add(newImage);
			mHeroArmorImageNames.add(imageName);
			return newImage;
		}

		return mHeroArmorImages.elementAt(index);
	}
	
	/**
	 * Builds the sprite on a transparent ARGB canvas the size of the body: the monster type's
	 * weapon image, then the cloak-recolored body over it. The result fills the faction 1 slot and
	 * its red-to-cyan conversion fills faction 0, so the first call for either faction builds
	 * both. faction must be 0 or 1.
	 */
	public BufferedImage getMonsterImage(MonsterType monsterType, int faction)
	{
		if (mMonsterImages[faction][monsterType.mIndex] != null)
			return mMonsterImages[faction][monsterType.mIndex];

		String name = monsterType.mImageName;
		
		BufferedImage monsterImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Monsters/" + name + ".bmp");
		if (monsterImage == null)
			return null;
		
		// Recoloring runs on the body alone before compositing, so yellow pixels of the weapon
		// image are left as they are.
		if (monsterType.mCloakColor != null)
			monsterImage = yellowToColorImage(monsterImage, monsterType.mCloakColor);
		
		BufferedImage weaponImage = null;
		if (monsterType.mWeaponImageName != null)
			weaponImage = Q.mDraw.getEquippedImage(monsterType.mWeaponImageName);

		// The canvas takes the body's size, so a weapon image larger than the body is clipped at
		// its edges.
		BufferedImage newImage = new BufferedImage(monsterImage.getWidth(), monsterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = (Graphics2D)newImage.getGraphics();
		imageGraphics.setColor(Q.kTransparent);
		imageGraphics.fillRect(0, 0, newImage.getWidth(), newImage.getHeight()); // clear whole image to all transparent

		// The weapon is drawn first so the body covers it where they overlap.
		if (weaponImage != null)
			imageGraphics.drawImage(weaponImage, 0, 0, null);
		imageGraphics.drawImage(monsterImage, 0, 0, null);

		// faction 1 keeps the original image, faction 0 gets the cyan version
		mMonsterImages[1][monsterType.mIndex] = newImage;
		// The conversion runs on the composite, so pure red in the weapon image turns cyan too.
		mMonsterImages[0][monsterType.mIndex] = redToCyanImage(newImage);

		return mMonsterImages[faction][monsterType.mIndex];
	}

	/**
	 * Like getMonsterImage without the weapon layer or cloak recolor: the loaded file is stored as
	 * is for faction 1 and its red-to-cyan copy for faction 0.
	 */
	public BufferedImage getHeroClassImage(HeroClass heroClass, int faction)
	{
		if (mHeroImages[faction][heroClass.mIndex] != null)
			return mHeroImages[faction][heroClass.mIndex];

		String name = heroClass.mImageName;

		BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Heroes/" + name + ".bmp");
		if (newImage == null)
			return null;

		// faction 1 keeps the original image, faction 0 gets the cyan version
		mHeroImages[1][heroClass.mIndex] = newImage;
		mHeroImages[0][heroClass.mIndex] = redToCyanImage(newImage);

		return mHeroImages[faction][heroClass.mIndex];
	}

	// returns null if the image can't be loaded
	public BufferedImage getBuyableTypeIcon(BuyableType buyableType)
	{
		if (mBuyableTypeIcons == null)
			mBuyableTypeIcons = new BufferedImage[Q.gm.mBuyableTypes.size()];

		if (mBuyableTypeIcons[buyableType.mIndex] != null)
			return mBuyableTypeIcons[buyableType.mIndex];

		String name = buyableType.mName;
		BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Icons/ItemType/" + name + ".bmp");
		if (newImage == null)
			return null;

		mBuyableTypeIcons[buyableType.mIndex] = newImage;
		return mBuyableTypeIcons[buyableType.mIndex];
	}

	// returns null if the image can't be loaded
	public BufferedImage getBuyableCatIcon(BuyableCat buyableCat)
	{
		// The outer array is allocated once for all types, and each inner row on first use for its
		// type, sized by that type's category count at that moment.
		if (mBuyableCatIcons == null)
			mBuyableCatIcons = new BufferedImage[Q.gm.mBuyableTypes.size()][];

		BuyableType buyableType = buyableCat.mBuyableType;
		if (mBuyableCatIcons[buyableType.mIndex] == null)
			mBuyableCatIcons[buyableType.mIndex] = new BufferedImage[buyableType.mBuyableCats.size()];

		if (mBuyableCatIcons[buyableType.mIndex][buyableCat.mIndex] != null)
			return mBuyableCatIcons[buyableType.mIndex][buyableCat.mIndex];

		BufferedImage newImage = Main.loadBMP("Mods/" + Q.gm.mModFolderName + "/Art/Icons/ItemCategory/" + buyableType.mName + "/" + buyableCat.mName + ".bmp");
		if (newImage == null)
			return null;

		mBuyableCatIcons[buyableType.mIndex][buyableCat.mIndex] = newImage;

		return mBuyableCatIcons[buyableType.mIndex][buyableCat.mIndex];
	}

	/**
	 * mType 0 selects the hero path; any other value builds from mMonsterType.
	 */
	public BufferedImage createUnitImage(Unit unit)
	{
		if (unit.mType == 0)
			return createHeroUnitImage(unit.mHeroInTown, unit.mEquipped, unit.mPermFaction);

		return createMonsterUnitImage(unit.mMonsterType, unit.mPermFaction);
	}

	/**
	 * Returns a fresh copy of the cached faction sprite, so drawing on the result leaves the
	 * shared cache untouched.
	 */
	public BufferedImage createMonsterUnitImage(MonsterType monsterType, int faction)
	{
		BufferedImage monsterImage = getMonsterImage(monsterType, faction);
		if (monsterImage == null)
		{
			System.out.println("monsterType " + monsterType.mName + " has no image");
		}

		BufferedImage newImage = new BufferedImage(monsterImage.getWidth(), monsterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = (Graphics2D)newImage.getGraphics();
		imageGraphics.setColor(Q.kTransparent);
		imageGraphics.fillRect(0, 0, newImage.getWidth(), newImage.getHeight()); // clear whole image to all transparent
		imageGraphics.drawImage(monsterImage, 0, 0, null);
		
		return newImage;
	}

	// NOTE: the created image starts out fully transparent before the layers are drawn onto it
	public BufferedImage createHeroUnitImage(HeroInTown heroInTown, Ability equipped, int faction)
	{
		// Composited on every call rather than cached, from the hero class sprite, the equipped
		// ability's image and a cloak color. The cached class image is not altered, since
		// yellowToColorImage returns a new image.
		HeroClass heroClass = heroInTown.mHeroClass;
		BufferedImage heroClassImage = getHeroClassImage(heroClass, faction);
		if (heroClassImage == null)
		{
			System.out.println("heroClass " + heroClass.mName + " has no image");
			heroClassImage = new BufferedImage(Q.gm.mMapSpaceSize, Q.gm.mMapSpaceSize, BufferedImage.TYPE_INT_ARGB); // a blank, fully transparent one stands in
		}

		BufferedImage equippedImage = null;
		if (equipped != null && equipped.mAbilityTemplate.mEquippedImageName != null)
		{
			equippedImage = getEquippedImage(equipped.mAbilityTemplate.mEquippedImageName);
		}
		HeroArmor heroArmor = heroInTown.getHeroArmor();
		HeroArmorT heroArmorT = null;
		if (heroArmor != null)
			heroArmorT = heroArmor.getHeroArmorTemplate();

		// Cloak color priority is the hero class's own color, then the armor template's, then
		// Q.kBrown, so a cloak recolor is applied to every hero.
		Color cloakColor = heroClass.mCloakColor;
		if (cloakColor == null && heroArmorT != null)
			cloakColor = heroArmorT.mCloakColor;
		if (cloakColor == null)
			cloakColor = Q.kBrown;
		
		if (cloakColor != null)
			heroClassImage = yellowToColorImage(heroClassImage, cloakColor);
		
		// Same layering as monsters: the equipped image first, the recolored hero on top, clipped
		// to the hero sprite's size.
		BufferedImage newImage = new BufferedImage(heroClassImage.getWidth(), heroClassImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = (Graphics2D)newImage.getGraphics();
		imageGraphics.setColor(Q.kTransparent);
		imageGraphics.fillRect(0, 0, newImage.getWidth(), newImage.getHeight()); // clear whole image to all transparent

		if (equippedImage != null)
			imageGraphics.drawImage(equippedImage, 0, 0, null);
		imageGraphics.drawImage(heroClassImage, 0, 0, null);
		
		return newImage;
	}

	// creates a transparent image with the outline of the equipped part colored
	public BufferedImage createUnitWeaponEnhanceImage(Unit unit, int type)
	{
		// first, get the image and create the destination image
		
		BufferedImage equippedImage = null;
		if (unit.mMonsterType != null)
		{
			String weaponImageName = unit.mMonsterType.mWeaponImageName; 
			
			if (weaponImageName != null)
				equippedImage = Q.mDraw.getEquippedImage(weaponImageName);
		}
		else if (unit.mEquipped != null && unit.mEquipped.mAbilityTemplate.mEquippedImageName != null)
		{
			equippedImage = Q.mDraw.getEquippedImage(unit.mEquipped.mAbilityTemplate.mEquippedImageName);
		}

		if (equippedImage == null)
			return null;

		int width = equippedImage.getWidth();
		int height = equippedImage.getHeight();
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = (Graphics2D)newImage.getGraphics();
		imageGraphics.setColor(Q.kTransparent);
		imageGraphics.fillRect(0, 0, newImage.getWidth(), newImage.getHeight()); // clear whole image to all transparent

		// getRGB returns the pixels row by row, so pixel (x, y) is at rgbData[x + y*width].
		int[] rgbData = equippedImage.getRGB(0, 0, width, height, null, 0, width);
		// Explicit stack of pixels still to visit, starting with (0, 0) and doubled when full, so
		// large images need no recursion.
		int[] toProcessX = new int[20];
		int[] toProcessY = new int[20];
		// A pixel is marked when popped, not when pushed, so it can be pushed twice before it is
		// first processed; a second pass only replots the same points.
		boolean[][] processed = new boolean[width][height];
		int toProcessCount = 1;

		int processingX;
		int processingY;
		int testX;
		int testY;
		int test2X;
		int test2Y;

		toProcessX[0] = 0;
		toProcessY[0] = 0;

		// Any other type value leaves the color at Q.kTransparent, set just above.
		switch (type) {
			case kTypeBonusDark:
				imageGraphics.setColor(Q.gm.mWeaponBonusColor.darker());
				break;
			case kTypeBonusLight:
				imageGraphics.setColor(Main.brightenColor(Q.gm.mWeaponBonusColor));
				break;
			case kTypePenaltyDark:
				imageGraphics.setColor(Q.gm.mWeaponPenaltyColor.darker());
				break;
			case kTypePenaltyLight:
				imageGraphics.setColor(Main.brightenColor(Q.gm.mWeaponPenaltyColor));
				break;
		}

		// flood fill the magenta background from the top left corner, coloring the pixels along its border
		while (toProcessCount > 0)
		{
			// Pops from the end of the stack, so the fill runs depth first.
			processingX = toProcessX[toProcessCount-1];
			processingY = toProcessY[toProcessCount-1];
			toProcessCount--;
			processed[processingX][processingY] = true;

			// first, add all neighbors that should be processed
			for (int i=0; i<4; i++)
			{
				testX = processingX;
				testY = processingY;
				// Each i moves the test point by one pixel along one axis; the four together cover
				// the horizontal and vertical neighbors.
				switch (i) {
					case kDirUp: testX++; break;
					case kDirLeft: testX--; break;
					case kDirDown: testY++; break;
					case kDirRight: testY--; break;
				}
				if (testX < 0 || testX >= width || testY < 0 || testY >= height)
					continue;

				// Neighbors whose value equals 0xFF00FF join the fill; any other in-bounds
				// neighbor makes the current pixel a border pixel.
				if (rgbData[testX + testY*width] == 0xFF00FF)
				{
					if (!processed[testX][testY])
					{
						// Growth happens when the count reaches the array length, just before the
						// write that would overflow: 20 slots, then 40, 80 and so on.
						if (toProcessCount > toProcessX.length-1) // double the size of the toProcess arrays if necessary
						{
							int[] newToProcessX = new int[toProcessX.length*2];
							int[] newToProcessY = new int[toProcessX.length*2];
							System.arraycopy(toProcessX, 0, newToProcessX, 0, toProcessX.length);
							System.arraycopy(toProcessY, 0, newToProcessY, 0, toProcessX.length);
							toProcessX = newToProcessX;
							toProcessY = newToProcessY;
						}
						toProcessX[toProcessCount] = testX;
						toProcessY[toProcessCount] = testY;
						toProcessCount++;
					}
				}
				else
				{
					// The current fill pixel is plotted, not the neighbor, so the outline lies on
					// the filled side, just outside the shape.
					imageGraphics.drawLine(processingX, processingY, processingX, processingY);
					
					// also color the background neighbors of this border pixel
					for (int k=0; k<4; k++)
					{
						test2X = processingX;
						test2Y = processingY;
						switch (k) {
							case kDirUp: test2X++; break;
							case kDirLeft: test2X--; break;
							case kDirDown: test2Y++; break;
							case kDirRight: test2Y--; break;
						}
						if (test2X < 0 || test2X >= width || test2Y < 0 || test2Y >= height)
							continue;
	
						if (rgbData[test2X + test2Y*width] == 0xFF00FF)
							imageGraphics.drawLine(test2X, test2Y, test2X, test2Y);
					}
				}
			}
		}
		
		return newImage;
	}
	
	// darkens all non-transparent pixels by the given portion
	public static BufferedImage darkenImage(BufferedImage image, float darkenPortion)
	{
		// colorMult is the fraction kept, so a darkenPortion of 0.6 keeps 40 percent. Any pixel
		// with nonzero alpha comes out fully opaque; fully transparent pixels are copied
		// unchanged.
		float colorMult = 1.0f - darkenPortion;

		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int rgbArray[] = new int[image.getWidth() * image.getHeight()];
		
		rgbArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());

		for (int i=0; i<rgbArray.length; i++)
		{
			if ((rgbArray[i] & 0xFF000000) == 0x00000000)
				continue;

			int red = (rgbArray[i] & 0x00FF0000) >> 16;
			int green = (rgbArray[i] & 0x0000FF00) >> 8;
			int blue = (rgbArray[i] & 0x000000FF);

			red = (int)(red * colorMult);
			green = (int)(green * colorMult);
			blue = (int)(blue * colorMult);

			rgbArray[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
		}

		newImage.setRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		return newImage;
	}

	/**
	 * Only pure red pixels, with red above 0 and green and blue at 0, change: the red value moves
	 * into green and blue, so (180, 0, 0) becomes (0, 180, 180). Other pixels with nonzero alpha
	 * keep their color but become fully opaque; fully transparent ones are copied unchanged.
	 */
	public static BufferedImage redToCyanImage(BufferedImage image)
	{
		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int rgbArray[] = new int[image.getWidth() * image.getHeight()];
		
		rgbArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());

		for (int i=0; i<rgbArray.length; i++)
		{
			if ((rgbArray[i] & 0xFF000000) == 0x00000000)
				continue;

			int red = (rgbArray[i] & 0x00FF0000) >> 16;
			int green = (rgbArray[i] & 0x0000FF00) >> 8;
			int blue = (rgbArray[i] & 0x000000FF);

			if (red > 0 && green == 0 && blue == 0)
			{
				green = red;
				blue = red;
				red = 0;
			}

			rgbArray[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
		}

		newImage.setRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		return newImage;
	}
	
	/**
	 * Only pure yellow pixels, with red equal to green and above 0 and blue 0, are recolored. They
	 * take toColor scaled by red / 255, so shading survives: (128, 128, 0) with toColor (200, 100,
	 * 50) becomes (100, 50, 25). Other pixels keep their color, with nonzero alpha forced opaque
	 * as in darkenImage.
	 */
	public static BufferedImage yellowToColorImage(BufferedImage image, Color toColor)
	{
		BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		int rgbArray[] = new int[image.getWidth() * image.getHeight()];
		
		rgbArray = image.getRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		
		for (int i=0; i<rgbArray.length; i++)
		{
			if ((rgbArray[i] & 0xFF000000) == 0x00000000)
				continue;
			
			int red = (rgbArray[i] & 0x00FF0000) >> 16;
			int green = (rgbArray[i] & 0x0000FF00) >> 8;
			int blue = (rgbArray[i] & 0x000000FF);

			if (red > 0 && green == red && blue == 0)
			{
				// recolor the yellow, keeping its brightness
				int brightness = red;
				red = (toColor.getRed() * brightness) / 255;
				green = (toColor.getGreen() * brightness) / 255;
				blue = (toColor.getBlue() * brightness) / 255;
			}

			rgbArray[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
		}

		newImage.setRGB(0, 0, image.getWidth(), image.getHeight(), rgbArray, 0, image.getWidth());
		return newImage;
	}
	
	/**
	 * Centers within one map space. With mMapSpaceSize 32, a 24-pixel image is drawn 4 pixels in,
	 * and a 40-pixel image starts 4 pixels before x and y. Integer division drops the half pixel
	 * for odd differences.
	 */
	public static void drawImageCentered(BufferedImage image, int x, int y)
	{
		// adjust draw placement if image is not the same size as the map space rectangle
		x += (Q.gm.mMapSpaceSize - image.getWidth()) / 2;
		y += (Q.gm.mMapSpaceSize - image.getHeight()) / 2;

		Q.mGraphics.drawImage(image, x, y, null);
	}

	/**
	 * Same centering as the overload above, but onto the given graphics instead of Q.mGraphics.
	 */
	public static void drawImageCentered(Graphics2D graphics, BufferedImage image, int x, int y)
	{
		// adjust draw placement if image is not the same size as the map space rectangle
		x += (Q.gm.mMapSpaceSize - image.getWidth()) / 2;
		y += (Q.gm.mMapSpaceSize - image.getHeight()) / 2;

		graphics.drawImage(image, x, y, null);
	}
	
	public static void drawImage(BufferedImage image, int x, int y)
	{
		Q.mGraphics.drawImage(image, x, y, null);
	}

	/**
	 * The transform places the image's top left at x, y and rotates by rotation radians around the
	 * image's center, so the image turns in place; the center uses integer halves of width and
	 * height.
	 */
	public static void drawImage(BufferedImage image, int x, int y, float rotation)
	{
		Graphics2D graphics = Q.mGraphics;

		AffineTransform at = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, x, y);
		at.rotate(rotation, image.getWidth() / 2, image.getHeight() / 2);
		graphics.drawImage(image, at, null);
	}

	public static void drawImage(Graphics2D graphics, BufferedImage image, int x, int y, float rotation)
	{
		AffineTransform at = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, x, y);
		at.rotate(rotation, image.getWidth() / 2, image.getHeight() / 2);
		graphics.drawImage(image, at, null);
	}

	/**
	 * Draws one unit sprite centered in its map space. An optional blended black square goes
	 * behind it, then the blinking weapon enhance outline, then the sprite; outline and sprite are
	 * rotated by the unit's rotation plus any swivel offset. Delayed deploy units get their deploy
	 * order number on top.
	 */
	public static void drawUnit(Unit unit, boolean isDelayedDeploy, boolean drawBlendedBlackSquare)
	{
		if (isDelayedDeploy)
			drawBlendedBlackSquare = true;

		Point pos = unit.getPixelPosition();
		BufferedImage image = unit.getImage();
		pos.x += (Q.gm.mMapSpaceSize - image.getWidth()) / 2;
		pos.y += (Q.gm.mMapSpaceSize - image.getHeight()) / 2;

		float rotation = unit.mRotation;

		// A swivel lasts 400 ms of Q.mBattle.mGameTime. Once it is over, the start time is reset
		// to 0, which skips this branch until a new swivel starts.
		if (unit.mSwivelAnimStartTime > 0)
		{
			if (unit.mSwivelAnimStartTime + 400.0 < Q.mBattle.mGameTime) // swivel animation is over
			{
				unit.mSwivelAnimStartTime = 0;
			} else {
				double attackAnimPortion;

				attackAnimPortion = (Q.mBattle.mGameTime - unit.mSwivelAnimStartTime) / 400.0;

				// The portion p, running from 0 to 1, is shaped into a triangle wave: from 0 down
				// to -0.25, up to 0.25, then back to 0.
				if (attackAnimPortion < 0.25f)
					attackAnimPortion = -attackAnimPortion;
				else if (attackAnimPortion < 0.75f)
					attackAnimPortion -= 0.5;
				else
					attackAnimPortion = 1.0 - attackAnimPortion;

				// The multiplier equals pi, so the peak swing is plus or minus a quarter pi, 45
				// degrees; at p = 0.1 the offset is -0.1 pi, about -18 degrees.
				rotation += attackAnimPortion * 2.0 * 0.25 * Math.PI * 2.0;
			}
		}

		// blink between the dark and light weapon enhance images
		BufferedImage weaponEnhanceImage = null;
		double weaponOutputAdjust = unit.mWeaponOutputAdjust;
		// An adjust of about 1.0 means neither bonus nor penalty and draws no outline.
		if (!Q.closeToZero(weaponOutputAdjust - 1.0))
		{
			if (weaponOutputAdjust > 1.0)
			{
				// Alternates every 250 ms: dark for the first half of each 500 ms cycle, light for
				// the second.
				if ((System.currentTimeMillis() % 500)  < 250)
					weaponEnhanceImage = unit.getWeaponEnhanceImage(kTypeBonusDark);
				else
					weaponEnhanceImage = unit.getWeaponEnhanceImage(kTypeBonusLight);
			} else if (weaponOutputAdjust < 1.0)
			{
				if ((System.currentTimeMillis() % 500)  < 250)
					weaponEnhanceImage = unit.getWeaponEnhanceImage(kTypePenaltyDark);
				else
					weaponEnhanceImage = unit.getWeaponEnhanceImage(kTypePenaltyLight);
			}
		}

		if (drawBlendedBlackSquare)
		{
			// Fills the whole map space at 70 percent opacity, using the unadjusted pixel position
			// because it covers the space rather than the image; the previous composite is
			// restored right after.
			AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
			Composite oldComposite = Q.mGraphics.getComposite();
			Q.mGraphics.setComposite(alphaComposite);
			// fill the whole map space with blended black
			Point unitPos = unit.getPixelPosition();
			Q.mGraphics.setColor(Color.BLACK);
			Q.mGraphics.fillRect(unitPos.x, unitPos.y, Q.gm.mMapSpaceSize, Q.gm.mMapSpaceSize);
			Q.mGraphics.setComposite(oldComposite);
		}
		
		Composite oldComposite = null;
		// Makes the outline and sprite draw at 55 percent opacity; the composite is restored
		// before the label is drawn.
		if (isDelayedDeploy && !drawBlendedBlackSquare)
		{
			AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f);
			oldComposite = Q.mGraphics.getComposite();
			Q.mGraphics.setComposite(alphaComposite);
		}

		// The outline goes first so the sprite covers its inner part.
		if (weaponEnhanceImage != null)
			drawImage(weaponEnhanceImage, pos.x, pos.y, rotation);
			
		if (image != null)
			drawImage(image, pos.x, pos.y, rotation);

		// delayed deploy units show their deploy order number
		if (isDelayedDeploy)
		{
			if (!drawBlendedBlackSquare)
				Q.mGraphics.setComposite(oldComposite);
			// drawAtTop true puts the number at the image's top edge rather than its vertical
			// middle.
			Draw.drawOutlinedStringOnUnit("" + unit.mDelayedDeployOrderNumber, unit, Q.kMediumBoldFont, Color.YELLOW, Color.BLACK, true);
		}
	}
	
	/**
	 * Places the bar directly above the image's top edge, as wide as the image and
	 * kHealthBarHeight tall, using Q.kMapHealthBarColors.
	 */
	public static void drawUnitHealthBar(Unit unit)
	{
		Point pos = unit.getPixelPosition();
		BufferedImage image = unit.getImage();
		pos.x += (Q.gm.mMapSpaceSize - image.getWidth()) / 2;
		pos.y += (Q.gm.mMapSpaceSize - image.getHeight()) / 2;

		drawHealthBar(unit, pos.x, pos.y - kHealthBarHeight, image.getWidth(), kHealthBarHeight, Q.kMapHealthBarColors);
	}

	/**
	 * barColors must hold at least six entries, in the order given by the index constants below.
	 * The bar keeps a one-pixel outline, and every fill width is hit points scaled to the inner
	 * width over mMaxHP.
	 */
	public static void drawHealthBar(Unit unit, int outsideRectX, int outsideRectY, int outsideRectWidth, int outsideRectHeight, Color[] barColors)
	{
		final int kIndexOutlineColor = 0;
		final int kIndexForeColor = 1;
		final int kIndexBackColor = 2;
		final int kIndexRegenColor = 3;
		final int kIndexDegradeColor = 4;
		final int kIndexShieldColor = 5;

		int insideRectX = outsideRectX+1;
		int insideRectY = outsideRectY+1;
		int insideRectHeight = outsideRectHeight-2;
		int insideRectWidth = outsideRectWidth-2;
		
		Q.mGraphics.setColor(barColors[kIndexOutlineColor]);
		Q.mGraphics.fillRect(outsideRectX, outsideRectY, outsideRectWidth, outsideRectHeight);
		Q.mGraphics.setColor(barColors[kIndexBackColor]);
		Q.mGraphics.fillRect(insideRectX, insideRectY, insideRectWidth, insideRectHeight);

		// normally draw health bars according to current hp. but if degrading, draw the current bar in the degrade color and the destination bar over it; if regening, draw the destination bar in the regen color and the current bar over it
		boolean drawRedBarWithDestHP = false;
		int healthBarWidth;
		// Example with an inner width of 30 and mMaxHP 100. Regenerating from 50 to 80 fills 24
		// pixels in the regen color, then 15 in the fore color over it. Degrading from 80 to 50
		// fills 24 in the degrade color, then 15 in the fore color, so the part being lost shows
		// in the degrade color.
		if (!Q.closeToZero(unit.mDestHP - unit.mHP) && !unit.mDontShowDestHP)
		{
			if (unit.mDestHP > unit.mHP)
			{
				healthBarWidth = (int)(unit.mDestHP * insideRectWidth / unit.mMaxHP); // lengthen the bar according to the regened amount
				if (healthBarWidth > insideRectWidth) // keep the bar inside the outline
					healthBarWidth = insideRectWidth;
				Q.mGraphics.setColor(barColors[kIndexRegenColor]);
				Q.mGraphics.fillRect(insideRectX, insideRectY, healthBarWidth, insideRectHeight);
			}
			else
			{
				healthBarWidth = (int)(unit.mHP * insideRectWidth / unit.mMaxHP); // bar up to the current hp
				if (healthBarWidth > insideRectWidth) // keep the bar inside the outline
					healthBarWidth = insideRectWidth;
				Q.mGraphics.setColor(barColors[kIndexDegradeColor]);
				Q.mGraphics.fillRect(insideRectX, insideRectY, healthBarWidth, insideRectHeight);
				drawRedBarWithDestHP = true;
			}
		}
		
		// if degrading, draw the foreground bar up to the destHP instead
		if (drawRedBarWithDestHP)
			healthBarWidth = (int)(unit.mDestHP * insideRectWidth / unit.mMaxHP);
		else // normal case, draw to actual hp
			healthBarWidth = (int)(unit.mHP * insideRectWidth / unit.mMaxHP);
		
		Q.mGraphics.setColor(barColors[kIndexForeColor]); 
		Q.mGraphics.fillRect(insideRectX, insideRectY, healthBarWidth, insideRectHeight);

		// if unit has shields left, draw the total shield hp left over the health bar, at half its height
		if (unit.mTotalShieldHPLeft > 0)
		{
			// Shield width is also scaled by mMaxHP, so shields worth half the max HP cover half
			// the bar, capped at the full width.
			healthBarWidth = (int)(unit.mTotalShieldHPLeft * insideRectWidth / unit.mMaxHP);
			if (healthBarWidth > insideRectWidth)
				healthBarWidth = insideRectWidth;
			Q.mGraphics.setColor(barColors[kIndexShieldColor]);
			Q.mGraphics.fillRect(insideRectX, insideRectY, healthBarWidth, insideRectHeight / 2); // draw a bar that's half the height of the health bar
		}
	}
	
	// draws a white outline around the rect, fills the inside with a backcolor, and fills the given portion of it with a fillcolor
	public static void drawBar(int rectX, int rectY, int rectWidth, int rectHeight, float fillPortion, Color backColor, Color fillColor)
	{
		// fill whole width with one color
		Q.mGraphics.setColor(backColor);
		// The fills start one pixel inside the outline and are 2 pixels narrower and shorter than
		// the rect.
		Q.mGraphics.fillRect(rectX + 1, rectY + 1, rectWidth - 2, rectHeight - 2);
		
		// outline
		Q.mGraphics.setColor(Color.WHITE);
		Q.mGraphics.drawRect(rectX, rectY, rectWidth-1, rectHeight-1);

		// fill partial width with another color
		rectWidth = (int)(rectWidth * fillPortion);
		Q.mGraphics.setColor(fillColor); 
		Q.mGraphics.fillRect(rectX + 1, rectY + 1, rectWidth - 2, rectHeight - 2);
	}

	/**
	 * Times become pixel offsets measured in from the bar's right edge, as a share of
	 * Q.gm.mRoundTime. Each colored layer fills from the left edge up to its offset, so the white
	 * part shrinks as the times grow. The outline, one pixel outside the rect, shows quickness:
	 * cyan above 1.0, yellow below, light gray at 1.0.
	 */
	public static void drawReadyBar(int rectX, int rectY, int rectWidth, int rectHeight, double actionTime, double readyTime, double stunTime, double entangleTime, double quickness)
	{
		int fillLength = rectWidth;

		// Example: rectWidth 80 and mRoundTime 1000 with readyTime 250 give readyOffset 20;
		// negative times clamp to 0.
		int readyOffset = (int)(fillLength * readyTime / Q.gm.mRoundTime);
		if (readyOffset < 0)
			readyOffset = 0;
		int stunOffset = (int)(fillLength * stunTime / Q.gm.mRoundTime);
		if (stunOffset < 0)
			stunOffset = 0;
		int entangleOffset = (int)(fillLength * entangleTime / Q.gm.mRoundTime);
		if (entangleOffset < 0)
			entangleOffset = 0;

		// time between tick marks
		double tickTime;
		
		// outline color shows the unit's quickness
		if (quickness > 1.0)
			Q.mGraphics.setColor(Color.CYAN);
		else if (quickness < 1.0)
			Q.mGraphics.setColor(Color.YELLOW);
		else
			Q.mGraphics.setColor(Color.LIGHT_GRAY);
		Q.mGraphics.drawRect(rectX-1, rectY-1, rectWidth+1, rectHeight+1);

		// each later offset is at least as large as the one before it
		if (stunOffset < readyOffset)
			stunOffset = readyOffset;
		if (entangleOffset < stunOffset)
			entangleOffset = stunOffset;

		// draw the bars in layers: the stun-time bar, then the entangle-time bar, then the ready bar on top
		if (stunOffset > readyOffset)
		{
			Q.mGraphics.setColor(Color.GRAY);
			Q.mGraphics.fillRect(rectX, rectY, rectWidth - readyOffset, rectHeight);
		}
		if (entangleOffset > stunOffset)
		{
			Q.mGraphics.setColor(Q.kDarkGreen);
			Q.mGraphics.fillRect(rectX, rectY, rectWidth - stunOffset, rectHeight);
		}
		Q.mGraphics.setColor(Color.WHITE);
		Q.mGraphics.fillRect(rectX, rectY, rectWidth - entangleOffset, rectHeight);
		
		// ticks for the speed bar
		tickTime = Q.gm.mRoundTime / 8.0;

		for (int i=1; ; i++)
		{
			// every 4th tick is longest, every 2nd tick is middle length
			int lengthReduction;
			if (i%4 == 0)
				lengthReduction = 0;
			else if (i%2 == 0)
				lengthReduction = 1;
			else
				lengthReduction = 2;
			
			int tickOffset = (int)(fillLength * tickTime * i / Q.gm.mRoundTime);
			if (tickOffset >= fillLength)
				break;
			Q.mGraphics.setColor(Color.GRAY);
			// lengthReduction insets both ends of the tick, so the shortest ticks are 4 pixels
			// shorter than the bar height.
			Q.mGraphics.drawLine(rectX + rectWidth - tickOffset, rectY + lengthReduction, rectX + rectWidth - tickOffset, rectY + rectHeight-1 - lengthReduction);
		}
	}
	
	/**
	 * Labels only faction 0 units whose mActionStatus is 2 or 4.
	 */
	public static void maybeDrawUnitIdleText(Unit unit)
	{
		if (unit.mFaction != 0)
			return;
		
		if (unit.mActionStatus == 2 || unit.mActionStatus == 4)
			drawOutlinedStringOnUnit("IDLE", unit, Q.kMediumBoldFont, Color.YELLOW, Color.BLACK);
	}

	public static void drawOutlinedStringOnUnit(String string, Unit unit, Font font, Color color, Color outlineColor)
	{
		drawOutlinedStringOnUnit(string, unit, font, color, outlineColor, false);
	}
	
	/**
	 * Draws a one-pixel outline by drawing the string in outlineColor shifted left, right, up and
	 * down, then in color on top. The text is centered horizontally on the image and, unless
	 * drawAtTop, vertically too. The font and color of Q.mGraphics are left changed.
	 */
	public static void drawOutlinedStringOnUnit(String string, Unit unit, Font font, Color color, Color outlineColor, boolean drawAtTop)
	{
		Point pos = unit.getPixelPosition();
		BufferedImage image = unit.getImage();
		pos.x += (Q.gm.mMapSpaceSize - image.getWidth()) / 2;
		pos.y += (Q.gm.mMapSpaceSize - image.getHeight()) / 2;

		Q.mGraphics.setFont(font);
		FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
		int fontHeight = fontMetrics.getHeight();

		int posX = pos.x + (image.getWidth() / 2);
		// drawString treats posY as the text's top, so subtracting half the font height centers
		// the text on the image's middle.
		int posY = pos.y + ((image.getHeight() / 2) - (fontHeight / 2));
		if (drawAtTop)
			posY = pos.y;
		
		Q.mGraphics.setColor(outlineColor);
		
		drawString(string, posX - 1, posY, kAlignCenterX);
		drawString(string, posX + 1, posY, kAlignCenterX);
		drawString(string, posX, posY - 1, kAlignCenterX);
		drawString(string, posX, posY + 1, kAlignCenterX);

		Q.mGraphics.setColor(color);
		drawString(string, posX, posY, kAlignCenterX);
	}
	
	/**
	 * Each order's line starts where the previous one ended, so the orders form one connected path
	 * from the unit's middle. An AI order is drawn only when the unit has no player orders.
	 */
	public static void drawUnitOrderPath(Unit unit, boolean flashColor)
	{
		Point lastPos = unit.getMiddlePixelPosition();

		if (unit.mOrders.size() <= 0 && unit.mAIOrder != null) // only draw AIOrders if there are no player-set orders
		{
			lastPos = drawOrderPath(unit, lastPos, unit.mAIOrder, flashColor);
		}

		for (int i=0; i<unit.mOrders.size(); i++)
		{
			UnitOrder order = unit.mOrders.get(i);
			lastPos = drawOrderPath(unit, lastPos, order, flashColor);
		}
	}

	/**
	 * Returns the end point for the next order: the order's point when it has one, otherwise
	 * lastPos unchanged. Without cheats, orders of units outside faction 0 draw in Q.kDarkDarkRed.
	 * Otherwise the color follows mOrderType, staying green for any type other than 0, 1 or 2.
	 */
	public static Point drawOrderPath(Unit unit, Point lastPos, UnitOrder order, boolean flashColor)
	{
		Color color = Color.GREEN;
		
		if (!Q.gs.mAllowCheats && unit.mFaction != 0)
		{
			color = Q.kDarkDarkRed;
			if (flashColor)
				color = Main.flashColor(color, Color.WHITE);
		}
		else
		{
			switch (order.mOrderType)
			{
			case 0:
				color = Q.kColorOrderAttack;
				break;
			case 1:
				color = Q.kColorOrderMove;
				break;
			case 2:
				color = Q.kColorOrderAbility;
				break;
			}
			if (flashColor)
				color = Main.flashColor(color, Color.WHITE);
		}
		
		Point offset = new Point(0, 0);
		
		Point curPos = null;

		// A map position takes priority over a target unit. locToPixelPos gives the space's
		// corner, so half a space is added to reach its middle.
		if (order.mPos != null)
		{
			curPos = Q.mBattle.mMap.locToPixelPos(order.mPos.x, order.mPos.y);
			curPos.x += Q.gm.mMapSpaceSize / 2;
			curPos.y += Q.gm.mMapSpaceSize / 2;
		} else if (order.mTarget != null)
		{
			curPos = order.mTarget.getMiddlePixelPosition();
		}
		
		// The teleport leg is drawn in magenta starting at lastPos, and lastPos is not moved to
		// it, so the main line below also starts at lastPos.
		if (order.mTeleportPos != null)
		{
			Point telPos = Q.mBattle.mMap.locToPixelPos(order.mTeleportPos.x, order.mTeleportPos.y);
			telPos.x += Q.gm.mMapSpaceSize / 2;
			telPos.y += Q.gm.mMapSpaceSize / 2;
			Color telColor = Color.MAGENTA;
			if (flashColor)
				telColor = Main.flashColor(telColor, Color.WHITE);
			Q.mGraphics.setColor(telColor);
			Q.mGraphics.drawLine(lastPos.x + offset.x, lastPos.y + offset.y, telPos.x + offset.x, telPos.y + offset.y);
			drawArrowHeads(lastPos.x + offset.x, lastPos.y + offset.y, telPos.x + offset.x, telPos.y + offset.y);
		}

		if (curPos != null)
		{
			Q.mGraphics.setColor(color);
			Q.mGraphics.drawLine(lastPos.x + offset.x, lastPos.y + offset.y, curPos.x + offset.x, curPos.y + offset.y);
			drawArrowHeads(lastPos.x + offset.x, lastPos.y + offset.y, curPos.x + offset.x, curPos.y + offset.y);
			lastPos = curPos;
		}
		
		return lastPos;
	}

	/**
	 * Per-dot state for resource dots, one entry per dot across three parallel Vectors: x, y and
	 * start time.
	 */
	Vector<Float> mResourceDotsVectorX = new Vector<Float>();
	Vector<Float> mResourceDotsVectorY = new Vector<Float>();
	Vector<Double> mResourceDotsStartTime = new Vector<Double>();

	public static final double kResourceDotsAnimTime = 500.0;
	
	public static void drawUnitResourceDots(Unit unit)
	{
	}

	/**
	 * Draws two strokes from the end point (toX, toY), at the line's angle plus and minus 27
	 * degrees, about 0.471 radians. Each is kOrderPathArrowLength pixels long and cut to whole
	 * pixels; the angle conventions come from Main.vectorToAngle and Main.angleToVector.
	 */
	public static void drawArrowHeads(int fromX, int fromY, int toX, int toY)
	{
		double lineAngle = Main.vectorToAngle(toX - fromX, toY - fromY);
		double arrowAngle = lineAngle + (kOrderPathArrowAngleOffset * Math.PI / 180.0);
		double[] arrowVector = Main.angleToVector(arrowAngle);
		arrowVector[0] *= kOrderPathArrowLength;
		arrowVector[1] *= kOrderPathArrowLength;
		
		Q.mGraphics.drawLine(toX, toY, toX + (int)arrowVector[0], toY + (int)arrowVector[1]);
		
		arrowAngle = lineAngle - (kOrderPathArrowAngleOffset * Math.PI / 180.0);
		arrowVector = Main.angleToVector(arrowAngle);
		arrowVector[0] *= kOrderPathArrowLength;
		arrowVector[1] *= kOrderPathArrowLength;

		Q.mGraphics.drawLine(toX, toY, toX + (int)arrowVector[0], toY + (int)arrowVector[1]);
	}
	
	public static void drawInRange(Point pos, float range, Color color)
	{
		drawInRange(pos, range, color, false);
	}

	/**
	 * pos and range are in map spaces, not pixels. The loop visits only the range's bounding box,
	 * clamped to the map, and leaves the exact test to Q.mBattle.mMap.inRange. Each space that
	 * passes gets a 13 percent opaque fill, and the composite is restored at the end.
	 */
	public static void drawInRange(Point pos, float range, Color color, boolean throughWalls)
	{
		Q.mGraphics.setColor(color);
		AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.13f);
		Composite oldComposite = Q.mGraphics.getComposite();
		Q.mGraphics.setComposite(alphaComposite);

		Point curPos;
		Point pixelPos;

		// Example: pos (3, 4) with range 2.5 scans x from 0 to 6 and y from 1 to 7, before
		// clamping to the map's last column and row.
		int minX = (int)Math.floor(pos.x - range);
		if (minX < 0)
			minX = 0;
		int maxX = (int)Math.ceil(pos.x + range);
		if (maxX >= Q.gm.mMapWidth)
			maxX = Q.gm.mMapWidth-1;
		int minY = (int)Math.floor(pos.y - range);
		if (minY < 0)
			minY = 0;
		int maxY = (int)Math.ceil(pos.y + range);
		if (maxY >= Q.gm.mMapHeight)
			maxY = Q.gm.mMapHeight-1;

		for (int x = minX; x <= maxX; x++)
		{
			for (int y = minY; y <= maxY; y++)
			{
				curPos = new Point(x, y);

				// When pos itself is off the map, every space is skipped and nothing is drawn.
				if (pos.x >= Q.gm.mMapWidth || pos.x < 0 ||
					pos.y >= Q.gm.mMapHeight || pos.y < 0)
					continue;

				if (!Q.mBattle.mMap.inRange(curPos, pos, range, throughWalls))
					continue;

				pixelPos = Q.mBattle.mMap.locToPixelPos(x, y);
				Q.mGraphics.fillRect(pixelPos.x, pixelPos.y, Q.gm.mMapSpaceSize, Q.gm.mMapSpaceSize);
			}
		}
		
		Q.mGraphics.setComposite(oldComposite);
	}

	/**
	 * marked is indexed [x][y] and must cover at least Q.gm.mMapWidth by Q.gm.mMapHeight spaces;
	 * true entries get the same 13 percent fill as drawInRange.
	 */
	public static void drawInMarked(boolean[][] marked, Color color)
	{
		Q.mGraphics.setColor(color);
		AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.13f);
		Composite oldComposite = Q.mGraphics.getComposite();
		Q.mGraphics.setComposite(alphaComposite);

		Point pixelPos;

		for (int x=0; x<Q.gm.mMapWidth; x++)
		{
			for (int y=0; y<Q.gm.mMapHeight; y++)
			{
				if (!marked[x][y])
					continue;

				pixelPos = Q.mBattle.mMap.locToPixelPos(x, y);
				Q.mGraphics.fillRect(pixelPos.x, pixelPos.y, Q.gm.mMapSpaceSize, Q.gm.mMapSpaceSize);
			}
		}

		Q.mGraphics.setComposite(oldComposite);
	}

	// draws an L-shaped bracket at each corner of the xywh rect, two lines per corner
	public static void drawBrackets(int rectX, int rectY, int rectWidth, int rectHeight)
	{
		// Turns width and height into offsets of the last pixel, so a rect at (10, 10) sized 40 by
		// 20 has corners at x 10 and 49, y 10 and 29.
		rectWidth--;
		rectHeight--;

		final int kBracketThickness = 2;
		int bracketWidth = 10;

		// Brackets are at most 10 pixels long and shrink to fit rects smaller than that.
		if (bracketWidth > rectWidth)
			bracketWidth = rectWidth;
		if (bracketWidth > rectHeight)
			bracketWidth = rectHeight;

		for (int i=0; i<8; i++)
		{
			Point pos1 = new Point(0, 0);
			Point pos2;
			int dirWidth=0, dirThickness=0;
			
			// Two strokes per corner: i / 2 picks the corner, with even corners on the left, odd
			// ones on the right, and the first two on top.
			int cornerIndex = i/2;
			if (cornerIndex%2 == 0)
				pos1.x = rectX;
			else
				pos1.x = rectX + rectWidth;
			if (cornerIndex < 2)
				pos1.y = rectY;
			else
				pos1.y = rectY + rectHeight;
			
			switch (i) {
				case 0: dirWidth = kDirRight; dirThickness = kDirUp; break;
				
				case 1: dirWidth = kDirDown; dirThickness = kDirLeft; break;
				case 2: dirWidth = kDirLeft; dirThickness = kDirUp; break;
				
				case 3: dirWidth = kDirDown; dirThickness = kDirRight; break;
				case 4: dirWidth = kDirRight; dirThickness = kDirDown; break;
				
				case 5: dirWidth = kDirUp; dirThickness = kDirLeft; break;
				case 6: dirWidth = kDirLeft; dirThickness = kDirDown; break;
				
				case 7: dirWidth = kDirUp; dirThickness = kDirRight; break;
			}
			
			// Each stroke runs from one step before the corner to bracketWidth - 1 steps past it
			// along dirWidth, via Main.addDir. It is repeated kBracketThickness times, shifting
			// both ends one step along dirThickness.
			pos2 = Main.addDir((Point)pos1.clone(), dirWidth, bracketWidth - 1);
			pos1 = Main.addDir(pos1, dirWidth, -1);
			
			// draw border
			for (int j=0; j<kBracketThickness; j++)
			{
				Q.mGraphics.drawLine(pos1.x, pos1.y, pos2.x, pos2.y);
				pos1 = Main.addDir(pos1, dirThickness);
				pos2 = Main.addDir(pos2, dirThickness);
			}
		}
	}
	
	// draws a jagged line between the points and returns its path; if oldPath is not null, that path is drawn again instead
	public static int[][] drawLightning(Point fromPos, Point toPos, Color color, int[][] oldPath)
	{
		// Equal points would leave a zero length to divide by below, so nothing is drawn and null
		// is returned.
		if (fromPos.equals(toPos))
			return null;

		Point diff = new Point(toPos.x - fromPos.x, toPos.y - fromPos.y);

		Point absDiff = new Point(diff.x, diff.y);
		absDiff.x = absDiff.x < 0 ? -absDiff.x : absDiff.x;
		absDiff.y = absDiff.y < 0 ? -absDiff.y : absDiff.y;

		double length = Math.sqrt((diff.x * diff.x) + (diff.y * diff.y));
		double unitDiffX = diff.x / length;
		double unitDiffY = diff.y / length;
		// perpendicular unit vector
		double perpUnitDiffX = -unitDiffY;
		double perpUnitDiffY = unitDiffX;

		// Example: with mMapSpaceSize 32 and a length of 100 pixels, numPieces is 6 and
		// pieceLength 16. The inner points step 16 pixels along the line, and the last piece,
		// ending exactly at toPos, is 20 long.
		int numPieces = (int)(length * 2.0 / Q.gm.mMapSpaceSize); // one path point for every 1/2 map square length
		numPieces = numPieces < 2 ? 2 : numPieces; // at least two pieces
		int pieceLength = (int)(length / numPieces);
		unitDiffX *= pieceLength;
		unitDiffY *= pieceLength;
		perpUnitDiffX *= pieceLength;
		perpUnitDiffY *= pieceLength;

		Q.mGraphics.setColor(color);

		double fromX = fromPos.x, fromY = fromPos.y;
		int[][] returnValue = new int[numPieces][2];
		
		for (int i=0; i<numPieces; i++)
		{
			double toX, toY;

			// Replaying oldPath draws the same jagged shape again. It needs at least numPieces
			// points, which holds when it came from the same endpoints, since numPieces is derived
			// from them.
			if (oldPath != null)
			{
				toX = oldPath[i][0];
				toY = oldPath[i][1];
			} else
			{
				if (i == numPieces-1)
				{
					toX = toPos.x;
					toY = toPos.y;
				} else
				{
					toX = fromPos.x + (unitDiffX * (i + 1));
					toY = fromPos.y + (unitDiffY * (i + 1));
					
					// Each inner point is pushed sideways along the perpendicular by a random
					// amount between minus and plus half a piece length.
					double randomAdjust = Math.random() - 0.5;
					toX += (randomAdjust * perpUnitDiffX);
					toY += (randomAdjust * perpUnitDiffY);
				}
			}

			returnValue[i][0] = (int)toX;
			returnValue[i][1] = (int)toY;

			Q.mGraphics.drawLine((int)fromX, (int)fromY, (int)toX, (int)toY);

			fromX = toX;
			fromY = toY;
		}
		
		return returnValue;
	}
	
	// draws expanding circles inside the radius, plus a circle at the full radius
	public static void drawCircles(Point pos, Color color, int radius, double timePortion)
	{
		Q.mGraphics.setColor(color);

		final int kCircleWaveAmount = 5;
		final int kCircleDifference = 16;

		// circles get larger as timePortion gets larger, each one kCircleDifference pixels behind the one before it
		int totalPixelsExpansion = radius + (kCircleWaveAmount-1) * kCircleDifference;
		int circleRadius = (int)(totalPixelsExpansion * timePortion);

		for (int i=0; i<kCircleWaveAmount; i++)
		{
			if (circleRadius < radius && circleRadius > 0)
				Q.mGraphics.drawOval(pos.x - circleRadius, pos.y - circleRadius, circleRadius * 2, circleRadius * 2);
			
			circleRadius -= kCircleDifference;
		}

		// finally, draw a circle at full size
		Q.mGraphics.drawOval(pos.x - radius, pos.y - radius, radius * 2, radius * 2);
	}
	
	// draws a string in a monospaced way, with a set amount of spacing between each char. can still accept left, right, up, and down alignment
	public static void drawStringMonospaced(String string, int posX, int posY, int align, int spacing)
	{
		FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
		int height = fontMetrics.getHeight();
		int width = spacing * string.length();
		
		posY += fontMetrics.getAscent();
		
		if ((align & kAlignRight) != 0)
			posX -= width;
		else if ((align & kAlignCenterX) != 0)
			posX -= (int)(width / 2);

		if ((align & kAlignBottom) != 0)
			posY -= height;
		else if ((align & kAlignCenterY) != 0)
			posY -= (int)(height / 2);

		posX += spacing / 2;
		for (int i=0; i<string.length(); i++)
		{
			String charString = string.substring(i, i+1);
			int charWidth = fontMetrics.stringWidth(charString);
			Q.mGraphics.drawString(charString, posX - (charWidth / 2), posY);

			posX += spacing;
		}
	}
	
	/**
	 * Same slot layout as drawStringMonospaced, drawn in segments. Segment i runs from
	 * mColorStarts[i] to the next start or the string's end, in mColors[i], or in the current
	 * color where that entry is null. The graphics color is restored afterwards.
	 */
	public static void drawColoredStringMonospaced(ColoredString string, int posX, int posY, int align, int spacing)
	{
		if (string == null || string.mString == null)
			return;

		FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
		int height = fontMetrics.getHeight();
		int width = spacing * string.mString.length();
		
		posY += fontMetrics.getAscent();
		
		if ((align & kAlignRight) != 0)
			posX -= width;
		else if ((align & kAlignCenterX) != 0)
			posX -= (int)(width / 2);

		if ((align & kAlignBottom) != 0)
			posY -= height;
		else if ((align & kAlignCenterY) != 0)
			posY -= (int)(height / 2);

		Color tempColor;
		int start;
		int end;
		
		Color originalColor = Q.mGraphics.getColor();

		posX += spacing / 2;
		for (int i=0; i<string.mColors.size(); i++)
		{
			tempColor = string.mColors.get(i);
			if (tempColor == null)
				tempColor = originalColor;

			start = string.mColorStarts.get(i);
			if (i+1 < string.mColors.size())
				end = string.mColorStarts.get(i+1);
			else
				end = string.mString.length();

			String tempString = string.mString.substring(start, end);
			
			Q.mGraphics.setColor(tempColor);
			for (int k=0; k<tempString.length(); k++)
			{
				String charString = tempString.substring(k, k+1);
				int charWidth = fontMetrics.stringWidth(charString);
				Q.mGraphics.drawString(charString, posX - (charWidth / 2), posY);

				posX += spacing;
			}
		}
		
		Q.mGraphics.setColor(originalColor);
	}
	
	/**
	 * Positions text by its top edge rather than its baseline. Right takes precedence over center
	 * x, and bottom over center y; with kAlignBottom, posY becomes the text's bottom edge.
	 * Example: center x with a 60-pixel-wide string at x 100 draws from x 70.
	 */
	public static void drawString(String string, int posX, int posY, int align)
	{
		FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
		int height = fontMetrics.getHeight();
		int width = fontMetrics.stringWidth(string);
		
		// posY is the top of the string, while drawString expects the baseline
		posY += fontMetrics.getAscent();
		
		// align flags for x and y can be combined
		if ((align & kAlignRight) != 0)
			posX -= width;
		else if ((align & kAlignCenterX) != 0)
			posX -= (int)(width / 2);

		if ((align & kAlignBottom) != 0)
			posY -= height;
		else if ((align & kAlignCenterY) != 0)
			posY -= (int)(height / 2);

		Q.mGraphics.drawString(string, posX, posY);
	}
	
	/**
	 * Segments are drawn one after another, each advanced by its own measured width, so the
	 * colored pieces join up as one string; alignment uses the full string's width.
	 */
	public static void drawColoredString(ColoredString string, int posX, int posY, int align)
	{
		if (string == null || string.mString == null)
			return;

		FontMetrics fontMetrics = Q.mGraphics.getFontMetrics();
		int height = fontMetrics.getHeight();
		int width = fontMetrics.stringWidth(string.mString);
		
		posY += fontMetrics.getAscent();
		
		if ((align & kAlignRight) != 0)
			posX -= width;
		else if ((align & kAlignCenterX) != 0)
			posX -= (int)(width / 2);

		if ((align & kAlignBottom) != 0)
			posY -= height;
		else if ((align & kAlignCenterY) != 0)
			posY -= (int)(height / 2);

		Color tempColor;
		int start;
		int end;
		
		Color originalColor = Q.mGraphics.getColor();

		for (int i=0; i<string.mColors.size(); i++)
		{
			tempColor = string.mColors.get(i);
			if (tempColor == null)
				tempColor = originalColor;

			start = string.mColorStarts.get(i);
			if (i+1 < string.mColors.size())
				end = string.mColorStarts.get(i+1);
			else
				end = string.mString.length();

			String tempString = string.mString.substring(start, end);
			
			Q.mGraphics.setColor(tempColor);
			Q.mGraphics.drawString(tempString, posX, posY);
			int charWidth = fontMetrics.stringWidth(tempString);

			posX += charWidth;
		}
		
		Q.mGraphics.setColor(originalColor);
	}
}
