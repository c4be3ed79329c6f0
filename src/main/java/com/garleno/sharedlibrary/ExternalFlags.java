/*
 * Stores boolean flags and short strings as files in the app's external files directory, each
 * keyed by a relative name resolved against that directory. A flag counts as set when its file
 * exists: set creates the file and clear deletes it. The two-argument set writes UTF-8 text and
 * get reads it back, and errors in both set methods and in get are swallowed.
 */
package com.garleno.sharedlibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalFlags
{
    public static boolean check(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getExternalFilesDir(null), name);
        return file.exists();
    }

    public static void set(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getExternalFilesDir(null), name);
        try
        {
            file.createNewFile();
        }
        catch(Exception e)
        {
        }
    }

    public static void set(String name, String contents)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream fileOutputStream = null;
        try
        {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // Opening the stream truncates any earlier contents, so the new text replaces the old
            // rather than being appended.
            fileOutputStream.write(contents.getBytes("UTF-8"));
            fileOutputStream.flush();
        }
        catch(Exception e)
        {
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    public static String get(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getExternalFilesDir(null), name);
        FileInputStream fileInputStream = null;
        String result = null;
        byte[] buffer = new byte[1024];
        try
        {
            fileInputStream = new FileInputStream(file);
            // A single read fills a 1024-byte buffer. A missing or empty file, or contents that
            // fill the whole buffer, give null, so only texts shorter than 1024 bytes come back.
            int numReadBytes = fileInputStream.read(buffer);
            if (numReadBytes > 0 && numReadBytes < buffer.length)
            {
                result = new String(buffer, 0, numReadBytes, "UTF-8");
            }
        }
        catch(IOException ignored)
        {
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return result;
    }

    public static void clear(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getExternalFilesDir(null), name);
        // The boolean result of delete is ignored, so clearing a flag that is not set does
        // nothing.
        file.delete();
    }
}
