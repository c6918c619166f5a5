package com.galbevo.ua;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

import org.opcfoundation.ua.builtintypes.UnsignedByte;

/**
 * The bits of the Mode argument of the Open method of FileType.
 */
public enum FileTypeOpenMode {
	/**
	 * The file is opened for reading.
	 */
	Read(1),
	/**
	 * The file is opened for writing.
	 */
	Write(2),
	/**
	 * The existing content of the file is erased.
	 */
	EraseExisting(4),
	/**
	 * The file is opened at its end.
	 */
	Append(8);

	/**
	 * The modes whose bits are set in the Mode value.
	 *
	 * @param mode
	 *            the Mode argument of the Open method
	 * @return the modes, empty if mode is null
	 */
	public static EnumSet<FileTypeOpenMode> getSet(UnsignedByte mode) {
		final EnumSet<FileTypeOpenMode> set = EnumSet.noneOf(FileTypeOpenMode.class);
		if (mode != null) {
			// Only the four known bits are tested and other set bits are ignored, e.g. 19 (16+2+1)
			// gives {Read, Write}.
			final int bits = mode.intValue();
			for (FileTypeOpenMode m : values()) {
				if ((bits & m.bit) != 0) {
					set.add(m);
				}
			}
		}
		return set;
	}

	/**
	 * The Mode value with the bits of the given modes set.
	 */
	public static UnsignedByte getValue(Collection<FileTypeOpenMode> modes) {
		int bits = 0;
		for (FileTypeOpenMode m : modes) {
			bits |= m.bit;
		}
		// An empty collection gives 0; duplicates set the same bit once. Example: Read and Write
		// give 1|2 = 3.
		return UnsignedByte.valueOf(bits);
	}

	/**
	 * The Mode value with the bits of the given modes set.
	 */
	public static UnsignedByte getValue(FileTypeOpenMode... modes) {
		return getValue(Arrays.asList(modes));
	}

	private final int bit;

	FileTypeOpenMode(int bit) {
		this.bit = bit;
	}
}
