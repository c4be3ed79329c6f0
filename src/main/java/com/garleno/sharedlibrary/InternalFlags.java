/*
 * Keeps the same file-existence flags as ExternalFlags, but in the app's internal files directory:
 * check tests for the file, set creates it and ignores errors, and clear deletes it.
 */
package com.garleno.sharedlibrary;

import java.io.File;

public class InternalFlags
{
    public static boolean check(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getFilesDir(), name);
        return file.exists();
    }

    public static void set(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getFilesDir(), name);
        try
        {
            file.createNewFile();
        }
        catch(Exception e)
        {
        }
    }

    public static void clear(String name)
    {
        StaticApp app = StaticApp.getInstance();
        File file = new File(app.getFilesDir(), name);
        file.delete();
    }
}
