package org.zalrelin.midp.shooter;

class BulletSprite extends Sprite {
    private int limit;
    private final GameField field;

    public BulletSprite(GameField hostfield, int hostposx, int hostposy) {
        super(hostfield, hostposx, hostposy);
        field = hostfield;
        limit = hostposy;
    }

    public void advance() {
        posY -= 3;
    }

    public boolean isVisible() {
        return limit - posY < GameField.getGroundLevel(field);
    }

    public void setPosition(int hostposx, int hostposy) {
        super.setPosition(hostposx, hostposy);
        limit = hostposy;
    }
}
