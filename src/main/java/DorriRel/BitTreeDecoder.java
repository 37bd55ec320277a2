/*
 * Reads fixed-width symbols bit by bit from a RangeDecoder, each bit taken against a probability
 * slot indexed by the bits read so far. decode puts the first bit highest, while both reverse
 * forms put it lowest.
 */
package DorriRel;

import java.io.IOException;

/**
 * The Bit Tree model 
 */
public class BitTreeDecoder
{
	short[] probs;
	int numBits;

	public BitTreeDecoder(int bits)
	{
		numBits = bits;
		probs = new short[1 << bits];
	}

	public void init()
	{
		RangeDecoder.initProbs(probs);
	}

	public int decode(RangeDecoder rangeDecoder) throws IOException
	{
		int m = 1;
		for (int i = numBits; i != 0; i--)
			m = (m << 1) + rangeDecoder.decodeBit(probs, m);
		// With 3 bits read as 1,1,0, the index runs 1,3,7,14 and subtracting 8 gives 6;
		// reverseDecode on the same bits gives 3.
		return m - (1 << numBits);
	}

	public int reverseDecode(RangeDecoder rangeDecoder) throws IOException
	{
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < numBits; bitIndex++)
		{
			int bit = rangeDecoder.decodeBit(probs, m);
			m <<= 1;
			m += bit;
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}

	public static int reverseDecodeAt(short[] probs, int startIndex, RangeDecoder rangeDecoder, int numBits)
			throws IOException
	{
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < numBits; bitIndex++)
		{
			int bit = rangeDecoder.decodeBit(probs, startIndex + m);
			m <<= 1;
			m += bit;
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}


}
