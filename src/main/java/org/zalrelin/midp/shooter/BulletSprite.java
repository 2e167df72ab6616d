/*
 * Moves a bullet up three pixels per advance and counts it visible while its rise from its last
 * start row stays below the field's ground level; setPosition resets that start row.
 */
package org.zalrelin.midp.shooter;

class BulletSprite extends Sprite {
    private int startY;
    private final GameField field;

    public BulletSprite(GameField field, int x, int y) {
        super(field, x, y);
        this.field = field;
        startY = y;
    }

    public void advance() {
        posY -= 3;
    }

    public boolean isVisible() {
        return startY - posY < GameField.getGroundLevel(field);
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        startY = y;
    }
}
