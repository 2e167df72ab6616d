/*
 * Drives a fresh 100 by 150 GameField through movePlayer, fire and update, as the screen does, and
 * checks clamping, ammo, scoring, damage and the game-over rules. JUnit builds a new instance for
 * each test method, so no field state carries from one test to the next. moveTo walks the player
 * one step at a time to a target before the world is advanced.
 */
package org.zalrelin.midp.shooter;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The world's rules, driven as the game screen drives them.
 */
public class GameFieldTest {

    static final int WIDTH = 100, HEIGHT = 150;

    GameField field = new GameField(WIDTH, HEIGHT);

    void moveTo(int x, int y) {
        // Each call moves at most one unit per axis, by the sign of the remaining distance; from
        // (3,0) to (1,2) it steps (-1,1) twice. The target must lie inside the play area, or the
        // loop never ends.
        while (field.getPlayerX() != x || field.getPlayerY() != y) {
            field.movePlayer(x < field.getPlayerX() ? -1 : x > field.getPlayerX() ? 1 : 0,
                    y < field.getPlayerY() ? -1 : y > field.getPlayerY() ? 1 : 0);
        }
    }

    @Test
    public void playerStaysInsideThePlayArea() {
        // 2*HEIGHT steps exceed both dimensions, so the player ends pinned at (0,0) and then at
        // (WIDTH-1, HEIGHT-1).
        for (int i = 0; i < 2 * HEIGHT; i++) {
            field.movePlayer(-1, -1);
        }
        assertEquals(0, field.getPlayerX());
        assertEquals(0, field.getPlayerY());
        for (int i = 0; i < 2 * HEIGHT; i++) {
            field.movePlayer(1, 1);
        }
        assertEquals(WIDTH - 1, field.getPlayerX());
        assertEquals(HEIGHT - 1, field.getPlayerY());
    }

    @Test
    public void fireShootsUpwardsUntilTheAmmoIsGone() {
        field.fire();
        // Ammo starts at 150, so one shot leaves 149.
        assertEquals(149, field.getAmmo());
        Sprite bullet = (Sprite) field.getBullets().elements().nextElement();
        int y = bullet.getY();
        field.update();
        assertTrue(bullet.getY() > y);
        // These 149 shots spend the rest; the next fire adds no bullet, and the empty magazine
        // ends the game.
        for (int i = 0; i < 149; i++) {
            field.fire();
        }
        int bullets = field.getBullets().size();
        field.fire();
        assertEquals(0, field.getAmmo());
        assertEquals(bullets, field.getBullets().size());
        assertTrue(field.isGameOver());
    }

    @Test
    public void threeHitsDestroyAnEnemyForFivePoints() {
        // the first enemy starts at the bottom, at nine tenths of the width
        moveTo(9 * WIDTH / 10, 0);
        for (int hit = 1; hit <= 3; hit++) {
            field.fire();
            field.update();
            assertNotNull("debris of hit " + hit, field.getDebris());
            // The first two hits score nothing and leave all 15 enemies; the third removes one and
            // adds 5.
            assertEquals(hit < 3 ? 0 : 5, field.getScore());
            assertEquals(hit < 3 ? 15 : 14, field.getEnemies().size());
        }
    }

    @Test
    public void balloonScoresAPointAHitAndNineMoreWhenDestroyed() {
        // the first balloon comes in at the top, in the middle
        moveTo(WIDTH / 2, HEIGHT - 11);
        for (int hit = 1; hit <= 3; hit++) {
            field.fire();
            field.update();
            assertNotNull("debris of hit " + hit, field.getDebris());
            // Hits one and two score 1 and 2; the third adds 1 plus 9 for 12, and the balloons
            // drop from 30 to 29.
            assertEquals(hit < 3 ? hit : 12, field.getScore());
            assertEquals(hit < 3 ? 30 : 29, field.getBalloons().size());
        }
    }

    @Test
    public void walkerCostsOneEnergy() {
        // the first walker sets out on the seventh update and reaches (25, 89) on the eleventh
        moveTo(25, 89);
        for (int i = 0; i < 11; i++) {
            field.update();
        }
        // Health starts at 50, so one walker contact leaves 49.
        assertEquals(49, field.getHealth());
        assertNotNull(field.getDebris());
    }

    @Test
    public void sparkCostsTwoEnergy() {
        while (field.getSparks().isEmpty()) {
            field.update();
        }
        Sprite spark = (Sprite) field.getSparks().elements().nextElement();
        // The player stands 11 below the spark, the same offset used under the top balloon.
        moveTo(spark.getX(), spark.getY() - 11);
        // Stops as soon as health moves off 50, capped at ten updates.
        for (int i = 0; i < 10 && field.getHealth() == 50; i++) {
            field.update();
        }
        assertEquals(48, field.getHealth());
    }

    @Test
    public void gameEndsWhenTheEnergyIsGone() {
        moveTo(40, 30);
        // Standing still for up to 20000 updates lets contacts drain health; enemies are still
        // left, so health alone ends the game.
        for (int i = 0; i < 20000 && field.getHealth() > 0; i++) {
            field.update();
        }
        assertTrue(field.getHealth() <= 0);
        assertFalse(field.getEnemies().isEmpty());
        assertTrue(field.isGameOver());
    }

    @Test
    public void gameEndsWhenNoEnemyAndNoBalloonIsLeft() {
        // Clearing the live collections shows that both must be empty before isGameOver turns
        // true.
        field.getEnemies().clear();
        assertFalse(field.isGameOver());
        field.getBalloons().clear();
        assertTrue(field.isGameOver());
    }
}
