/*
 * Builds the game canvas on the first start and starts its loop, then maps the MIDlet lifecycle
 * and the Exit, Help and Back commands onto pausing, resuming or stopping that canvas. pauseApp,
 * destroyApp and commandAction use canvas without a null check, so startApp must have run first.
 * The help screen is built on first use and reused after that. Back returns to the same game
 * canvas and resumes it.
 */
package org.zalrelin.midp.shooter;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game screen and runs its loop.
 */
public class Shooter extends MIDlet implements CommandListener {
    
    static int HINTS_ENABLED;
    
    private ShooterCanvas canvas;
    private InfoCanvas info;
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command helpCommand = new Command("Help", Command.HELP, 2);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    
    protected void startApp() {
        // A later startApp follows a pause, so it resumes the existing canvas instead of building
        // a second canvas and loop.
        if (canvas == null) {
            canvas = new ShooterCanvas();
            canvas.addCommand(exitCommand);
            canvas.addCommand(helpCommand);
            canvas.setCommandListener(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            canvas.setPaused(false);
        }
    }
    
    protected void pauseApp() {
        canvas.setPaused(true);
    }
    
    protected void destroyApp(boolean unconditional) {
        // Only the running flag is cleared here; notifyDestroyed is called by the Exit branch.
        canvas.running = false;
    }
    
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        } else if (c == helpCommand) {
            // The game is paused before the help screen shows, so the world stands still behind
            // it; Back lifts the pause again.
            canvas.setPaused(true);
            if (info == null) {
                info = new InfoCanvas();
                info.addCommand(backCommand);
                info.setCommandListener(this);
            }
            Display.getDisplay(this).setCurrent(info);
        } else if (c == backCommand) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.setPaused(false);
        }
    }
}
