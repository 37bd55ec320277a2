/*
 * Binary range decoder with adaptive probabilities on an 11-bit scale. The constructor primes a
 * 32-bit code from five input bytes. decodeBit splits the range by a probability, returns the side
 * the code fell on and nudges that probability toward the decoded bit. It pulls in another byte
 * whenever the range falls below 2^24.
 */
package DorriRel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RangeDecoder
{
	private final InputStream stream;
	/**
	 * range starts at -1, that is, all 32 bits set.
	 */
	private int range = -1, code;

	public RangeDecoder(InputStream stream) throws IOException
	{
		this.stream = stream;
		for (int i = 0; i < 5; i++)
			code = (code << 8) | stream.read();
	}

	public static void initProbs(short[] probs)
	{
		// 1024 of 2048 is an even chance of 0 or 1.
		Arrays.fill(probs, (short) 1024);
	}

	public int decodeBit(short[] probs, int index) throws IOException
	{
		int prob = probs[index];
		int bound = (range >>> 11) * prob;
		int bit;
		// XOR with MIN_VALUE on both sides makes the signed comparison act as unsigned.
		if ((code ^ Integer.MIN_VALUE) < (bound ^ Integer.MIN_VALUE))
		{
			range = bound;
			probs[index] = (short) (prob + ((2048 - prob) >>> 5));
			bit = 0;
		}
		else
		{
			range -= bound;
			code -= bound;
			probs[index] = (short) (prob - (prob >>> 5));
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
