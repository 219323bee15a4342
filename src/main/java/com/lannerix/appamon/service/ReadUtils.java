/*
 * Reads a file's bytes and decodes them with a named charset, optionally passing the text through
 * convertEncoding, which encodes it in one charset and decodes those bytes in another; it also
 * extracts an extension from a file name.
 */
package com.lannerix.appamon.service;

import com.lannerix.appamon.exception.PamonimReadFileException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadUtils {

	private static final Logger log = LoggerFactory.getLogger(ReadUtils.class);

	public static String getConvertedFileData(File file, String from, String to) throws PamonimReadFileException {
		String fileContent = getFileData(file, from);
		String data = null;
		try {
			data = convertEncoding(fileContent, from, to);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return data;
	}

	public static String getFileData(File file, String encoding) throws PamonimReadFileException {
		Path filePath = Path.of(file.getPath());
		byte[] bytes = new byte[0];
		try {
			bytes = Files.readAllBytes(Paths.get(filePath.toUri()));
		} catch (IOException e) {
			log.error("Cannot read file:"+file,e);
			// The read failure is logged before being wrapped, and no partial content is returned.
			throw new PamonimReadFileException(file, e);
		}
		String fileContent = new String(bytes, Charset.forName(encoding));
		return fileContent;
	}

	public static String convertEncoding(String value, String fromEncoding, String toEncoding) throws UnsupportedEncodingException {
		log.info("Converting:"+value+" from:"+fromEncoding+" to:"+toEncoding);
		String result = null;
		// The bytes come from fromEncoding and are decoded as toEncoding.
		byte[] bytes = value.getBytes(fromEncoding);
		result = new String(bytes, toEncoding);
		return result;
	}

	public static String getExtention(String fileName) {
		String result = null;
		if (!PamonimUtils.isEmptyOrNullString(fileName)) {
			int i = fileName.lastIndexOf('.');
			// Requiring i > 0 makes ".bashrc" give null, while "a.tar.gz" gives ".gz" with the dot
			// included.
			if (i > 0) {
				result = fileName.substring(i);
			}
		}
		return result;
	}
}
