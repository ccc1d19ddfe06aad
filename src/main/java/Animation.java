/*
 * Describes an animation kind and its look, built either from a text descriptor or from a stream;
 * it also resolves projectile images by name through the shared drawing object. parse reads a
 * leading keyword to choose the type. It then treats the rest of the text as a projectile image
 * name, one or two slash-separated colors, nothing, or a single color description. parseColor
 * turns a space-separated list of color words into one Color by averaging the named colors and
 * then applying the dark and light modifiers.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Animation implements Serializable, MySerializable
{
   public static final int kTypeLine       = 0;
   public static final int kTypeLightning  = 1;
   public static final int kTypeCircles    = 2;
   public static final int kTypeCircle     = 3;
   public static final int kTypeLinesCircle= 4;
   public static final int kTypeImage      = 5;
   public static final int kTypeHalo       = 6;
   public static final int kTypeSwivel     = 7;
   
   public static final int kNumCircles = 5;
   public static final int kCircleSeparation = 16;
   
   public static final Color[] kColors = {Color.BLACK, Color.GRAY, Color.WHITE, Color.RED, Color.BLUE, Color.YELLOW,
      Color.MAGENTA, Color.ORANGE, Color.GREEN, Color.PINK, Color.CYAN, new Color(156, 90, 60), new Color(190, 0, 255)};
   /**
    * The first 13 names map to kColors entry by entry; the last two, dark and light, have no Color
    * and act as modifiers in parseColor.
    */
   public static final String[] kColorNames = {"black", "gray", "white", "red", "blue", "yellow", "magenta", "orange", "green", "pink", "cyan", "brown", "purple", "dark", "light"};
   
   public int mType;
   public Color mColor;
   /**
    * Second color, used only by halo animations and left null when a single color is given.
    */
   public Color mColor2;
   public String mProjectileImageName;
   
   public static Animation parse(String aString)
   {
      Animation animation = new Animation();
      
      String[] attribSplit = null;
      try
      {
         String attribute = aString.trim();
         // The first space-separated token names the type; the remainder is taken from the trimmed
         // string, starting after that token's length.
         attribSplit = Main.parenthasesSplit(aString, " ");
         String ss = attribSplit[0].trim();
         if (ss.equals("line"))
            animation.mType = kTypeLine;
         else if (ss.equals("lightning"))
            animation.mType = kTypeLightning;
         else if (ss.equals("circles"))
            animation.mType = kTypeCircles;
         else if (ss.equals("circle"))
            animation.mType = kTypeCircle;
         else if (ss.equals("linesCircle"))
            animation.mType = kTypeLinesCircle;
         else if (ss.equals("image"))
            animation.mType = kTypeImage;
         else if (ss.equals("halo"))
            animation.mType = kTypeHalo;
         else if (ss.equals("swivel"))
            animation.mType = kTypeSwivel;
         else
         {
            // An unknown keyword is reported and yields null, as does any other failure in this
            // method.
            GameMod.parseError("Failed to parse attribute: " + attribute);
            return null;
         }
         
         if (animation.mType == kTypeImage)
         {
            String imageName = attribute.substring(ss.length()).trim();
            animation.mProjectileImageName = imageName;
            // The image is looked up here so that a missing image fails at parse time rather than
            // at draw time.
            if (Q.mDraw.getProjectileImage(imageName) == null)
            {
               GameMod.parseError("Failed to load projectile image: " + imageName);
               return null;
            }
            return animation;
         }
         else if (animation.mType == kTypeHalo)
         {
            String colors = attribute.substring(ss.length()).trim();
            // Halo accepts one or two colors split on '/', e.g. 'halo red/blue dark' gives red and
            // a darkened blue; any other count, or a bad color, returns null.
            String[] s = colors.split("/");
            if (s.length != 2 && s.length != 1)
               return null;
            Color color = parseColor(s[0]);
            if (color == null)
               return null;
            Color color2 = null;
            if (s.length == 2)
            {
               color2 = parseColor(s[1]);
               if (color2 == null)
                  return null;
            }
            animation.mColor = color;
            animation.mColor2 = color2;
            return animation;
         }
         else if (animation.mType == kTypeSwivel)
            return animation;
         else
         {
            // Line, lightning, circles, circle and linesCircle each take a single color
            // description.
            String colorDesc = attribute.substring(ss.length()).trim();
            Color color = parseColor(colorDesc);
            if (color != null)
            {
               animation.mColor = color;
               return animation;
            }
            else
               return null;
         }
      }
      catch (NumberFormatException e)
      {
         GameMod.parseError("Failed to parse integer value from: " + attribSplit[1]);
      }
      return null;
   }
   
   public static Color parseColor(String aString)
   {
      String[] s = Main.parenthasesSplit(aString, " ");
      int nBrighter = 0, nDarker = 0; 
      Vector<Color> colors = new Vector<Color>();
      for (int q = 0; q < s.length; ++q)
      {
         // Words past the end of kColors (dark, light) are counted rather than added as colors.
         int n = GameMod.findStringInArray(s[q], kColorNames);
         if (n == -1)
         {
            GameMod.parseError("Color descriptor not understood: " + s[q]);
            return null;
         }
         if (n < kColors.length)
            colors.add(kColors[n]);
         else if (n == kColors.length)
            ++nDarker;
         else if (n == kColors.length + 1)
            ++nBrighter;
      }
      
      // A description made only of modifiers has no base color and fails.
      if (colors.size() <= 0)
      {
         GameMod.parseError("No color name found in: " + aString);
         return null;
      }
      // Each component is the average over the named colors, e.g. red and blue give (127.5, 0,
      // 127.5), which truncates to (127, 0, 127).
      double r=0,g=0,b=0;
      for (Color color: colors)
      {
         r += (double)color.getRed()/colors.size();
         g += (double)color.getGreen()/colors.size();
         b += (double)color.getBlue()/colors.size();
      }
      Color color = new Color((int)r,(int)g,(int)b);
      // All darkening runs before all brightening, whatever the word order; one dark turns (127,
      // 0, 127) into (88, 0, 88) through Color.darker's 0.7 factor.
      for (int q = 0; q < nDarker; ++q)
         color = color.darker();
      for (int q = 0; q < nBrighter; ++q)
         color = Main.brightenColor(color);
      return color;
   }
   
   public BufferedImage getImage()
   {
      // Only image animations have an image; every other type returns null.
      if (mType != kTypeImage)
         return null;
      return Q.mDraw.getProjectileImage(mProjectileImageName);
   }

   public void serializeRead(DataInput aReader, MySerializer aSerializer) throws IOException
   {
      // The read order must match serializeWrite field for field.
      mType = aReader.readInt();
      mColor = MySerializer.readColor(aReader);
      mColor2 = MySerializer.readColor(aReader);
      mProjectileImageName = MySerializer.readString(aReader);
   }

   public void serializeWrite(DataOutput aWriter, MySerializer aSerializer) throws IOException
   {
      aWriter.writeInt(mType);
      MySerializer.writeColor(aWriter, mColor);
      MySerializer.writeColor(aWriter, mColor2);
      MySerializer.writeString(aWriter, mProjectileImageName);
   }
}
