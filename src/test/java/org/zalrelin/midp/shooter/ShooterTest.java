/*
 * Starts MicroEmulator's headless host once per class with the Shooter MIDlet, keeps the MIDlet
 * and its ShooterCanvas in static fields, and drives them by calling key handlers and commands
 * directly. Helpers paint a frame into an offscreen Image and read its pixels to find the player,
 * measure the ammo bar and detect motion. The exit and game-over tests reuse startHost and these
 * helpers. All tests in the class share one running game, so spent ammo and the player's position
 * carry over between them.
 */
package org.zalrelin.midp.shooter;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the Shooter MIDlet in MicroEmulator's headless host and plays it through its screen.
 */
public class ShooterTest {

    static MIDlet midlet;
    static ShooterCanvas canvas;

    @BeforeClass
    public static void startHost() throws Exception {
        // The arguments ask for in-memory record stores and the system class loader, then name the
        // MIDlet to launch.
        org.microemu.app.Headless.main(new String[] {
            "--rms", "memory", "--appclassloader", "system", "org.zalrelin.midp.shooter.Shooter" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // The host shows the canvas asynchronously, so the canvas is waited for before it is cast.
        canvas = (ShooterCanvas) awaitCurrent(ShooterCanvas.class);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** The screen made current, once the host has shown it. */
    static Displayable awaitCurrent(Class type) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds; on timeout it returns whatever is
        // current, and the caller's cast or check then fails.
        for (int i = 0; i < 100 && !type.isInstance(display().getCurrent()); i++) {
            Thread.sleep(50);
        }
        return display().getCurrent();
    }

    static int[] frame() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // paint draws the current state into the image, not onto the screen, so frames can be
        // compared without the display.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so that pixels compare as plain RGB values such as 0x00007F.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** Mean x of the player's dark blue pixels. */
    static int playerX() {
        int[] rgb = frame();
        int sum = 0, n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == 0x00007F) {
                // Index i lies in column i % width; with width 240, i = 500 gives x = 20.
                sum += i % canvas.getWidth();
                n++;
            }
        }
        assertTrue("player drawn", n > 0);
        return sum / n;
    }

    /** Length of the ammo bar. */
    static int ammoBar() {
        int[] rgb = frame();
        int n = 0;
        for (int x = 0; x < canvas.getWidth(); x++) {
            // Counts dark red pixels on row 7 only.
            if (rgb[7 * canvas.getWidth() + x] == 0x7F0000) {
                n++;
            }
        }
        return n;
    }

    static boolean moves() throws InterruptedException {
        int[] before = frame();
        // Any pixel change over 300 ms counts as motion.
        Thread.sleep(300);
        return !java.util.Arrays.equals(before, frame());
    }

    static void press(int action) {
        // Calls the canvas handler directly with the key code that the canvas maps to the game
        // action, bypassing the host's key dispatch.
        canvas.keyPressed(canvas.getKeyCode(action));
    }

    static void release(int action) {
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    static void command(String label) {
        Displayable current = display().getCurrent();
        // Finds the command by label among those the host's UI holds for the current screen, then
        // dispatches it through the display as a user selection would.
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements(); ) {
            Command c = ((CommandUI) e.nextElement()).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current);
                return;
            }
        }
        fail("no command " + label);
    }

    @Test
    public void startShowsTheGameAndTheWorldMoves() throws Exception {
        assertTrue(midlet instanceof Shooter);
        assertSame(canvas, display().getCurrent());
        assertTrue(canvas.running);
        assertTrue(moves());
    }

    @Test
    public void arrowKeysMoveThePlayerWhileHeld() throws Exception {
        int x = playerX();
        press(Canvas.LEFT);
        Thread.sleep(300);
        release(Canvas.LEFT);
        Thread.sleep(100);
        int left = playerX();
        assertTrue(left < x);
        // Another 200 ms without change shows that movement lasts only while the key is held.
        Thread.sleep(200);
        assertEquals(left, playerX());
        press(Canvas.RIGHT);
        Thread.sleep(300);
        release(Canvas.RIGHT);
        assertTrue(playerX() > left);
    }

    @Test
    public void fireCostsARound() throws Exception {
        int bar = ammoBar();
        for (int i = 0; i < 10; i++) {
            press(Canvas.FIRE);
            release(Canvas.FIRE);
        }
        // Ten shots must shorten the bar; the length per round is not checked.
        assertTrue(ammoBar() < bar);
    }

    @Test
    public void pausedWorldStandsStillAndIgnoresKeys() throws Exception {
        // Pausing through the host runs pauseApp; the FIRE press that follows must neither move
        // anything nor spend ammo.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(100);
        int bar = ammoBar();
        press(Canvas.FIRE);
        assertFalse(moves());
        assertEquals(bar, ammoBar());
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertTrue(moves());
    }

    @Test
    public void helpShowsTheHelpScreenAndBackResumes() throws Exception {
        command("Help");
        assertTrue(awaitCurrent(InfoCanvas.class) instanceof InfoCanvas);
        Thread.sleep(100);
        // Help paused the game, so the canvas frame stays unchanged while the help screen shows.
        assertFalse(moves());
        command("Back");
        assertSame(canvas, awaitCurrent(ShooterCanvas.class));
        assertTrue(moves());
    }
}
