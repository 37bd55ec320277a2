package DorriRel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The LZMA range decoder.
 */
public class RangeDecoder
{
	private static final int BIT_MODEL_TOTAL = 1 << 11;
	private static final int MOVE_BITS = 5;

	private final InputStream stream;
	private int range = -1;
	private int code;

	public RangeDecoder(InputStream stream) throws IOException
	{
		this.stream = stream;
		for (int i = 0; i < 5; i++)
			code = (code << 8) | stream.read();
	}

	public static void initProbs(short[] probs)
	{
		Arrays.fill(probs, (short) (BIT_MODEL_TOTAL >>> 1));
	}

	public int decodeBit(short[] probs, int index) throws IOException
	{
		int prob = probs[index];
		int bound = (range >>> 11) * prob;
		int bit;
		// unsigned comparison of code and bound
		if ((code ^ Integer.MIN_VALUE) < (bound ^ Integer.MIN_VALUE))
		{
			range = bound;
			probs[index] = (short) (prob + ((BIT_MODEL_TOTAL - prob) >>> MOVE_BITS));
			bit = 0;
		}
		else
		{
			range -= bound;
			code -= bound;
			probs[index] = (short) (prob - (prob >>> MOVE_BITS));
			bit = 1;
		}
		if ((range & 0xFF000000) == 0)
		{
			code = (code << 8) | stream.read();
			range <<= 8;
		}
		return bit;
	}
}
