/**
 * Holds a tag and a block of raw bytes.
 */
public final class DataChunk
{
	/** Tag value. */
	public int tag;

	/** Raw data. */
	public byte[] payload;
}
