/*
 * Fetches HTTP resources through HttpURLConnection. download reads a text response into a string.
 * downFile saves a response to a file unless the file already exists, using getInputStreamFromURL
 * to open the stream that FileUtils writes out. Failures are printed and turned into null or -1
 * rather than thrown.
 */
package com.ralsarex.mobile72.gx.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

    /**
     * 根据URL下载文件，前提是这个文件当中的内容是文本的，函数的返回值就是文本当中的内容
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            // 创建一个url对象
            URL url = new URL(urlStr);
            // 创建一个Http连接
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // 使用IO流读取数据
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (buffer != null)
                    buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 该函数返回整形 -1：代表下载文件出错 0：代表下载文件成功 1：代表文件已经存在
     */
    public static int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        File resultFile = null;

        try {
            // path and fileName are joined directly with no separator, so path needs a trailing
            // one. If the file exists, 1 is returned without contacting the server.
            File file = new File(path + fileName);
            if (FileUtils.doesExisted(file)) {
                return 1;
            } else {
                inputStream = getInputStreamFromURL(urlStr);
                resultFile = FileUtils.write2SDFromInput(path, fileName, inputStream);
                // A null result from write2SDFromInput, or any exception while opening or writing,
                // gives -1; only a non-null file gives 0.
                if (resultFile == null) {
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The input stream is closed on every path, including the early returns.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    // 根据URL得到输入流
    public static InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            // Any failure is printed and leaves inputStream null, so callers must check for null;
            // closing a returned stream is the caller's job.
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
