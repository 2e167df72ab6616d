/*
 * Moves a three-life sprite along tables of x and y offsets added to its base position, whose y is
 * stored tripled and divided by three on read. advance steps through the tables only while the
 * unscaled row is under the field height, and setPosition restarts both the path and the lives.
 */
package org.zalrelin.midp.shooter;

class ArmoredSprite extends Sprite {
    private int[] offsetsX;
    private int[] offsetsY;
    private int index;
    private int lives;
    private final GameField field;

    public ArmoredSprite(GameField field, int x, int y, int[] offsetsX, int[] offsetsY) {
        super(field, x, y * 3);
        this.field = field;
        this.lives = 3;
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
    }

    public void advance() {
        super.advance();

        if (posY / 3 < GameField.getHeight(field))
            index++;
    }

    public void hit() {
        lives--;
    }

    public int getLives() {
        if (lives > 0)
            return lives;
        return 0;
    }

    public boolean hasNext() {
        return index < offsetsX.length && index < offsetsY.length;
    }

    public int getX() {
        // Past either table's end, Integer.MIN_VALUE is returned instead of a coordinate.
        if (index >= offsetsX.length)
            return Integer.MIN_VALUE;
        return offsetsX[index] + posX;
    }

    public int getY() {
        if (index >= offsetsY.length)
            return Integer.MIN_VALUE;
        return offsetsY[index] + posY / 3;
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y * 3);
        index = 0;
        lives = 3;
    }
}
