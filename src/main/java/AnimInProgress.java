/*
 * Tracks one running animation between a source and a target over a time window that starts at
 * construction and ends 1000 game-time units later; each end is given as a unit or a map location.
 * The pixel-position helpers turn both ends into pixel points and pull them apart when they
 * coincide. getCurPixelPos interpolates between the two ends using the battle's current game time.
 * drawAnimInProgress combines those points with the Animation's type and color to draw onto the
 * shared graphics. serializeRead and serializeWrite stream every field in one fixed order, with
 * unit and animation references written as object pointers.
 */
import java.awt.BasicStroke;
import java.awt.Point;
import java.awt.Stroke;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class AnimInProgress implements Serializable, MySerializable
{
   public Animation mAnimation;
   public Unit mFromUnit;
   public Unit mToUnit;
   public Point mFromPos;
   public Point mToPos;
   public double mStartTime;
   public double mEndTime;
   /**
    * Radius in map spaces; drawing multiplies it by the map space size to get pixels.
    */
   public float mRadius;
   
   /**
    * Start point captured at construction for image animations; when set, it replaces the live
    * source position in drawing and interpolation.
    */
   public Point mFromPixelPos;
   public int[][] mOldLightningPath; //needed across time, not just acting as temp storage.
   public double[] mDotsAngles;
   public double[] mDotsStartTimePortions;
   
   public boolean[][] mMarkedInRange;

   public AnimInProgress() {}

   public AnimInProgress(Animation animation, Unit fromUnit, Point fromPos, Unit toUnit, Point toPos, double startTime)
   {
      mAnimation = animation;
      mFromUnit = fromUnit;
      mFromPos = fromPos;
      mToUnit = toUnit;
      mToPos = toPos;
      mStartTime = startTime;
      // Progress in getCurPixelPos and the circles case is the fraction of this 1000-unit window
      // that has elapsed.
      mEndTime = startTime + 1000;
      // Image projectiles capture their start point once, so their path does not follow the source
      // unit if it moves after launch.
      if (mAnimation.mType == Animation.kTypeImage)
         mFromPixelPos = getFromPixelPos();
   }
   
   public Point getFromPixelPosBasic()
   {
      Point pixelPos;
      // A source unit takes precedence over a source location, whereas getToPixelPosBasic prefers
      // the location over the unit.
      if (mFromUnit != null)
         pixelPos = mFromUnit.getMiddlePixelPosition();
      else if (mFromPos != null)
      {
         pixelPos = Q.mBattle.mMap.locToPixelPos(mFromPos);
         // Half a map space is added on each axis, e.g. with 32-pixel spaces the point moves 16
         // pixels right and 16 down.
         pixelPos.x += Q.gm.mMapSpaceSize/2;
         pixelPos.y += Q.gm.mMapSpaceSize/2;
      }
      else
         return null;
      
      return pixelPos;
   }
   
   public Point getFromPixelPos()
   {
      Point fromPixelPos = getFromPixelPosBasic();
      
      //when both ends coincide, shift the start a little to the left
      Point fromPixel = getFromPixelPosBasic(), toPixel = getToPixelPosBasic();
      // With a 48-pixel-wide source image the start moves 16 pixels left and getToPixelPos moves
      // the end 16 right, leaving a 32-pixel gap; without a source unit no shift is made.
      if (fromPixelPos != null && mFromUnit != null && fromPixel.x == toPixel.x && fromPixel.y == toPixel.y)
         fromPixelPos.x -= mFromUnit.getImage().getWidth()/3;
      
      return fromPixelPos;
   }
   
   public Point getToPixelPosBasic()
   {
      Point pixelPos;
      if (mToPos != null)
      {
         pixelPos = Q.mBattle.mMap.locToPixelPos(mToPos);
         pixelPos.x += Q.gm.mMapSpaceSize/2;
         pixelPos.y += Q.gm.mMapSpaceSize/2;
      }
      else if (mToUnit != null)
         pixelPos = mToUnit.getMiddlePixelPosition();
      else
         return null;

      return pixelPos;
   }
   
   public Point getToPixelPos()
   {
      Point toPixelPos = getToPixelPosBasic();
      
      //when both ends coincide, shift the end a little to the right
      Point fromPixel = getFromPixelPosBasic(), toPixel = getToPixelPosBasic();
      if (toPixelPos != null && mFromUnit != null && fromPixel.x == toPixel.x && fromPixel.y == toPixel.y)
         toPixelPos.x += mFromUnit.getImage().getWidth()/3;
      
      return toPixelPos;
   }
   
   public Point getCurPixelPos()
   {
      Point fromPixelPos = getFromPixelPos();
      // The position captured at construction wins over the freshly computed one when present.
      if (mFromPixelPos != null)
         fromPixelPos = mFromPixelPos;
      Point toPixelPos = getToPixelPos();
      // Once the end time has passed, the result is simply the target point.
      if (mEndTime < Q.mBattle.mGameTime)
         return toPixelPos;
      
      Point pixelPos = toPixelPos;
      pixelPos.x -= fromPixelPos.x;
      pixelPos.y -= fromPixelPos.y;
      
      // Linear interpolation of the offset: from (0,0) to (100,40) with start 0, end 1000 and game
      // time 250 this gives (25,10), and the casts truncate toward zero.
      pixelPos.x = (int)(pixelPos.x * (Q.mBattle.mGameTime - mStartTime) / (mEndTime - mStartTime));
      pixelPos.y = (int)(pixelPos.y * (Q.mBattle.mGameTime - mStartTime) / (mEndTime - mStartTime));
      
      pixelPos.x += fromPixelPos.x;
      pixelPos.y += fromPixelPos.y;

      return pixelPos;
   }

   public void drawAnimInProgress()
   {
      Point fromPixelPos = getFromPixelPos();
      if (mFromPixelPos != null)
         fromPixelPos = mFromPixelPos;
      Point toPixelPos = getToPixelPos();

      // Types with no case here (linesCircle, halo, swivel) draw nothing in this method.
      switch(mAnimation.mType)
      {
      case Animation.kTypeLine:
         // The line is drawn twice, the second one pixel to the right, to thicken it; the caller's
         // stroke is saved and restored around the drawing.
         BasicStroke thickStroke = new BasicStroke(2.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, Float.MAX_VALUE);
         Stroke stroke = Q.mGraphics.getStroke();
         Q.mGraphics.setStroke(thickStroke);
         Q.mGraphics.setColor(mAnimation.mColor);
         Q.mGraphics.drawLine(fromPixelPos.x, fromPixelPos.y, toPixelPos.x, toPixelPos.y);
         Q.mGraphics.drawLine(fromPixelPos.x + 1, fromPixelPos.y, toPixelPos.x + 1, toPixelPos.y);
         Q.mGraphics.setStroke(stroke);
         break;
      case Animation.kTypeLightning:
         thickStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, Float.MAX_VALUE);
         stroke = Q.mGraphics.getStroke();
         Q.mGraphics.setStroke(thickStroke);
         // While time is held still the stored bolt path is passed back in, otherwise null is
         // passed; the returned path is kept either way. This case uses the live endpoints, not
         // mFromPixelPos.
         if (Q.mBattle.dontAdvanceTime())
            mOldLightningPath = Draw.drawLightning(getFromPixelPos(), getToPixelPos(), mAnimation.mColor, mOldLightningPath);
         else
            mOldLightningPath = Draw.drawLightning(getFromPixelPos(), getToPixelPos(), mAnimation.mColor, null);
         Q.mGraphics.setStroke(stroke);
         break;
      case Animation.kTypeCircles:
         // Circles are drawn only inside [start, end), so the progress fraction passed on runs
         // from 0 up to but not including 1.
         if (mEndTime <= Q.mBattle.mGameTime || mStartTime > Q.mBattle.mGameTime)
            break;
         Draw.drawCircles(toPixelPos, mAnimation.mColor, (int)(mRadius * Q.gm.mMapSpaceSize), (Q.mBattle.mGameTime - mStartTime)/(mEndTime - mStartTime));
         break;
      case Animation.kTypeCircle:
      {
         Q.mGraphics.setColor(mAnimation.mColor);
         // The ring radius adds half a space to mRadius spaces, e.g. radius 2 with 32-pixel spaces
         // gives 2*32+16 = 80 pixels, centred on the start point.
         int x = fromPixelPos.x, y = fromPixelPos.y, r = (int)(mRadius * Q.gm.mMapSpaceSize + Q.gm.mMapSpaceSize/2);
         Q.mGraphics.drawOval(x - r, y - r, 2 * r, 2 * r);
         break;
      }
      case Animation.kTypeImage:
      {
         Point pixel = getCurPixelPos();
         // Subtracting half the image size centres the image on the interpolated point.
         pixel.x -= mAnimation.getImage().getWidth()/2;
         pixel.y -= mAnimation.getImage().getHeight()/2;
         float angle = (float)Main.vectorToAngle(toPixelPos.x - fromPixelPos.x, toPixelPos.y - fromPixelPos.y);
         // The drawing angle is the start-to-end direction less a quarter turn.
         angle -= (float)(Math.PI/2);
         Draw.drawImage(mAnimation.getImage(), pixel.x, pixel.y, angle);
         break;
      }
      }
   }

   public void serializeRead(DataInput aReader, MySerializer aSerializer) throws IOException
   {
      // Fields are read in exactly the order serializeWrite emits them; changing one method
      // without the other misaligns every later field.
      mAnimation = (Animation)aSerializer.readObjectPointer(aReader);
      mFromUnit = (Unit)aSerializer.readObjectPointer(aReader);
      mToUnit = (Unit)aSerializer.readObjectPointer(aReader);
      mFromPos = MySerializer.readPoint(aReader);
      mToPos = MySerializer.readPoint(aReader);
      mStartTime = aReader.readDouble();
      mEndTime = aReader.readDouble();
      mRadius = aReader.readFloat();
      
      mFromPixelPos = MySerializer.readPoint(aReader);
      mOldLightningPath = MySerializer.read2DIntArray(aReader);
      mDotsAngles = MySerializer.readDoubleArray(aReader);
      mDotsStartTimePortions = MySerializer.readDoubleArray(aReader);
      mMarkedInRange = MySerializer.read2DBooleanArray(aReader);
   }

   public void serializeWrite(DataOutput aWriter, MySerializer aSerializer) throws IOException
   {
      // Unit and Animation references go through the serializer as object pointers, while points,
      // times and arrays are written by value.
      aSerializer.writeObjectPointer(aWriter, mAnimation);
      aSerializer.writeObjectPointer(aWriter, mFromUnit);
      aSerializer.writeObjectPointer(aWriter, mToUnit);
      MySerializer.writePoint(aWriter, mFromPos);
      MySerializer.writePoint(aWriter, mToPos);
      aWriter.writeDouble(mStartTime);
      aWriter.writeDouble(mEndTime);
      aWriter.writeFloat(mRadius);
      
      MySerializer.writePoint(aWriter, mFromPixelPos);
      MySerializer.write2DIntArray(aWriter, mOldLightningPath);
      MySerializer.writeDoubleArray(aWriter, mDotsAngles);
      MySerializer.writeDoubleArray(aWriter, mDotsStartTimePortions);
      MySerializer.write2DBooleanArray(aWriter, mMarkedInRange);
   }
}
