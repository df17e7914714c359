package unnamed;

/**
 *	An int-keyed map backed by sorted arrays, similar to Android's SparseArray.
 */
public final class IntObjectMap {
	/**
	 * Marks removed slots: delete only marks a slot, and compaction later drops it, so removal
	 * needs no array shift.
	 */
	private static final Object DELETED = new Object();
	/**
	 * True while DELETED slots may lie inside 0..size-1; size and the index-based reads compact
	 * first.
	 */
	private boolean needsCompaction = false;
	private int[] keys;
	private Object[] values;
	private int size;

	public IntObjectMap() {
		this((byte)0);
	}
	private IntObjectMap(byte ignore){
		// idealIntArraySize(10) is (64 - 12) / 4 = 13 slots.
		int initialSize = idealIntArraySize(10);
		this.keys = new int[initialSize];
		this.values = new Object[initialSize];
		this.size = 0;
	}
	public final Object get(int key) {	
		int i = binarySearch(keys, size, key); 
		if (i < 0 || values[i] == DELETED) {
			return null;
		} else {
			return values[i];
		}
	}
	public final void delete(int key) {
		int i = binarySearch(keys, size, key);
		if (i >= 0 && values[i] != DELETED) {
			values[i] = DELETED;
			needsCompaction = true;
		}
	}
	/**
	 * Removes the mapping at the given index.
	 */
	public final void removeAt(int index) {
		// Uses the raw slot index without compacting first.
		if (values[index] != DELETED) {
			values[index] = DELETED;
			needsCompaction = true;
		}
	}
	/**
	 * Moves live entries left in order, so keys stay sorted. Slots past the new size keep stale
	 * data, but every search is bounded by size.
	 */
	private void compact() {
		int n = size;
		int[] keys = this.keys;
		Object[] values = this.values;
		int o = 0;
		for (int i = 0; i < n; i++) {
			Object val = values[i];			
			if (val != DELETED) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;				
				}
				o += 1;
			}
		}
		needsCompaction = false;
		size = o;
	}
	public final void put(int key, Object value) {
		int i = binarySearch(keys, size, key);
		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i;			
			// The deleted slot sits at the insertion point, so reusing it keeps the keys sorted
			// without a shift.
			if (i < size && values[i] == DELETED) {
				keys[i] = key;
				values[i] = value;
				return;
			}

			// Compacts only when the arrays are full; that moves slots, so the insertion point is
			// searched again.
			if (needsCompaction && size >= keys.length) {
				compact();
				i = ~binarySearch(keys, size, key);
			}

			if (size >= keys.length) {
				// Growth example: size 13 needs 14, and idealByteArraySize(56) gives 116, so the
				// arrays grow to 29.
				int n = idealIntArraySize(size + 1);
				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(keys, 0, nkeys, 0, keys.length);
				System.arraycopy(values, 0, nvalues, 0, values.length);

				keys = nkeys;
				values = nvalues;
			}

			// Shifts the tail right by one to open slot i.
			if (size - i != 0) {
				System.arraycopy(keys, i, keys, i + 1, size - i);
				System.arraycopy(values, i, values, i + 1, size - i);
			}
			keys[i] = key;
			values[i] = value;
			size++;
		}
	}
	/**
	 * Returns the number of key-value mappings that this map
	 * currently stores.
	 */
	public final int size() {
		if (needsCompaction) {
			compact();
		}
		return size;
	}
	/**
	 * Given an index in the range <code>0...size()-1</code>, returns
	 * the key from the <code>index</code>th key-value mapping that this
	 * map stores.
	 *
	 * <p>The keys corresponding to indices in ascending order are guaranteed to
	 * be in ascending order, e.g., <code>keyAt(0)</code> will return the
	 * smallest key and <code>keyAt(size()-1)</code> will return the largest
	 * key.</p>
	 */
	public final int keyAt(int index) {
		if (needsCompaction) {
			compact();
		}
		return keys[index];
	}
	/**
	 * Given an index in the range <code>0...size()-1</code>, returns
	 * the value from the <code>index</code>th key-value mapping that this
	 * map stores.
	 *
	 * <p>The values corresponding to indices in ascending order are guaranteed
	 * to be associated with keys in ascending order, e.g.,
	 * <code>valueAt(0)</code> will return the value associated with the
	 * smallest key and <code>valueAt(size()-1)</code> will return the value
	 * associated with the largest key.</p>
	 */
	public final Object valueAt(int index) {
		if (needsCompaction) {
			compact();
		}
		return values[index];
	}
	/**
	 * Returns the index for which {@link #keyAt} would return the
	 * specified key, or a negative number if the specified
	 * key is not mapped.
	 */
	public final int indexOfKey(int key) {
		if (needsCompaction) {
			compact();
		}
		return binarySearch(keys, size, key);
	}
	/**
	 * Removes all key-value mappings from this map.
	 */
	public final void clear() {
		int n = size;
		Object[] values = this.values;
		for (int i = 0; i < n; i++) {
			values[i] = null;
		}
		// Values are nulled so they can be collected; keys can stay because size bounds every
		// search.
		size = 0;
		needsCompaction = false;
	}
	/**
	 * Returns the index of the value, or the bitwise complement of its insertion point.
	 */
	private static int binarySearch(int[] array, int size, int value) {
		// Searches the open interval (lo, hi) and ends with hi at the first key >= value. Example:
		// for keys [2,5,9], searching 6 returns ~2 = -3.
		int lo = 0 - 1;
		int hi = size + 0;
		while (hi - lo > 1) {
			int mid = (hi + lo) / 2;
			if (array[mid] < value) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		if (hi == size + 0) {
			hi = ~(size + 0);
		} else if (array[hi] != value) {
			hi = ~hi;
		}		
		return hi;
	}
	private static int idealIntArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}
	/**
	 * Returns the smallest 2^i - 12 (i from 4 to 31) that holds need; larger requests come back
	 * unchanged.
	 */
	private static int idealByteArraySize(int need) {
		for (int i = 4; i < 32; i++)
			if (need <= (1 << i) - 12)
				return (1 << i) - 12;
		return need;
	}
}
