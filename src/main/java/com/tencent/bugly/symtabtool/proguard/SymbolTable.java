/*
 * Collects symbols, puts them in order and hands them back one at a time. With the file cache on,
 * added symbols gather in memory, and every 100000 of them are sorted and spilled to a temp file.
 * sort then flushes the rest and merges all temp files into one symtab file, dropping entries that
 * fall inside the last range kept. nextSymbol streams from that file. Without the cache, symbols
 * stay in the pending list: sort orders it in place and nextSymbol walks it by index. If
 * nextSymbol finds no symtab file yet, it runs sort itself.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;
import com.tencent.bugly.symtabtool.common.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public final class SymbolTable {
	
	// When true, symbols are buffered and spilled to sorted temp files which are merged afterwards
	private static boolean useFileCache = true;
	private File symtabFile = null;
	private BufferedReader reader = null;
	/**
	 * Sorted batch files waiting for the merge; the merge deletes them once it is done.
	 */
	private Vector tempFiles = null;
	/**
	 * Counts the symbols accepted by addSymbol. Each merge resets it and counts again only the
	 * symbols actually written, which can be fewer.
	 */
	private long symbolCount = 0L;
	private Vector pendingSymbols = new Vector<>();
	/**
	 * The same comparator orders the in-memory batches and the merge map, so the files are merged
	 * in the order they were sorted in.
	 */
	private final Comparator comparator = new SymbolEntryComparator(this);
	/**
	 * Position of the next pending symbol that nextSymbol returns when the file cache is off.
	 */
	private int readIndex = 0;
	
	public SymbolTable() {
		symbolCount = 0L;
		tempFiles = new Vector<>();
	}
	
	private synchronized SymbolEntry readSymbol(BufferedReader source) {
		SymbolEntry symbol = null;
		try {
			String line = source.readLine();
			if (line != null) {
				// A line that fails to parse also yields null, which callers treat the same as end
				// of file.
				symbol = new SymbolEntry().parse(line);
			}
		} catch (IOException e) {
			Logger.logError(e);
		}
		return symbol;
	}
	
	private synchronized boolean writeSymbol(BufferedWriter writer, SymbolEntry symbol) {
		// toString returns null for an entry that has no address; that case is reported here
		// instead of writing anything.
		if (symbol.toString() == null) {
			Logger.error("SymbolTable: Failed to write symbol to file\uff01");
			return false;
		}
		
		try {
			writer.write(symbol.toString());
			return true;
		} catch (IOException e) {
			Logger.logError(e);
		}
		return false;
	}
	
	/**
	 * Seeds the merge map with the first symbol from each reader. A symbol whose key compares
	 * equal to one already in the map is discarded and the reader's next line is tried, because a
	 * TreeMap keeps one value per key.
	 */
	private synchronized boolean readHeads(TreeMap heads, Vector readers) {
		for (Object item : readers) {
			BufferedReader source = (BufferedReader) item;
			for (SymbolEntry symbol = readSymbol(source); symbol != null; symbol = readSymbol(source)) {
				if (!heads.containsKey(symbol)) {
					heads.put(symbol, source);
					break;
				}
			}
		}
		return true;
	}
	
	private synchronized boolean flushToTempFile(Vector symbols) {
		if (pendingSymbols.isEmpty()) {
			return true;
		}
		
		// Each batch file must be sorted on its own for the merge to come out in order.
		Collections.sort(pendingSymbols, comparator);
		File file = FileHelper.createTempFile("symtab", null);
		if (file == null) {
			return false;
		}
		tempFiles.add(file);
		
		BufferedWriter writer = FileHelper.openFileWriter(file);
		if (writer == null) {
			Logger.error("SymbolTable: Failed to open file\uff01");
			return false;
		}
		
		for (Object item : symbols) {
			if (!writeSymbol(writer, (SymbolEntry) item)) {
				Logger.error("SymbolTable: Failed to write symbol to file\uff01");
				FileHelper.closeFile(writer);
				return false;
			}
		}
		
		if (!FileHelper.closeFile(writer)) {
			Logger.warn("SymbolTable: Failed to close file\uff01");
		}
		return true;
	}
	
	private synchronized boolean openSymtabFile() {
		if (!useFileCache) {
			readIndex = 0;
			return true;
		}
		
		// With no symtab file yet, an empty table returns false at once. Otherwise sort builds the
		// file, and a failed sort also returns false.
		if (symtabFile == null && ((pendingSymbols.isEmpty() && tempFiles.isEmpty()) || !sort())) {
			return false;
		}
		
		reader = FileHelper.openFileReader(symtabFile);
		if (reader == null) {
			Logger.error("SymbolTable: Failed to open symtab file\uff01");
			return false;
		}
		return true;
	}
	
	private synchronized void createSymtabFile() {
		// A previous symtab file takes part in the next merge
		if (symtabFile != null) {
			tempFiles.add(symtabFile);
		}
		// The count is rebuilt during the merge from the symbols actually written.
		symbolCount = 0L;
		symtabFile = FileHelper.createTempFile("symtab", ".symtab");
		// An open reader on the old file is closed, so the next nextSymbol starts the new file
		// from its first line.
		if (reader != null) {
			FileHelper.closeFile(reader);
			reader = null;
		}
	}
	
	private synchronized boolean mergeTempFiles() {
		Vector readers = FileHelper.openFiles(tempFiles);
		if (readers == null) {
			Logger.error("SymbolTable: Failed to open temp file\uff01");
			return false;
		}
		
		BufferedWriter writer = FileHelper.openFileWriter(symtabFile);
		if (writer == null) {
			Logger.error("SymbolTable: Failed to open symtab file\uff01");
			FileHelper.closeFiles(readers);
			return false;
		}
		
		// The TreeMap serves as a priority queue. It is keyed by each reader's current head
		// symbol, with the reader as the value, so firstEntry is always the smallest head across
		// all files.
		TreeMap heads = new TreeMap(comparator);
		readHeads(heads, readers);
		SymbolEntry last = new SymbolEntry();
		while (!heads.isEmpty()) {
			Map.Entry entry = heads.firstEntry();
			SymbolEntry symbol = (SymbolEntry) entry.getKey();
			// Skip symbols inside the last written range and those below 0x100
			if (!last.containsAddress(symbol.getAddress()) && symbol.getAddress() >= 256L) {
				// For example, after 0x1000..0x1040 has been written, a symbol starting at 0x1020
				// is dropped but one at 0x1040 is kept. The first symbol always passes, because
				// the initial blank entry spans -1 to 0.
				writeSymbol(writer, symbol);
				symbolCount += 1L;
				last = symbol;
			}
			
			BufferedReader source = (BufferedReader) entry.getValue();
			// The head is removed before its reader advances, and that reader's next distinct
			// symbol takes its place; a reader with no symbols left simply drops out.
			heads.remove(symbol);
			for (SymbolEntry next = readSymbol(source); next != null; next = readSymbol(source)) {
				if (!heads.containsKey(next)) {
					heads.put(next, source);
					break;
				}
			}
		}
		
		FileHelper.closeFiles(readers);
		// Temp files, including any previous symtab file, are deleted only after all readers are
		// closed.
		deleteTempFiles();
		if (!FileHelper.closeFile(writer)) {
			Logger.error("SymbolTable: Failed to close symtab file\uff01");
		}
		return true;
	}
	
	private synchronized void deleteTempFiles() {
		for (Object item : tempFiles) {
			((File) item).delete();
		}
		tempFiles.clear();
	}
	
	public final synchronized long getSymbolCount() {
		return symbolCount;
	}
	
	/**
	 * Symbols below address 0x100 are dropped but still count as success. Once the pending list
	 * holds 100000 entries, it is spilled to disk before the next symbol is added.
	 */
	public final synchronized boolean addSymbol(SymbolEntry symbol) {
		if (symbol == null) {
			return false;
		}
		
		if (symbol.getAddress() < 256L) {
			return true;
		}
		
		if (useFileCache && pendingSymbols.size() >= 100000L) {
			if (!flushToTempFile(pendingSymbols)) {
				return false;
			}
			pendingSymbols.clear();
		}
		symbolCount += 1L;
		return pendingSymbols.add(symbol);
	}
	
	public final synchronized boolean addSymbols(Vector symbols) {
		if (symbols == null) {
			return false;
		}
		
		for (Object item : symbols) {
			// Stops at the first failure, and the symbols added before it stay in the table.
			if (!addSymbol((SymbolEntry) item)) {
				return false;
			}
		}
		return true;
	}
	
	public final synchronized boolean isEmpty() {
		// Follows symbolCount, so after a merge it tells whether any symbol survived.
		return 0L == symbolCount;
	}
	
	public final synchronized SymbolEntry nextSymbol() {
		if (useFileCache) {
			// The first call opens the symtab file, sorting first if no file exists yet.
			if (reader == null && !openSymtabFile()) {
				return null;
			}
			SymbolEntry symbol = readSymbol(reader);
			if (symbol == null) {
				// At end of file the reader is closed and cleared, so the next call reopens the
				// file and starts again from the first symbol.
				FileHelper.closeFile(reader);
				reader = null;
			}
			return symbol;
		}
		
		// Unlike the file mode, this index is never rewound, so once the list is used up every
		// later call returns null.
		int index = readIndex++;
		if (index < pendingSymbols.size()) {
			return (SymbolEntry) pendingSymbols.elementAt(index);
		}
		return null;
	}
	
	public final synchronized boolean sort() {
		if (useFileCache) {
			if (!flushToTempFile(pendingSymbols)) {
				return false;
			}
			// The pending symbols become one more batch file, then a fresh symtab file receives
			// the merge of all batches.
			createSymtabFile();
			return mergeTempFiles();
		}
		
		Collections.sort(pendingSymbols, comparator);
		return true;
	}
	
	/**
	 * Deletes the symtab file; the temp files were already removed at the end of the merge.
	 */
	public final synchronized void close() {
		if (reader != null) {
			FileHelper.closeFile(reader);
			reader = null;
		}
		if (symtabFile != null) {
			symtabFile.delete();
			symtabFile = null;
		}
	}
}
