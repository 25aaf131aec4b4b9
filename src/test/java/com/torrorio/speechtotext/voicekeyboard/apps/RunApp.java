/*
 * Launches AppsClass, lets it run, then prints each of the 18 cells' package and whether its icon
 * drew, plus which list was used.
 */
package com.torrorio.speechtotext.voicekeyboard.apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start (-Dtest=RunApp): runs AppsClass in Robolectric a few seconds, prints the grid.
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppsClass activity = AppsClassTest.launch();
        // A condition that never holds runs all 200 polls, at least 4 seconds of sleep, draining
        // the main looper each time.
        AppsClassTest.idleUntil(() -> false);
        for (int i = 0; i < 18; i++) {
            boolean loaded = AppsClassTest.cell(activity, i).getDrawable() != null;
            System.out.println(i + " " + AppsClass.appList.get(i).getPackageName() + " icon " + (loaded ? "loaded" : "missing"));
        }
        System.out.println("list from " + (activity.loadedFromServer ? "the apps host" : "the bundle"));
    }
}
