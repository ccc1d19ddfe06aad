/*
 * Objects write their fields to a DataOutput and read them back in the same order.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface MySerializable
{
	public void serializeRead(DataInput dataInput, MySerializer serializer) throws IOException;
	
	public void serializeWrite(DataOutput dataOutput, MySerializer serializer) throws IOException;
}
