/*
 * Writes a symbol table to a text file placed beside the object file it describes, using the
 * metadata of an ObjectFileInfo. create copies that metadata into private fields, then writeSymtab
 * builds the output path from the type, architecture, module name and UUID. It writes a header of
 * name/value fields and then streams every symbol from the table, shifting addresses by the given
 * offset. create returns the instance only if writing succeeded, and getSymtabPath then gives its
 * location. Only the ELF and Mach-O types are written.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.file.FileHelper;
import com.tencent.bugly.symtabtool.common.utils.Logger;
import com.tencent.bugly.symtabtool.common.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public final class SymtabFile {
	
	private String filePath = null;
	private String directory = null;
	private String symtabPath = null;
	private String moduleName = null;
	private String arch = null;
	private String uuid = null;
	private String sha1 = null;
	private String fileType = null;
	private String bitFormat = null;
	private String toolVersion = null;
	private SymtabHeader header = null;
	
	private SymtabFile() {}
	
	public static SymtabFile create(ObjectFileInfo info) {
		SymtabFile symtabFile = new SymtabFile();
		symtabFile.setFileType(info.getFileType());
		symtabFile.setFilePath(info.getFilePath());
		symtabFile.setArch(info.getArch());
		symtabFile.setBitWidth(info.getBitWidth());
		symtabFile.setModuleName(info.getModuleName());
		symtabFile.setSha1(info.getSha1());
		symtabFile.setUuid(info.getUuid());
		symtabFile.setToolVersion(info.getToolVersion());
		// setFilePath must run before writeSymtab, because the output directory comes from it; a
		// null result means writing failed.
		return symtabFile.writeSymtab(info.getSymbolTable(), info.getAddressOffset()) ? symtabFile : null;
	}
	
	/**
	 * The header records getSymbolCount before any symbol is read. SHA-1 is added only for ELF and
	 * UUID only for Mach-O.
	 */
	private synchronized String buildHeader(SymbolTable symbolTable) {
		header = new SymtabHeader();
		header.addField("File", filePath);
		String format = fileType + "/" + bitFormat;
		header.addField("Format", format);
		header.addField("Arch", arch);
		header.addField("Symbols", Long.toString(symbolTable.getSymbolCount()));
		header.addField("Tool Version", toolVersion);
		header.addField("File Version", "1.4");
		header.addField("Built Time", Utils.getDateTime());
		if ("ELF" == fileType) {
			header.addField("SHA-1", sha1);
		} else if ("Mach-O" == fileType) {
			header.addField("UUID", uuid);
		}
		header.addField("Symbol table", null);
		return header.toString();
	}
	
	/**
	 * Only 32 and 64 are accepted, giving for example 64-Bit, which the header then combines as
	 * ELF/64-Bit.
	 */
	private synchronized void setBitWidth(long bits) {
		if (32L == bits) {
			bitFormat = Long.toString(bits);
		} else if (64L == bits) {
			bitFormat = Long.toString(bits);
		} else {
			Logger.error("SymtabFile: The file-format is not acceptable!");
		}
		bitFormat = bitFormat + "-Bit";
	}
	
	private synchronized void setFilePath(String filePath) {
		this.filePath = filePath;
		// Keeps the parent directory with a trailing separator, so the output file name can be
		// appended directly.
		directory = new File(filePath).getParent() + File.separator;
	}
	
	/**
	 * Returns false when the type is unknown, a name part is missing, or opening or writing the
	 * file fails.
	 */
	private synchronized boolean writeSymtab(SymbolTable symbolTable, long offset) {
		String path = null;
		if ("ELF" == fileType) {
			if (directory != null && arch != null && moduleName != null) {
				// ELF names put the architecture before the module name. The module name is
				// URL-encoded so characters such as & or / cannot break the path or the
				// &-separated fields; module lib a.so on arm64 gives
				// buglySymbol&arm64&lib+a.so.symbol.
				path = directory + "buglySymbol" + "&" + arch + "&" + Utils.urlEncodeString(moduleName) + ".symbol";
			}
			symtabPath = path;
		} else {
			if ("Mach-O" != fileType) {
				Logger.error("SymtabFile: Type of the file is unknown!");
				return false;
			}
			if (directory != null && arch != null && moduleName != null && uuid != null) {
				// Mach-O names put the module name first and also require the UUID.
				path = directory + "buglySymbol" + "&" + Utils.urlEncodeString(moduleName) + "&" + arch + "&" + uuid + ".symbol";
			}
			symtabPath = path;
		}
		
		if (symtabPath == null) {
			Logger.error("SymtabFile: The info to construct name of the symtab file is not enough!");
			return false;
		}
		
		Logger.info("Begin to create symtab file: %s", symtabPath);
		BufferedWriter writer = FileHelper.openFileWriter(new File(symtabPath));
		if (writer == null) {
			Logger.error("SymtabFile: Failed to open symtab file!");
			return false;
		}
		
		try {
			String headerText = buildHeader(symbolTable);
			if (headerText == null) {
				Logger.error("SymtabFile: Failed to construct header of symtab file!");
				return false;
			}
			writer.write(headerText);
			
			SymbolEntry symbol;
			// Each symbol from nextSymbol is changed in place before it is written, and nextSymbol
			// may sort the table first if no symtab file exists yet.
			while ((symbol = symbolTable.nextSymbol()) != null) {
				// ELF addresses are shifted up by the offset, others are shifted down
				if (fileType.equals("ELF")) {
					// With an offset of 0x1000, an ELF range 0x2000..0x2100 is written as
					// 0x3000..0x3100, while a Mach-O one becomes 0x1000..0x1100.
					symbol.setAddress(symbol.getAddress() + offset);
					symbol.setEndAddress(symbol.getEndAddress() + offset);
				} else {
					symbol.setAddress(symbol.getAddress() - offset);
					symbol.setEndAddress(symbol.getEndAddress() - offset);
				}
				
				// Mach-O keeps only the file name of the source path
				if ("Mach-O" == fileType) {
					String source = symbol.getSourceFile();
					if (source != null) {
						int index = source.lastIndexOf("/");
						// index > 0 leaves a path unchanged if it has no slash or its only slash
						// comes first. So /src/a/b.m becomes b.m, but /b.m stays /b.m.
						if (index > 0) {
							index++;
							symbol.setSourceFile(source.substring(index));
						}
					}
				}
				writer.write(symbol.toString());
			}
		} catch (IOException e) {
			Logger.logError(e);
			return false;
		} finally {
			// The writer is closed on every exit from the try, including the early return when the
			// header cannot be built.
			FileHelper.closeFile(writer);
		}
		
		Logger.info("Successfully created symtab file!");
		return true;
	}
	
	private synchronized void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	private synchronized void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	private synchronized void setArch(String arch) {
		this.arch = arch;
	}
	
	private synchronized void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	private synchronized void setSha1(String sha1) {
		this.sha1 = sha1;
	}
	
	private synchronized void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}
	
	public final String getSymtabPath() {
		return symtabPath;
	}
}
