package org.zalrelin.midp.shooter;

/**
 * Generic sprite with a position that moves up one step per advance.
 */
class Sprite {
	protected int posX, posY;
	protected boolean alive;
	private final GameField game;
	
	protected Sprite(GameField game, int x, int y) {
		this.game = game;
		posX = x;
		posY = y;
	}
	
	protected void advance() {
		posY--;
	}
	
	protected int getX() {
		return posX;
	}
	
	protected int getY() {
		return posY;
	}
	
	protected void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
}
