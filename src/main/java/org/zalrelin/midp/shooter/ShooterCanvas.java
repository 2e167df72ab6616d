/*
 * Renders and runs a shooter whose state lives in a GameField. Key events only record a direction
 * in inputX and inputY, except fire, which goes to the world at once. The thread from start() runs
 * run(): each cycle moves the player twice with the recorded input, calls world.update(), pushes
 * the newest debris row into a five-row history and repaints synchronously. paint() reads the
 * world and that history, turns world y into screen y as height minus y, and clips sprites to the
 * play area left of the logo. When the world reports game over, the loop stops and paint adds
 * end-of-game text.
 */
package org.zalrelin.midp.shooter;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ShooterCanvas extends Canvas implements Runnable {
    
    /**
     * Full-scale health for the top meter; e.g. on a 128-wide screen, health 25 ends the line at
     * (25 * 122) / 50 = 61.
     */
    private static final int MAX_ENERGY = 50;
        
    private GameField world; // states of all items in world
    private Image logo;      // logo image on right side of screen
    private Image buffer;    // background image, drawn first on every paint
    private int playWidth;   // width of playing area, exclusive of logo
    
    private Thread thread;   // main game thread         
    /**
     * Volatile because setPaused runs on the UI thread while run() polls it on the game thread.
     */
    private volatile boolean paused;  // true if screen is  paused
    /**
     * Set true at the start of run() and false on game over; paint() checks it to decide whether
     * to draw the end messages.
     */
    volatile boolean running;        // if true, main loop running
    
    private Image playerImage;   // player image
    private Image enemyImage;    // drawn for each enemy
    private Image walkerImage;   // drawn for each walker
    private Image balloonImage;  // drawn for each balloon
    private Image bulletImage;   // drawn for each bullet
    private Image sparkImage;    // drawn for each spark
    private Image debrisImage;   // drawn at each point of the debris rows
    
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * run() shifts these rows toward index 0 and stores the newest at index 4, so the oldest is
     * dropped; slots stay null until five updates have happened, and paint skips null rows.
     */
    private Sprite[][] debrisRows = new Sprite[5][];
                        // most recent rows from the world's debris, each point marked with debrisImage
    
    private int inputX;  // player's last left/right input
    /**
     * +1 for up, -1 for down, 0 after release; like inputX it is read on every movement step, so a
     * held key keeps the player moving.
     */
    private int inputY;  // player's last up/down input
    
    public ShooterCanvas() {
        int flag = Shooter.HINTS_ENABLED;
        try {
            // If the logo cannot be loaded, the play area takes the whole width and logo stays
            // null, which the drawing below checks.
            logo = Image.createImage(decodeString(""));
            playWidth = getWidth() - logo.getWidth();
        } catch (IOException e) {
            playWidth = getWidth();
        }
        // The buffer is painted once here and copied whole at the start of every paint, so the
        // background is never redrawn piece by piece.
        buffer = Image.createImage(getWidth(), getHeight());
        Graphics bufferG = buffer.getGraphics();
        bufferG.setColor(0xFFFFFF);
        bufferG.fillRect(0, 0, playWidth, getHeight());
        bufferG.setColor(0xFFFFFF);
        bufferG.fillRect(playWidth, 0, getWidth() - playWidth, getHeight());
        if (logo != null) {
            bufferG.drawImage(logo, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
        
        // The world is given the play area size, not the full canvas width.
        world = new GameField(playWidth, getHeight());
            
        // Each sprite image is drawn once here and reused by paint; the centred ones have odd
        // sizes, so a middle pixel falls on the sprite's point.
        enemyImage = Image.createImage(7, 7);
        Graphics g = enemyImage.getGraphics();
        g.setColor(0xC00000);   // a dark red
        g.fillRect(0, 0, 7, 7);
        g.setColor(0x7F7F00);   // a dark yellow
        g.fillRect(1, 1, 5, 5);
        
        walkerImage = Image.createImage(1, 1);
        g = walkerImage.getGraphics();
        g.setColor(0xFF0000);
        g.drawLine(0, 0, 0, 0);
        
        balloonImage = Image.createImage(7, 7);
        g = balloonImage.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 7, 7);
        g.setColor(0x007F00);
        // The arc's box starts 7 pixels above the image, so only the lower half of the ellipse
        // lands inside the 7 by 7 image.
        g.fillArc(0, -7, 7, 14, 180, 180);
        
        playerImage = Image.createImage(5, 7);
        g = playerImage.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 5, 7);
        g.setColor(0x00007F);
        // Only the upper half of a 5 by 12 ellipse is filled, covering rows 0 to 5; the two lines
        // below colour rows 5 and 6.
        g.fillArc(0, 0, 5, 12, 0, 180);
        g.setColor(0xCCCCCC);
        g.fillArc(1, 2, 3, 6, 0, 180);
        g.setColor(0xFFFF00);
        g.drawLine(1, 5, 3, 5);
        g.setColor(0xFF7F00);
        g.drawLine(1, 6, 3, 6);
    
        bulletImage = Image.createImage(1, 3);
        g = bulletImage.getGraphics();
        g.setColor(0xFF0000);
        g.drawLine(0, 0, 0, 2);

        sparkImage = Image.createImage(1, 3);
        g = sparkImage.getGraphics();
        g.setColor(0xFF0000);
        g.drawLine(0, 0, 0, 2);
        
        debrisImage = Image.createImage(7, 7);
        g = debrisImage.getGraphics();
        g.setColor(0x7F7F00);
        g.fillArc(0, 0, 7, 7, 0, 360);
        g.setColor(0xFFFF00);
        g.fillArc(1, 1, 5, 5, 0, 360);
        if (flag != 0) {
            org.zalrelin.midp.common.Counter.count++;
        }
    }

    
    public void paint(Graphics g) {
        int flag = Shooter.HINTS_ENABLED;
        // Copying the buffer first erases the previous frame.
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, playWidth, getHeight());
        for (Enumeration e = world.getEnemies().elements(); e.hasMoreElements(); ) {
            Enemy enemy = (Enemy)e.nextElement();
            int x, y;
            y = enemy.getY();
            // Enemies at or above twice the screen height are skipped early; the rest are drawn
            // only if their screen y falls from 0 to height - 1, e.g. with height 160 an enemy at
            // world y 10 is drawn at screen y 150.
            if (y >= 2 * getHeight()) {
                continue;
            }
            x = enemy.getX();
            y = getHeight() - enemy.getY();
            if (y >= 0 && y < getHeight()) {
                g.drawImage(enemyImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        for (Enumeration e = world.getWalkers().elements(); e.hasMoreElements(); ) {
            Sprite walker = (Sprite)e.nextElement();
            int y = getHeight() - walker.getY();
            g.drawImage(walkerImage, walker.getX(), y, Graphics.TOP | Graphics.LEFT);
        }
        for (Enumeration e = world.getBalloons().elements(); e.hasMoreElements();) {
            Sprite balloon = (Sprite)e.nextElement();
            int y = getHeight() - balloon.getY();
            // Balloons more than 3 pixels above the top edge would not show, so they are skipped.
            if (y < -3) {
                continue;
            }
            // A balloon is drawn through two clips: a band 7 wide and 3 high above its point and
            // one 5 wide and 4 high from it down. Each width is capped at the play area's right
            // edge, e.g. with playWidth 100 and x 98 the first band is min(7, 5) = 5 wide.
            g.setClip(balloon.getX() - 3, y - 3, Math.min(7, playWidth - balloon.getX() + 3), 3);
            g.drawImage(balloonImage, balloon.getX(), y, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(balloon.getX() - 2, y, Math.min(5, playWidth - balloon.getX() + 2), 4);
            g.drawImage(balloonImage, balloon.getX(), y, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The balloon bands narrowed the clip, so it must be widened again before bullets are
        // drawn.
        g.setClip(0, 0, playWidth, getHeight());
        for (Enumeration e = world.getBullets().elements(); e.hasMoreElements();) {
            Sprite bullet = (Sprite)e.nextElement();
            int y = getHeight() - bullet.getY();
            g.drawImage(bulletImage, bullet.getX(), y, Graphics.TOP | Graphics.LEFT);
        }
        for (Enumeration e = world.getSparks().elements(); e.hasMoreElements();) {
            Sprite spark = (Sprite)e.nextElement();
            int y = getHeight() - spark.getY();
            g.drawImage(sparkImage, spark.getX(), y, Graphics.BOTTOM | Graphics.LEFT);
        }
        int x = world.getPlayerX();
        int y = getHeight() - world.getPlayerY();
        // The player uses the same two-band clipping: 3 wide above its point and 5 wide from it
        // down.
        g.setClip(x - 1, y - 3, Math.min(3, playWidth - x + 1), 3);
        g.drawImage(playerImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setClip(x - 2, y, Math.min(5, playWidth - x + 2), 4);
        g.drawImage(playerImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        for (int ix = 0; ix < debrisRows.length; ix++) {
            Sprite[] row = debrisRows[ix];
            // A row ends at its first null entry, so a partly filled array is allowed.
            for (int i = 0; row != null && i < row.length && row[i] != null; i++) {
                Sprite debris = row[i];
                drawDebris(g, debris.getX(), getHeight() - debris.getY());
            }
        }

        // draw energy meter
        g.setClip(0, 0, getWidth(), getHeight());
        // The clip now spans the whole canvas, so the meters and score can draw over the logo
        // column.
        g.setColor(0x007F00);
        g.drawLine(3, 3, (world.getHealth() * (getWidth() - 6)) / MAX_ENERGY, 3);
        g.setColor(0x7F0000);
        // Ammo uses a full scale of 150 instead of MAX_ENERGY; e.g. ammo 75 on a 128-wide screen
        // ends the line at (75 * 122) / 150 = 61.
        g.drawLine(3, 7, ((world.getAmmo() * (getWidth() - 6)) / 150), 7);
        g.setColor(0x7F3F00);
        
        // draw score
        g.setFont(font);
        g.drawString(String.valueOf(world.getScore()), getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
        
        if (!running) {
            // The headline sits just above the centre by its baseline, and the reason just below
            // by its top; empty ammo is tested before health, so when both are empty the ammo
            // branch is chosen.
            drawOutlinedText(g, decodeString(""), playWidth/2, getHeight()/2, Graphics.BASELINE | Graphics.HCENTER);
            if (world.getAmmo() <= 0) {
                drawOutlinedText(g, decodeString(""), playWidth/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            } else if (world.getHealth() <= 0) {
                drawOutlinedText(g, decodeString(""), playWidth/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            } else {
                drawOutlinedText(g, decodeString(""), playWidth/2, getHeight()/2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (org.zalrelin.midp.common.Counter.count != 0) {
            flag++;
            Shooter.HINTS_ENABLED = flag;
        }
    }
    
    /**
     * Draws the 7 by 7 debris image centred on (x, y) through five one-row or three-row clips of
     * widths 3, 5, 7, 5 and 3, so it shows as a rough disc. Each width is capped at the play
     * area's right edge, e.g. playWidth 100 and centre 98 make x 95 and the middle band min(7, 5)
     * = 5 wide.
     */
    private void drawDebris(Graphics g, int x, int y) {
        x -= 3;
        y -= 3;
        int width1 = Math.min(3, playWidth - x - 2);
        int width2 = Math.min(5, playWidth - x - 1);
        g.setClip(x + 2, y, width1, 1);
        g.drawImage(debrisImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 1, y + 1, width2, 1);
        g.drawImage(debrisImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y+2, Math.min(7, playWidth - x), 3);
        g.drawImage(debrisImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 1, y + 5, width2, 1);
        g.drawImage(debrisImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 2, y + 6, width1, 1);
        g.drawImage(debrisImage, x, y, Graphics.TOP | Graphics.LEFT);        
    }
    
    /**
     * Draws the text in white at all nine one-pixel offsets, then in red at the centre, leaving a
     * white outline around red text.
     */
    private void drawOutlinedText(Graphics g, String message, int x, int y, int anchor) {
        g.setColor(0xFFFFFF);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                g.drawString(message, x + i, y + j, anchor);
            }
        }
        g.setColor(0xFF0000);
        g.drawString(message, x, y, anchor);
    }


    
    /**
     * Ignored while paused, so nothing is queued during a pause; movement keys only set the
     * direction read by the game thread, while fire acts on the world right away on the UI thread.
     */
    public void keyPressed(int key) {        
        if (paused) {
            return;
        }
          
        switch (getGameAction(key)) {
        case Canvas.LEFT:
            inputX = -1;
            break;
        case Canvas.RIGHT:
            inputX = 1;
            break;
        case Canvas.UP:
            inputY = 1;
            break;
        case Canvas.DOWN:
            inputY = -1;
            break;
        case Canvas.FIRE:
            world.fire();
            break;
        }
    }
    
    /**
     * Releasing either horizontal key clears horizontal input, so releasing left while right is
     * held also stops sideways motion; paused is not checked, so a release during a pause still
     * clears input.
     */
    public void keyReleased(int key) {
        switch (getGameAction(key)) {
        case Canvas.LEFT:
        case Canvas.RIGHT:
            inputX = 0;
            break;
        case Canvas.UP:
        case Canvas.DOWN:
            inputY = 0;
            break;
        }
    }
    
    /**
     * One cycle is two 25 ms sleeps, each followed by a player move, then one world update, so the
     * player moves twice per update and a cycle lasts at least 50 ms.
     */
    public void run() {
        try {
            int steps;
            running = true;
            // An interrupt during any sleep leaves the loop through the empty catch without
            // clearing running.
            while (running) {
                if (paused) {
                    Thread.sleep(50);
                    continue;
                }
                steps = 0;
                while (steps < 2) {
                    Thread.sleep(25L);
                    world.movePlayer(inputX, inputY);
                    steps++;
                }
                world.update();
                // Shifting left drops the row at index 0 and frees the last slot for the newest
                // debris.
                System.arraycopy(debrisRows, 1, debrisRows, 0, debrisRows.length - 1);
                debrisRows[debrisRows.length - 1] = world.getDebris();
                repaint();
                // serviceRepaints waits until the pending paint has run, so each frame is drawn
                // before the next cycle changes the world.
                serviceRepaints();
                if (world.isGameOver()) {
                    // Clearing running ends the loop, and the extra repaint draws the end-of-game
                    // text, which paint shows only when running is false.
                    running = false;
                    repaint();
                }
            }
        } catch (InterruptedException e) {}
    }


    /**
     * The canvas is the Runnable, so the new thread runs run() and shares world, inputX and inputY
     * with the UI thread.
     */
    public void start() {
        thread = new Thread(this);
        paused = false; // must start running
        thread.start();
    }
    
    /**
     * While paused, run() polls every 50 ms without moving the player or updating the world.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public void onIdle() {
        
    }
    
    /**
     * Uses the same per-character XOR as InfoCanvas with its own key table: positions 0 and 3 of
     * each group of five share a key, and positions 1, 2 and 4 each have their own.
     */
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        int l = chars.length;
        int i = 0;
        while (i < l) {
            int k;
            switch (i % 5) {
            default:
                k = 0x0006d;
                break;
            case 2:
                k = 0x00077;
                break;
            case 3:
            case 0:
                k = 0x00007;
                break;
            case 1:
                k = 0x00049;
                break;
            }
            chars[i] ^= k;
            i++;
        }
        return new String(chars);
    }
}
