/*
 * Moves a bullet five y units per advance and keeps it in range while its distance from the start
 * y, which setPosition resets, is below ground level.
 */
package org.zalrelin.midp.shooter;

/**
 * Bullets advance and indicate when they're out of range.
 */
class Bullet extends Sprite {
	private int startY;
	private final GameField game;
	
	public Bullet(GameField game, int x, int y) {
		super(game, x, y);
		this.game = game;
		
		startY = y;
	}
	
	public void advance() {
		posY += 5;
	}

	public boolean isInRange() {
		return posY-startY < GameField.getGroundLevel(game);
	}
	
	public int getY() {
		return posY;
	}
	
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		
		startY = y;
	}
}
