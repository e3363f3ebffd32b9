/*
 * Writes files and directory trees into a ZIP archive and extracts archives into a directory,
 * using Commons Compress. The zip overloads all lead to the three-argument form, which opens the
 * archive stream and calls addEntry for each source with its matching name prefix; addEntry
 * recurses through directories and builds entry names from the prefix and file names. Errors while
 * zipping are printed rather than thrown, while unZip rethrows IOExceptions. isLink lets addEntry
 * skip files whose canonical path differs from their absolute path.
 */
package com.weldabex.framework.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ZipUtil {
	private ZipUtil(){}
	
	/**
	 * sources and paths are parallel arrays, with paths[i] giving the entry-name prefix for
	 * sources[i]; an existing zipFile is overwritten.
	 */
	public static void zip(File zipFile, String[] sources, String[] paths){
		FileOutputStream dest = null;
		ZipArchiveOutputStream out = null;
		try {
			dest = new FileOutputStream(zipFile);
			out = new ZipArchiveOutputStream(new BufferedOutputStream(dest));	
			out.setUseZip64(Zip64Mode.Always);
			out.setEncoding("UTF-8");			
			for(int i = 0, c = sources.length; i < c; i++){
				File f = new File(sources[i]);
				addEntry(f, paths[i], out);
			}			
			// Closes the entry left open by the last file addEntry wrote, before close writes the
			// central directory.
			out.closeArchiveEntry();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(out); 
			IOUtils.closeQuietly(dest);
		}
	}
	
	/**
	 * Empty prefixes put each source at the archive root under its own name.
	 */
	public static void zip(File zipFile, String[] sources){
		List<String> paths = new ArrayList<String>();
		for(int i = 0; i < sources.length; i++){
			paths.add("");
		}
		zip(zipFile, sources, paths.toArray(new String[sources.length]));
	}
	
	public static void zip(File zipFile, String resource){		
		zip(zipFile, new String[]{resource});
	}
	
	public static void unZip(File file, String dir) throws IOException {
		ZipFile zipFile = null;
		try {
			if (!dir.endsWith(File.separator))
				dir = dir + File.separator;
			File targetDir = new File(dir).getCanonicalFile();
			// Entry names are decoded as GBK.
			zipFile = new ZipFile(file, "GBK");
			Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				// skip entries that would be written outside the target directory
				if (!new File(dir + entry.getName()).getCanonicalFile().toPath().startsWith(targetDir.toPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					new File(dir + entry.getName()).mkdirs();
					continue;
				}
				// For dir "/out/" and entry "a/b.txt" this is "/out/a/b.txt", and the missing
				// parent "/out/a" is created first.
				file = new File(dir + entry.getName());
				File parent = file.getParentFile();
				if (parent != null && (!parent.exists())) {
					parent.mkdirs();
				}
				FileOutputStream output = new FileOutputStream(file);
				InputStream input = null;
				try {
					input = zipFile.getInputStream(entry);
					IOUtils.copy(input, output);
				} catch (Exception e) {
					throw e;
				} finally {
					IOUtils.closeQuietly(input);
					IOUtils.closeQuietly(output);
				}
			}
			zipFile.close();
		} catch (IOException e) {
			throw e;
		} finally {
			ZipFile.closeQuietly(zipFile); 
		}
	}
	
	/**
	 * Missing files and links are skipped without notice, and directories add no entry of their
	 * own, so empty directories do not appear in the archive. For source /data/docs with an empty
	 * path, file a.txt becomes entry "docs" + File.separator + "a.txt". A copy error is printed
	 * and leaves that entry partly written.
	 */
	private static void addEntry(File file, String path, ZipArchiveOutputStream out) throws IOException{
		if(!file.exists()) {
			return;
		}
		if(isLink(file)){
			return;
		}
		String entryName = null;
		if(StringUtils.isNotBlank(path)){
			entryName = path + File.separator + file.getName();
		}else{
			entryName = file.getName();
		}
		if(file.isDirectory()){			
			String[] files = file.list();			
			for(int i = 0, j = files.length; i < j; i++){
				File f = new File(file + File.separator + files[i]);
				addEntry(f,  entryName, out);
			}
		}else{
			FileInputStream input = new FileInputStream(file);
			ZipArchiveEntry entry = new ZipArchiveEntry(entryName);
			out.putArchiveEntry(entry);
			try {
				IOUtils.copy(input, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(input);
			}		
		}
	}
	
	/**
	 * Null or missing files count as not links.
	 */
	public static boolean isLink(File file) throws IOException {
		if(file == null || !file.exists()) {
			return false;
		} else {
			return !(file.getCanonicalFile().equals(file.getAbsoluteFile()));
		}
	}
}
