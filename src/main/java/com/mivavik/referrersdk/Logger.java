/*
 * Provides debug logging helpers gated by a single static flag that is false, so as set here
 * systemLog, both logger overloads and both printStackTrace overloads do nothing. fullsystemLog
 * and writetofile ignore the flag. fullsystemLog prints a long message in chunks to standard
 * output, and writetofile appends it to a file in external storage.
 */
package com.mivavik.referrersdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    private static boolean isDebug = false;

    private static String TAG = "Logger :";

    public static void systemLog(String message) {
        if (isDebug)

            System.out.println(TAG
                    + message);
    }

    public static void logger(String message) {
        if (isDebug)
            Log.e(TAG, message);
    }

    public static void logger(String tag, String message) {
        if (isDebug)
            Log.e(TAG + tag, message);
    }
    public static void printStackTrace(Exception ex)
    {
        if (isDebug)
            ex.printStackTrace();
    }
    public static void printStackTrace(Error er)
    {
        if (isDebug)
            er.printStackTrace();
    }


    public static void fullsystemLog( String message )
    {
        // Prints the message in 4000-character slices. A 9500-character message gives slices
        // starting at 0, 4000 and 8000, the last one 1500 characters long. An empty message prints
        // nothing.
        for(int index = 0; index < message.length(); index += 4 * 1000) {

            if (index + (4 * 1000) <= message.length()) {
                System.out.println(message.substring(index, index + (4 * 1000)));
            } else {
                System.out.println(message.substring(index, message.length()));
            }

        }
    }

    public static void writetofile(String message)
    {
        // The file name carries only the two-digit year, so every message from one year goes to
        // the same file.
        SimpleDateFormat s = new SimpleDateFormat("yy");
        File logFile = new File(Environment.getExternalStorageDirectory(),
                "Log_" + s.format(new Date()) + ".txt");

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // The file is opened in append mode, and try-with-resources closes the writer even
            // when write throws.
            try (FileWriter filewriter = new FileWriter(logFile, true)) {
                filewriter.write("\n\r "+message);
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }
}
