import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes multi-dimensional arrays to a data stream.
 */
public class ArraySerializer extends StreamWriter
{

	/**
	 * Save 2-dimensional array.
	 * @param stream data target.
	 * @param array data item to be written.
	 * @throws IOException if stream operation fails.
	 */
	protected final void writeFloatArray2(DataOutputStream stream, float[][] array)
	throws IOException
	{
		// Null writes a single false byte. An empty array writes true followed by length 0, so the
		// two cases stay distinct.
		if (array == null)
		{
			stream.writeBoolean(false);
			return;
		}
		stream.writeBoolean(true);

		stream.writeInt(array.length);
		for (int i = 0; i < array.length; i++)
		{
			// Every row carries its own presence flag. A null row writes only false, with no
			// length. For example {{1f, 2f}, null} writes true, 2, true, 2, 1.0f, 2.0f, false,
			// which is 19 bytes.
			float[] item = array[i];
			if (item == null)
			{
				stream.writeBoolean(false);
			}
			else
			{
				stream.writeBoolean(true);

				stream.writeInt(item.length);
				for (int j = 0; j < item.length; j++)
				{
					stream.writeFloat(item[j]);
				}
			}
		}
	}

	/**
	 * Save 3-dimensional array.
	 * @param stream data target.
	 * @param array data item to be written.
	 * @throws IOException if stream operation fails.
	 */
	protected final void writeDoubleArray3(DataOutputStream stream, double[][][] array)
	throws IOException
	{
		// The same flag, length and elements scheme applies at every nesting level.
		if (array == null)
		{
			stream.writeBoolean(false);
			return;
		}
		stream.writeBoolean(true);

		stream.writeInt(array.length);
		for (int i = 0; i < array.length; i++)
		{
			double[][] item = array[i];
			if (item == null)
			{
				stream.writeBoolean(false);
			}
			else
			{
				stream.writeBoolean(true);

				stream.writeInt(item.length);
				for (int j = 0; j < item.length; j++)
				{
					double[] item2 = item[j];
					if (item2 == null)
					{
						stream.writeBoolean(false);
					}
					else
					{
						stream.writeBoolean(true);

						stream.writeInt(item2.length);
						for (int k = 0; k < item2.length; k++)
						{
							stream.writeDouble(item2[k]);
						}
					}
				}
			}
		}
	}
}
