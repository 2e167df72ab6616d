package org.zalrelin.midp.shooter;

/**
 * Behaviour for all enemies. The y position is stored scaled by ten, so an
 * enemy moves one unit every ten advances.
 */
class Enemy extends Sprite {
	private int hits;
	private final GameField game;
	
	public Enemy(GameField game, int x, int y) {
		super(game, x, 10*y);
		this.game = game;
		
		hits = 3;
	}

	public void hit() {
		hits--;
	}

	public int getHits() {
		return hits > 0 ? hits : 0;
	}
	
	public int getY() {
		return posY/10;
	}
	
	public void setPosition(int x, int y) {
		super.setPosition(x, 10*y);
	}
}
