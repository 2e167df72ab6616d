package org.zalrelin.midp.shooter;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet; the host goes back to its launcher.
 */
public class ShooterExitTest {

    @Test
    public void exitCommandEndsTheMIDlet() throws Exception {
        ShooterTest.startHost();
        ShooterTest.command("Exit");
        assertFalse(ShooterTest.canvas.running);
        assertNotSame(ShooterTest.midlet, MIDletBridge.getCurrentMIDlet());
        Thread.sleep(200);
        assertFalse(ShooterTest.moves());
    }
}
