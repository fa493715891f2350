package com.tencent.bugly.symtabtool.proguard;

import java.util.Comparator;

/**
 * Orders symbols as AddressRangeComparator orders ranges: by start address, then by end address.
 */
final class SymbolEntryComparator implements Comparator {

	// The table that sorts with it; the order depends on the entries alone.
	SymbolEntryComparator(SymbolTable table) {
	}

	@Override
	public final int compare(Object o1, Object o2) {
		SymbolEntry s1 = (SymbolEntry)o1;
		SymbolEntry s2 = (SymbolEntry)o2;

		if (s1.getAddress() == s2.getAddress()) {
			return Long.compare(s1.getEndAddress(), s2.getEndAddress());
		}
		return Long.compare(s1.getAddress(), s2.getAddress());
	}
}
