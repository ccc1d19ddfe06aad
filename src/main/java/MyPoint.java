/*
 * A float x/y point that converts to and from java.awt.Point and serializes as two floats, x
 * before y.
 */
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

public class MyPoint implements Serializable, MySerializable
{
	public float x;
	public float y;
	
	public MyPoint()
	{
		
	}
	
	public MyPoint(float inX, float inY)
	{
		x = inX;
		y = inY;
	}
	
	public MyPoint(Point point)
	{
		x = point.x;
		y = point.y;
	}
	
	public Point toPoint()
	{
		// The casts truncate toward zero, so (2.7, -2.7) becomes (2, -2).
		return (new Point((int) x, (int) y));
	}
	
	@Override
	public MyPoint clone()
	{
		// Returns a separate point with the same coordinates.
		return (new MyPoint(x, y));
	}
	
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException
	{
		x = dataInput.readFloat();
		y = dataInput.readFloat();
	}
	
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException
	{
		dataOutput.writeFloat(x);
		dataOutput.writeFloat(y);
	}
}
