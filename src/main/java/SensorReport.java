/*
 * Enumerates every sensor the sensor API reports and stores its metadata in parallel arrays. The
 * arrays are indexed by sensor, then by channel, then by measurement range. runTest fills the
 * arrays and opens each sensor's URL once, only to record the connection's class name. writeResult
 * writes a type tag and then the arrays in a fixed order through the inherited array writers.
 * writeResult relies on runTest having run first, since until then every array field is null.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class SensorReport extends ArraySerializer
{
	/**
	 * Class names of each SensorInfo, of the connection opened on its URL, of each ChannelInfo,
	 * and of each channel's first MeasurementRange.
	 */
	private String[] classNames, connectionClassNames;
	private String[][] channelClassNames, rangeClassNames;
	private String[] models;
	private String[] descriptions;
	private String[] quantities;
	private String[] urls;
	private String[] contextTypes;
	private int[] connectionTypes;
	private int[] maxBufferSizes;
	private boolean[] availabilityFlags;
	private boolean[] availabilityPushFlags;
	private boolean[] conditionPushFlags;
	private String[][] propertyNames;
	private String[][] propertyValues;
	private String[][] channelNames;
	private int[][] dataTypes;
	private int[][] scales;
	private String[][] units;
	private float[][] accuracies;
	private double[][][] largestValues;
	private double[][][] smallestValues;
	private double[][][] resolutions;

	public final void runTest()
	{
		// Collect data
		final SensorInfo[] inf = SensorManager.findSensors(null, null);

		// Create all arrays
		final int len = inf.length;
		// Every per-sensor array is sized to the number of sensors found, so index x means the
		// same sensor in all of them; when no sensor is found, all of them are empty.
		models = new String[len];
		descriptions = new String[len];
		quantities = new String[len];
		urls = new String[len];
		contextTypes = new String[len];
		connectionTypes = new int[len];
		maxBufferSizes = new int[len];
		availabilityFlags = new boolean[len];
		availabilityPushFlags = new boolean[len];
		conditionPushFlags = new boolean[len];
		propertyNames = new String[len][];
		propertyValues = new String[len][];
		channelNames = new String[len][];
		dataTypes = new int[len][];
		scales = new int[len][];
		units = new String[len][];
		accuracies = new float[len][];
		largestValues = new double[len][][];
		smallestValues = new double[len][][];
		resolutions = new double[len][][];

		classNames = new String[len];
		connectionClassNames = new String[len];
		channelClassNames = new String[len][];
		rangeClassNames = new String[len][];

		for(int x=0; x<len; x++)
		{
			final SensorInfo si = inf[x];
			// Records the runtime implementation class rather than the interface, per sensor.
			classNames[x] = si.getClass().getName();
			
			// The connection is opened only to learn its class and is closed at once; any
			// exception is ignored and leaves connectionClassNames[x] null.
			try
			{
				final SensorConnection sc =
						(SensorConnection) Connector.open(si.getUrl());
				connectionClassNames[x] =	sc.getClass().getName();
				sc.close();
			}
			catch(Exception e) {}

			models[x] = si.getModel();
			descriptions[x] = si.getDescription();
			quantities[x] = si.getQuantity();
			urls[x] = si.getUrl();
			contextTypes[x] = si.getContextType();
			connectionTypes[x] = si.getConnectionType();
			maxBufferSizes[x] = si.getMaxBufferSize();
			availabilityFlags[x] = si.isAvailable();
			availabilityPushFlags[x] = si.isAvailabilityPushSupported();
			conditionPushFlags[x] = si.isConditionPushSupported();
			final String[] pNames = si.getPropertyNames();
			propertyNames[x] = pNames;
			propertyValues[x] = new String[pNames.length];
			// Walks the names backwards, but index y always pairs a value with pNames[y].
			for(int y=pNames.length; --y>=0; )
			{
				propertyValues[x][y] =
						si.getProperty(pNames[y]).toString();
			}

			// Collect channel data
			final ChannelInfo[] cInf = si.getChannelInfos();
			final int cLen = cInf.length;

			// Per-channel arrays for sensor x, each sized by its channel count so that y lines up
			// across them.
			channelNames[x] = new String[cLen];
			dataTypes[x] = new int[cLen];
			scales[x] = new int[cLen];
			units[x] = new String[cLen];
			accuracies[x] = new float[cLen];
			largestValues[x] = new double[cLen][];
			smallestValues[x] = new double[cLen][];
			resolutions[x] = new double[cLen][];

			channelClassNames[x] = new String[cLen];
			rangeClassNames[x] = new String[cLen];

			for(int y=0; y<cLen; y++)
			{
				final ChannelInfo ci = cInf[y];
				channelClassNames[x][y] = ci.getClass().getName();
				channelNames[x][y] = ci.getName();
				dataTypes[x][y] = ci.getDataType();
				scales[x][y] = ci.getScale();
				units[x][y] = ci.getUnit().toString();
				accuracies[x][y] = ci.getAccuracy();

				final MeasurementRange[] mr =
						ci.getMeasurementRanges();
				final int mLen = mr.length;
				// Only the first range's class is kept, so each channel must report at least one
				// range for this line to succeed.
				rangeClassNames[x][y] =	mr[0].getClass().getName();

				// Ranges keep the order the channel reports them, so index z lines up across
				// largest, smallest and resolution values.
				largestValues[x][y] = new double[mLen];
				smallestValues[x][y] = new double[mLen];
				resolutions[x][y] = new double[mLen];

				for(int z=0; z<mLen; z++)
				{
					final MeasurementRange m = mr[z];
					largestValues[x][y][z] = m.getLargestValue();
					smallestValues[x][y][z] = m.getSmallestValue();
					resolutions[x][y][z] = m.getResolution();
				}
			}
		}
	}

	public final void writeResult(final DataOutputStream dst)
			throws IOException
	{
		// A reader must consume the fields after this tag in exactly the order written below,
		// since nothing else marks where each array starts.
		dst.writeUTF("com.j2metest.testresult.mini.SensorAPI");

		writeStrings(dst, classNames);
		writeStrings(dst, connectionClassNames);
		writeStringTable(dst, channelClassNames);
		writeStringTable(dst, rangeClassNames);
		writeStrings(dst, models);
		writeStrings(dst, descriptions);
		writeStrings(dst, quantities);
		writeStrings(dst, urls);
		writeStrings(dst, contextTypes);
		writeInts(dst, connectionTypes);
		writeInts(dst, maxBufferSizes);
		writeBooleans(dst, availabilityFlags);
		writeBooleans(dst, availabilityPushFlags);
		writeBooleans(dst, conditionPushFlags);
		writeStringTable(dst, propertyNames);
		writeStringTable(dst, propertyValues);
		writeStringTable(dst, channelNames);
		writeIntTable(dst, dataTypes);
		writeIntTable(dst, scales);
		writeStringTable(dst, units);
		writeFloatArray2(dst, accuracies);
		writeDoubleArray3(dst, largestValues);
		writeDoubleArray3(dst, smallestValues);
		writeDoubleArray3(dst, resolutions);
	}
}
