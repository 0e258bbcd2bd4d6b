/*
 * Fetches HTTP content with HttpURLConnection, either as one string of text or as a file written
 * through FileUtil. getInputStreamFromURL opens the raw response stream, and downFile passes it to
 * FileUtil and closes it afterwards. Every method overwrites the shared url field. Failures print
 * a stack trace and come back as an empty string, a null stream or a -1 code instead of an
 * exception.
 */
package com.telnenix.android.school.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private URL url = null;

	public HttpDownloader() {
	}

	/**
	 * Line terminators are lost: readLine strips them and lines are appended with nothing between,
	 * so a body of "a\nb" returns "ab".
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String readLine = null;
			while ((readLine = buffer.readLine()) != null) {
				sb.append(readLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(buffer!=null){
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 1 when path + fileName already exists, without fetching anything. Returns 0 after a
	 * successful write, and -1 if the write returns null or any exception occurs. The two parts
	 * are joined directly, so path must end with a separator.
	 */
	public int downFile(String urlStr,String path, String fileName ) {
		InputStream inputStream = null;
		try {
			File file = new File(path + fileName);
			if (FileUtil.doesExisted(file)) {
				return 1;
			} else {
				inputStream = getInputStreamFromURL(urlStr);
				File resultFlag = FileUtil.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFlag == null) {
					return -1;
				}
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			
		}
		return -1;
	}

	public InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}
}
