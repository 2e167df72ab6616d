/*
 * Starts the headless host, presses FIRE 150 times to spend every starting round, and checks that
 * the loop has stopped and that frames no longer change.
 */
package org.zalrelin.midp.shooter;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The game loop stops when the last round is fired.
 */
public class ShooterGameOverTest {

    @Test
    public void loopStopsWhenTheAmmoIsGone() throws Exception {
        ShooterTest.startHost();
        for (int i = 0; i < 150; i++) {
            ShooterTest.press(Canvas.FIRE);
        }
        Thread.sleep(200);
        assertFalse(ShooterTest.canvas.running);
        assertFalse(ShooterTest.moves());
    }
}
