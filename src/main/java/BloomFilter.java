/**
 * Bloom filter stored in a record.
 */
public final class BloomFilter
{
	/**
	 * m is the number of bits in the filter and k the number of hash functions applied per
	 * element, kept between 1 and 11.
	 */
	private int m, k;
	/**
	 * Holds ceil(m/8) bit bytes followed by a five-byte trailer: m as four big-endian bytes, then
	 * k. Both save and the loading constructor rely on this layout.
	 */
	private byte[] filter;
	private String name;

	/**
	 * Returns null when no record exists under the name, so a caller can then fall back to create.
	 */
	public static BloomFilter load(final String name)
	{
		final BloomFilter b = new BloomFilter(name);
		return b.filter != null ? b : null;
	}

	public static BloomFilter create(final int elements, final String name)
	{
		// n only appears in the log message; the filter gets one bit per element passed in.
		final int n = elements/10;
		final int m = elements;
		final int k = 7;
		System.out.println("\n** Creating filter for " + n + " entries." +
				" m=" + m + ", k=" + k);
		return new BloomFilter(m, k, name);
	}

	private BloomFilter(final int m, int k, String name)
	{
		if(name == null) name = "DEFAULT";
		// k is clamped to 1..11 because add and contains have eleven hash cases; for example, k =
		// 15 becomes 11 and k = 0 becomes 1.
		if(k <= 0) k = 1;
		if(k > 11) k = 11;

		this.k = k;
		this.m = m;
		this.name = name;

		// Rounds up to whole bytes: m = 1000 gives 125 bytes and m = 1001 gives 126. The array
		// then gets five more bytes for the trailer.
		final int filterLen = (m+8-1)/8;
		this.filter = new byte[filterLen+4+1];

		System.out.println("Allocated " + filterLen + " bytes for filter");
	}

	private BloomFilter(final String name)
	{
		this.name = name;

		final BloomFilter bf = this;
		bf.filter = NetUtil.readRecord(bf.name);

		if(bf.filter != null)
		{
			// Rebuilds m from the four big-endian bytes ahead of the last one, matching what save
			// writes.
			bf.m = ((bf.filter[bf.filter.length - 5] & 255) << 24) |
				((bf.filter[bf.filter.length - 4] & 255) << 16) |
				((bf.filter[bf.filter.length - 3] & 255) << 8) |
				(bf.filter[bf.filter.length - 2] & 255);

			bf.k = bf.filter[bf.filter.length - 1];

			System.out.println("Filter loaded: " + bf.filter.length + ", m: " +
					bf.m + " k: " + bf.k);
		}
	}

	public final void save()
	{
		final String rmsName = name;

		try
		{
			// setBit keeps byte indexes below ceil(m/8), so writing the trailer here never
			// overwrites filter bits. Exceptions are swallowed, so a failed save only prints a
			// message.
			final int fl = filter.length;
			filter[fl-4-1] = (byte)(m >>> 24);
			filter[fl-3-1] = (byte)(m >> 16);
			filter[fl-2-1] = (byte)(m >> 8);
			filter[fl-1-1] = (byte)m;
			filter[fl-1] = (byte)k;

			NetUtil.writeRecord(rmsName, filter);
			System.out.println("Filter saved: " + filter.length +
					", m: " + m + ", k: " + k);
		}
		catch(Throwable t) { System.out.println("Exception in BloomFilter.save"); }
	}

	public final void add(long hash)
	{
		// Entering at case k and falling through applies the last k hashes in the list; for
		// example, k = 7 runs hashPolynomial131 through hashMixed. contains must walk the same
		// sequence.
		switch(k) // fallthrough is intended
		{
			case 11:
				setBit(hashMultiplicative(hash));
			case 10:
				setBit(hashShiftXor(hash));
			case 9:
				setBit(hashElf(hash));
			case 8:
				setBit(hashElfMasked(hash));
			case 7:
				setBit(hashPolynomial131(hash));
			case 6:
				setBit(hashSdbm(hash));
			case 5:
				setBit(hashDjb2(hash));
			case 4:
				setBit(hashRotXor(hash));
			case 3:
				setBit(hashShift7(hash));
			case 2:
				setBit(hashFnv(hash));
			case 1:
				setBit(hashMixed(hash));
				break;
		}
	}

	public final boolean contains(long hash)
	{
		// Returns false at the first clear bit. A true result means all k bits are set, which can
		// also happen for elements that were never added.
		switch(k) // fallthrough is intended
		{
			case 11:
				if(!testBit(hashMultiplicative(hash))) return false;
			case 10:
				if(!testBit(hashShiftXor(hash))) return false;
			case 9:
				if(!testBit(hashElf(hash))) return false;
			case 8:
				if(!testBit(hashElfMasked(hash))) return false;
			case 7:
				if(!testBit(hashPolynomial131(hash))) return false;
			case 6:
				if(!testBit(hashSdbm(hash))) return false;
			case 5:
				if(!testBit(hashDjb2(hash))) return false;
			case 4:
				if(!testBit(hashRotXor(hash))) return false;
			case 3:
				if(!testBit(hashShift7(hash))) return false;
			case 2:
				if(!testBit(hashFnv(hash))) return false;
			case 1:
				if(!testBit(hashMixed(hash))) return false;
		}

		return true;
	}

	private void setBit(long bit)
	{
		// Takes the low 31 bits modulo m, which must be positive. For example, with m = 1000 a
		// value of 1000003 becomes bit 3, which is bit 3 of byte 0.
		bit&=0x7fffffff; //kill the sign bit -- only positive numbers allowed
		bit%=m;

		final int byteIndex = (int)bit/8;
		final int bitSubIndex = (int)bit%8;

		filter[byteIndex] |= (1<<bitSubIndex);
	}

	private boolean testBit(long bit)
	{
		bit&=0x7fffffff; // kill the sign bit -- only positive numbers allowed
		bit%=m;

		final int byteIndex = (int)bit/8;
		final int bitSubIndex = (int)bit%8;

		return (((filter[byteIndex]>>bitSubIndex)&0x1) == 1);
	}

	// Hash functions
	private static long hashMultiplicative(long hash)
	{
		// Each hash consumes the low six bytes of its input, lowest byte first. Apart from
		// hashRotXor, which seeds h with the whole input, input bits 48 to 63 never influence the
		// result.
		final int a = 378551;
		int b = 63689;
		long h = 0;

		for(int c = 0; c < 6; c++)
		{
			h = h*b + (hash & 0xff);
			b *= a;
			hash >>= 8;
		}

		return h;
	}

	private static long hashShiftXor(long hash)
	{
		long h = 1315423911;

		for(int c = 0; c < 6; c++)
		{
			h ^= (h << 5) + (hash & 0xff) + (h >> 2);
			hash >>= 8;
		}

		return h;
	}

	private static long hashElf(long hash)
	{
		long h = 0, x;
		// -1 << 28 is an int, sign-extended to a long with bits 28 to 63 set, so masking with ~n
		// keeps h below 2^28 after every round.
		final long n = -1 << 28;

		for(int c = 0; c < 6; c++)
		{
			h = (h << 4) + (hash & 0xff);

			if((x = h & n) != 0L) h =(h ^ (x >> 24)) & (~n);

			hash >>= 8;
		}

		return h;
	}

	private static long hashElfMasked(long hash)
	{
		long h = 0, g;

		for(int c = 0; c < 6; c++)
		{
			h = (h << 4) + (hash & 0xff);
			// Folds bits 28 to 31 back toward the low byte and then clears them. Since h starts at
			// 0, it stays below 2^28.
			if((g = h & 0xf0000000L) != 0) h ^= (g >> 24);
			h &= ~g;
			hash >>= 8;
		}

		return h;
	}

	private static long hashPolynomial131(long hash)
	{
		long a = 131;
		long h = 0;

		for(int c = 0; c < 6; c++)
		{
			h = h * a + (hash & 0xff);

			hash >>= 8;
		}

		return h;
	}


	private static long hashSdbm(long hash)
	{
		long h = 0;

		for(int c = 0; c < 6; c++)
		{
			// Equivalent to h * 65599 + byte, since 64 + 65536 - 1 = 65599.
			h = (hash & 0xff) + (h << 6)+ (h << 16) - h;

			hash >>= 8;
		}

		return h;
	}

	private static long hashDjb2(long hash)
	{
		long h = 5381;

		for(int c = 0; c < 6; c++)
		{
			h = ((h << 5) + h) + (hash & 0xff);
			hash >>= 8;
		}

		return h;
	}


	// Shift-and-xor mixing
	private static long hashRotXor(long hash)
	{
		long h = hash;

		for(int c = 0; c < 6; c++)
		{
			h = (h << 5) ^ (h >> 27) ^ (hash & 0xff);
			hash >>= 8;
		}

		return h;
	}

	private static long hashShift7(long hash)
	{
		long h = 0;

		for(int c = 0; c < 6; c++)
		{
			// Each byte lands seven bits above the one after it, so neighbouring bytes overlap by
			// one bit and the result stays below 2^43.
			h = (h << 7) ^ (hash & 0xff);
			hash >>= 8;
		}

		return h;
	}

	private static long hashFnv(long hash)
	{
		long h = 0, p = -2128831035L;

		for(int c = 0; c < 6; c++)
		{
			h = (h * p) ^ (hash & 0xff);
			hash >>= 8;
		}

		return h;
	}

	private static long hashMixed(long hash)
	{
		// The int literal is negative, so h starts sign-extended, with its upper 32 bits set.
		long h = 0xaaaaaaaa;

		for(int c = 0; c < 6; c++)
		{
			// Even and odd rounds use different updates. In the even one the multiplication binds
			// before the xors, and in the odd one the addition binds before the xor.
			if((c & 1) == 0)
			{
				h ^= (h << 7) ^ (hash & 0xff) * (h >> 3);
			}
			else
			{
				h ^= ~((h << 11) + (hash & 0xff) ^ (h >> 5));
			}
			hash >>= 8;
		}

		return h;
	}
}
