package com.draratro.snei.psnportal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the portal as a device would: {@code mvn -q test -Dtest=PortalStart
 * -Dinstalled=com.example.one,com.android.vending} installs the named packages, launches the
 * portal from a launcher icon and prints the scene once the open animation has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStart {

    @Test
    public void start() {
        // Log lines go to stdout, so the app's output appears alongside the tree.
        ShadowLog.stream = System.out;
        String installed = System.getProperty("installed", "");
        // Without this check, split would give one empty package name to install. An empty
        // property launches with nothing installed.
        if (!installed.isEmpty()) {
            Portal.install(installed.split(","));
        }
        Portal portal = Portal.launch();
        System.out.println("Installed: " + installed);
        // Prints the whole scene, one line per component.
        System.out.print(Portal.tree(portal.sceneView.getScene()));
    }
}
