/*
 * Runs a command as a separate process and copies the lines of its output that contain a filter
 * into a file stream, using fields the caller sets on LogDumper.
 */
package com.altavan.sportdv.utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 记录应用运行期间的日志。
 */
public class LogcatHelper {

    /**
     * Set command, filter and outputStream, and set running to true, before start. Clearing
     * running stops the loop only after the next line arrives, since readLine blocks. The finally
     * block destroys the process, closes both streams and nulls outputStream, so a second run
     * writes nothing. As an inner class it needs a LogcatHelper instance.
     */
    public class LogDumper extends Thread {
        public Process process;
        public BufferedReader reader;
        public volatile boolean running;
        public String command;
        public String filter;
        public FileOutputStream outputStream;

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                // Empty lines are skipped. filter must be non-null while outputStream is set,
                // since contains is called with it.
                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (outputStream != null && line.contains(filter)) {
                        outputStream.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }
}
