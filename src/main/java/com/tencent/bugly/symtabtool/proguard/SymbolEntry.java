/*
 * Holds one symbol record: an address range, an optional function name, and an optional source
 * file with a line range. parse fills an entry from one tab-separated line, and toString writes
 * the same layout back. Entries can therefore round-trip through the text files that SymbolTable
 * sorts and merges. An address of -1 marks an entry that was never given one.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.utils.Logger;

public final class SymbolEntry {
	
	/**
	 * -1 means unset, and toString refuses to render such an entry.
	 */
	private long address = -1L;
	private long endAddress = 0L;
	private String name = null;
	private String sourceFile = null;
	private long lineStart = -1L;
	private long lineEnd = -1L;
	
	public final long getAddress() {
		return address;
	}
	
	public final void setAddress(long address) {
		this.address = address;
	}
	
	public final void setEndAddress(long endAddress) {
		this.endAddress = endAddress;
	}
	
	public final long getEndAddress() {
		return this.endAddress;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final boolean hasName() {
		return (name != null);
	}
	
	public final void setSourceFile(String filename) {
		sourceFile = filename;
	}
	
	public final String getSourceFile() {
		return sourceFile;
	}
	
	public final void setLineStart(long start) {
		this.lineStart = start;
	}
	
	public final void setLineEnd(long end) {
		this.lineEnd = end;
	}
	
	/**
	 * The range is half-open, with the start included and the end excluded. For 0x1000..0x1010,
	 * address 0x100f matches and 0x1010 does not.
	 */
	public final boolean containsAddress(long address) {
		if ( address >= this.address && address < endAddress ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Expects hexStart TAB hexEnd TAB name, optionally followed by TAB and file:line or
	 * file:start-end; only the first line of the input is read. It returns this on success and
	 * null when a field is missing, while a malformed number throws NumberFormatException.
	 */
	public final SymbolEntry parse(String str) {
		
		if (str.contains("\n")) {
			str = str.substring(0, str.indexOf("\n"));
		}
		
		String[] members = str.split("\t");
		
		if ( members.length < 3 ) {
			Logger.error("Failed to parse the string：%s", str);
			return null;
		}
		
		this.address = Long.parseLong(members[0], 16);
		this.endAddress = Long.parseLong(members[1], 16);
		this.name = members[2];
		
		// NoFunction is the placeholder that toString writes for a missing name, so it maps back
		// to null here.
		if ( this.name.equals("NoFunction") ) {
			this.name = null;
		}
		
		if ( members.length > 3 ) {
			// 获取文件名和行号区间
			int index = members[3].lastIndexOf(":");
			if ( -1 == index ) {
				Logger.error("Failed to parse the string：%s", str);
				return null;
			}
			// The split happens at the last colon, so the file path itself may contain colons.
			this.sourceFile = members[3].substring(0, index);
			
			members = members[3].substring(index+1).split("-");
			
			// A leading dash leaves an empty first part: a.c:-5 gives lineStart -5 and no end,
			// while a.c:12-20 gives 12 and 20.
			if ( members[0].isEmpty() ) { // 起始行号为负数
				lineStart = -1L * Long.parseLong(members[1]);
			} else {
				lineStart = Long.parseLong(members[0]);
				if ( members.length > 1 ) {
					lineEnd = Long.parseLong(members[1]);
				}
			}
		}
		
		return this;
	}
	
	@Override
	public final String toString() {
		StringBuilder result = new StringBuilder();
		
		// Add the address info into the StringBuilder
		if ( -1L != address  ) {
			result.append(Long.toHexString(address));
			result.append("\t");
			result.append(Long.toHexString(endAddress));
			result.append("\t");
		} else {
			// Print the error log
			Logger.error("The symbol has no address!");
			
			return null;
		}
		
		// Add the name info into the StringBuilder
		if ( name != null ) {
			result.append(name);
		} else {
			result.append("NoFunction");
		}
		
		// Add the line info into the StringBuilder
		if ( sourceFile != null ) {
			result.append("\t");
			StringBuilder lineInfo = new StringBuilder();
			if ( sourceFile != null ) {
				lineInfo.append(sourceFile);
				lineInfo.append(":");
				// lineStart is written even when unset, so -1 appears as file:-1, which parse
				// reads back as -1.
				lineInfo.append(lineStart);
				if ( -1L != lineEnd ) {
					lineInfo.append("-");
					lineInfo.append(lineEnd);
				}
			}
			result.append(lineInfo.toString());
		}
		// Each rendered entry ends with a newline, so entries can be written back to back and read
		// line by line.
		result.append("\n");
		
		return result.toString();
	}
}
