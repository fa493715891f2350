/*
 * Orders AddressRange objects by start address, and by end address when the starts are equal,
 * comparing both as signed longs.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.Comparator;

final class AddressRangeComparator implements Comparator {
	
	@Override
	public final int compare(Object o1, Object o2) {
		AddressRange ar1 = (AddressRange)o1;
		AddressRange ar2 = (AddressRange)o2;
		
		if (ar1.getStart() == ar2.getStart()) {
			return Long.compare(ar1.getEnd(), ar2.getEnd());
		} else {
			return Long.compare(ar1.getStart(), ar2.getStart());
		}
	}
}
