package com.garleno.launcherapp;

import com.garleno.sharedlibrary.StaticApp;

/**
 * The launcher's application class, named in the manifest. StaticApp does all the set-up.
 */
public class LauncherApplication extends StaticApp {
}
