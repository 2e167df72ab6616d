/*
 * Keeps the player's position, health, ammo and score along with Hashtables of bullets, enemies,
 * walkers, balloons, sparks and debris, each keyed by its own sprite. Each update() call runs one
 * tick in this order: bullets against enemies, enemies spawning walkers, walkers against the
 * player, balloons spawning sparks and taking hits, then sparks against the player. Debris is
 * refilled every tick and read through getDebris. Walkers and sparks that leave play are stacked
 * for reuse.
 */
package org.zalrelin.midp.shooter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

/**
 * Contains all the sprites in a game and handles their updating.
 */
class GameField {
	public static final int SPAWN_SPACING = 30;
	public static final int FIRE_COOLDOWN = 20;
	public static final int BULLET_RANGE = 50;
	public static final int MAX_SCORE = 150;

	private static final int ENEMY_OFFSET = 5;
	
	// Player state
	private int playerX, playerY;
	/**
	 * Each walker that reaches the player costs one point and each spark costs two; the game ends
	 * at zero or below.
	 */
	private int health = 50;
	private int ammo = 150;
	private int score;
	
	// Tick count
	private int tick;
	
	// Bullet state.
	private Hashtable bullets = new Hashtable();
	private Bullet[] bulletPool = new Bullet[100];
	
	// Enemy state.
	private Hashtable enemies = new Hashtable();
	private Enemy[] enemyPool = new Enemy[100];
	
	// Walker state. Removed walkers are kept on the stack for reuse.
	private Hashtable walkers = new Hashtable();
	private Sprite[] walkerPool = new Sprite[100];
	private Stack walkerStack = new Stack();
	// Paths that walkers follow, one for each half of the field.
	private int[][][] walkerPaths;

	// Balloon state
	private Hashtable balloons = new Hashtable();
	private Sprite[] balloonPool = new Sprite[100];
	
	// Balloons throw sparks at the player.
	private Hashtable sparks = new Hashtable();
	private Sprite[] sparkPool = new Sprite[100];
	private Stack sparkStack = new Stack();
	
	// Debris created from any hits; cleared on every update.
	private Hashtable debris = new Hashtable();
	private Sprite[] debrisPool = new Sprite[100];

	private Random random = new Random();
	
	// Constants.
	private int width, height;
	/**
	 * Two thirds of the height, e.g. 120 for a height of 180; Bullet uses it as its travel range.
	 */
	private int groundLevel;
	
	public GameField(int width, int height) {
		this.width = width;
		this.height = height;

		groundLevel = 2*height/3;

		playerX = width/2;
		playerY = 0;
		
		// Build the walker paths:

		walkerPaths = new int[2][][];

		// Each path steps three along x while y falls one for every three, e.g. width 120 gives 27
		// points; path 1 mirrors x.
		walkerPaths[0] = buildPath(0, 3, 2*width/3);
		walkerPaths[1] = buildPath(1, 3, 2*width/3);
		
		// Spawn an initial horde of enemies.

		for (int i = 0; i < 15; i++) {
			// Enemies alternate between the outer tenths and start ever lower, e.g. height 180
			// gives y 0, 120, 240 up to 1680, so they come into walker-spawning range one after
			// another.
			Enemy enemy = new Enemy(this, i%2 == 0 ? 9*width/10 : width/10,
					i*2*height/3);
			enemies.put(enemy, enemy);
		}

		// Spawn some balloons from every shape.
		
		int[][][] shapes = new int[6][][];
		
		for (int i = 0; i < 6; i++) {
			shapes[i] = buildShape(i);
		}

		for (int i = 0; i < 30; i++) {
			// Math.abs keeps a negative remainder from nextInt inside 0 to 5.
			int[][] shape = shapes[Math.abs(random.nextInt() % 6)];
			ArmoredSprite balloon = new ArmoredSprite(this, width/2, height*(3+i)/3, shape[0], shape[1]);
			balloons.put(balloon, balloon);
		}
	}
	
	/**
	 * Move the player along an axis.
	 */
	public synchronized void movePlayer(int x, int y) {
		playerX += x;
		playerY += y;

		// Clamps x to 0..width-1 and y to 0..height-1, e.g. x 118 plus 5 with width 120 gives 119.
		if (playerY < 0) {
			playerY = 0;
		}
		if (playerX < 0) {
			playerX = 0;
		}
		
		if (playerX > width-1) {
			playerX = width-1;
		}
		if (playerY > height-1) {
			playerY = height-1;
		}
	}
	
	public synchronized void fire() {
		if (ammo > 0) {
			Bullet bullet = new Bullet(this, playerX, playerY);
			bullets.put(bullet, bullet);
			
			ammo--;
		}
	}
	
	public synchronized void update() {
		tick++;
		
		// Debris from the previous update is cleared here.
		debris.clear();

		Enumeration e = bullets.elements();

		while (e.hasMoreElements()) {
			Bullet bullet = (Bullet)e.nextElement();
			bullet.advance();
			
			// advance runs before the check, so with a ground level of 120 a bullet lives 23
			// updates and is dropped on the 24th.
			if (bullet.isInRange()) {
				// Collision detection:
				// 1. Did a bullet hit an enemy?
				int bulletX = bullet.getX();
				// Hit box: x within 2, and y from the bullet's y minus ENEMY_OFFSET up to the
				// bullet's y, e.g. a bullet at (60,40) covers x 58 to 62 and y 35 to 40.
				int bulletTip = bullet.getY() - ENEMY_OFFSET;
				int bulletBottom = bullet.getY();
				
				Enumeration f = enemies.elements();
				while (f.hasMoreElements()) {
					Enemy enemy = (Enemy)f.nextElement();
					if (Math.abs(enemy.getX() - bulletX) < 3) {
						if (enemy.getY() >= bulletTip && enemy.getY() <= bulletBottom) {
							enemy.hit();
							
							// Enemies start with three hits, so the third hit removes the enemy.
							if (enemy.getHits() == 0) {
								// Then the enemy's finished as well
								enemies.remove(enemy);

								score += 5;
							}
							
							// Send up debris even if the enemy isn't dead:
							Sprite d = new Sprite(this, bullet.getX(), enemy.getY());
							debris.put(d, d);
							
							bullets.remove(bullet);
						}
					}
				}
			} else {
				// The bullet's out of range.
				bullets.remove(bullet);
			}
		}
		
		// Advance the enemies, and they may spawn a walker, which may or may not be popped off the stack and reinitialised.
		
		e = enemies.elements();
		while (e.hasMoreElements()) {
			Enemy enemy = (Enemy)e.nextElement();
			
			enemy.advance();

			int y = enemy.getY();
			if (y < 0) {
				enemies.remove(enemy);
			} else if (y <= height) {
				// Every seventh tick each enemy with y from 0 to height starts a walker on its
				// half's path, reusing one from the stack when possible.
				if (tick%7 == 0) {
					PathSprite walker;
					if (walkerStack.empty()) {
						walker = new PathSprite(this, enemy.getX(),
								enemy.getY(),
								walkerPaths[enemy.getX() < width/2 ? 0 : 1]);
					} else {
						walker = (PathSprite)walkerStack.pop();
						walker.reset(enemy.getX(), enemy.getY(),
								walkerPaths[enemy.getX() < width/2 ? 0 : 1]);
					}

					walkers.put(walker, walker);
				}
			}
		}
		
		// Walkers:
		
		e = walkers.elements();
		while (e.hasMoreElements()) {
			PathSprite walker = (PathSprite)e.nextElement();
			walker.advance();
			
			// Walkers that have used up their path or left above the top are recycled and skip the
			// player check.
			if (!walker.hasNext() || walker.getY() < 0) {
				walkers.remove(walker);
				walkerStack.push(walker);
				continue;
			}
			
			// Player collision.
			if (Math.abs(walker.getX()-playerX) < 3) {
				if (Math.abs(walker.getY()-playerY) < 3) {
					Sprite d = new Sprite(this, walker.getX(), walker.getY());
					debris.put(d, d);
					walkers.remove(walker);
					walkerStack.push(walker);
					
					health--;
				}
			}
		}
		
		// Balloons:
		
		e = balloons.elements();
		collision: while (e.hasMoreElements()) {
			ArmoredSprite balloon = (ArmoredSprite)e.nextElement();
			balloon.advance();
			
			if (!balloon.hasNext()) {
				balloons.remove(balloon);
				continue;
			}
			
			// Spawn sparks from balloons at certain horizontal offsets from
			// the centre that are still on the screen.
			if ((3 + Math.abs(balloon.getX()-width/2))%7 == 0 && balloon.getY() < height) {
				// Sparks spawn when 3 plus the distance from the centre is a multiple of 7, e.g.
				// width 120 gives x 56 and 64.
				BulletSprite spark;
				
				if (sparkStack.empty()) {
					spark = new BulletSprite(this, balloon.getX(), balloon.getY());
				} else {
					spark = (BulletSprite)sparkStack.pop();
					spark.setPosition(balloon.getX(), balloon.getY());
				}
				
				sparks.put(spark, spark);
			}
			
			// Hit?
			Enumeration f = bullets.elements();
			// A hit needs x within 3 and y within 4; it scores 1, plus 9 when the balloon is
			// destroyed, so a final hit is worth 10.
			while (f.hasMoreElements()) {
				Bullet bullet = (Bullet)f.nextElement();
				if (Math.abs(bullet.getX() - balloon.getX()) <= 3) {
					if (Math.abs(bullet.getY() - balloon.getY()) < 5) {
						bullets.remove(bullet);
						balloon.hit();
						
						score++;
						
						if (balloon.getLives() == 0) {
							// Balloon destroyed - bonus
							balloons.remove(balloon);
							
							score += 9;
						}
						
						Sprite d = new Sprite(this, balloon.getX(),
								balloon.getY());
						debris.put(d, d);
						// A balloon takes at most one bullet per update.
						continue collision;
					}
				}
			}
		}
		
		// Sparks:
		
		e = sparks.elements();
		while (e.hasMoreElements()) {
			BulletSprite spark = (BulletSprite)e.nextElement();
			spark.advance();
			
			if (!spark.isVisible()) {
				sparks.remove(spark);
				sparkStack.push(spark);
				continue;
			}
			
			// A spark within 2 of the player on both axes costs two health.
			if (Math.abs(spark.getX()-playerX) < 3) {
				if (Math.abs(spark.getY()-playerY) < 3) {
					Sprite d = new Sprite(this, spark.getX(), spark.getY());
					debris.put(d, d);
					sparks.remove(spark);
					sparkStack.push(spark);
					
					health -= 2;
				}
			}
		}
	}

	public synchronized int getPlayerX() {
		return playerX;
	}

	public synchronized int getPlayerY() {
		return playerY;
	}
	
	public int getHealth() {
		return health;
	}
	
	public int getAmmo() {
		return ammo;
	}
	
	public int getScore() {
		return score;
	}
	
	public boolean isGameOver() {
		// && binds before ||, so the game is over when enemies and balloons are both gone, or when
		// ammo or health is at or below zero.
		return enemies.size() == 0 && balloons.size() == 0 || ammo <= 0 || health <= 0;
	}
	
	public Hashtable getEnemies() {
		return enemies;
	}
	
	public Hashtable getWalkers() {
		return walkers;
	}
	
	public Hashtable getBullets() {
		return bullets;
	}
	
	public Hashtable getBalloons() {
		return balloons;
	}
	
	public Hashtable getSparks() {
		return sparks;
	}
	
	public synchronized Sprite[] getDebris() {
		// Returns null when empty; otherwise fills the shared debrisPool and marks the end with
		// null, e.g. three debris fill slots 0 to 2 and set slot 3 to null. The next call
		// overwrites the same array.
		if (debris.isEmpty()) {
			return null;
		}
		
		int i = 0;
		Enumeration e = debris.elements();
		while (e.hasMoreElements()) {
			debrisPool[i++] = (Sprite)e.nextElement();
		}
		
		debrisPool[debris.size()] = null;
		
		return debrisPool;
	}
	
	/**
	 * Shapes relative to base.
	 */
	private int[][] buildShape(int shape) {
		// Shapes 0 and 1 take 2*width/3+7 steps and shapes 2 to 5 take another 2*width/3, e.g. 87
		// and 167 for width 120; odd shapes mirror x.
		int height = 2*width/3 + 7;
		if (shape > 1) {
			height += 2*width/3;
		}
		
		// Row 0 holds x offsets, row 1 holds y offsets.
		int[][] shapes = new int[2][height + 1];
		int j = 0;
		int sign = shape % 2 == 0 ? 2 : -2;
		
		switch (shape) {
		case 0:
		case 1:
			// Rises and returns to the base, e.g. height 87 peaks at y -44 for i 43 and ends at 0.
			for (int i = 0; i <= height; i++) {
				shapes[0][j] = sign * i / 3;
				shapes[1][j] = (i < height / 2) ? -i : (i - height);
				j++;
			}
			break;
		case 2:
		case 3:
			// x swings back after a quarter of the steps while y rises steadily.
			for (int i = 0; i <= height; i++) {
				shapes[0][j] = (i < (height / 4)) ? ((sign * i) / 3)
						: (sign * ((height / 2) - i)) / 3;
				shapes[1][j] = -i;
				j++;
			}
			break;
		case 4:
		case 5:
			for (int i = 0; i <= height; i++) {
				shapes[0][j] = (i < (height / 4)) ? ((sign * i) / 3)
						: (sign * ((height / 2) - i)) / 3;
				// y turns back at three quarters of the steps, e.g. height 167 peaks at -125 for i
				// 125 and ends at -83.
				shapes[1][j] = (i < (3 * height) / 4) ? -i : (i - ((3 * height) / 2));
				j++;
			}
			break;
		default:
			throw new RuntimeException(decodeString(""));
		}
		
		int[][] trimmedShapes = new int[2][j];
		System.arraycopy(shapes[0], 0, trimmedShapes[0], 0, j);
		System.arraycopy(shapes[1], 0, trimmedShapes[1], 0, j);
		
		return trimmedShapes;
	}
	
	private int[][] buildPath(int side, int step, int length) {
		// Offsets along a diagonal line, mirrored horizontally for side 1.
		int[][] path = new int[length+1][2];
		int j = 0;
		int mult = 1;

		// side only picks the mirror; resetting it makes both paths start at i 0.
		if (side != 0) {
			mult = -1;
			side = 0;
		}
		
		int i = side;
		while (i <= length) {
			path[j][0] = mult * i;
			path[j][1] = -i/3;
			j++;
			i += step;
		}
		
		// arraycopy copies the row references, so tpath shares the pairs built above.
		int[][] tpath = new int[j][];
		System.arraycopy(path, 0, tpath, 0, j);

		return tpath;
	}
	
	static int getGroundLevel(GameField game) {
		return game.groundLevel;
	}
	
	static int getHeight(GameField game) {
		return game.height;
	}
	
	/**
	 * String decoding routine for obfuscation.
	 */
	private static String decodeString(String str) {
		char[] ustr = str.toCharArray();
		int length = ustr.length;
		
		int i = 0;
		do {
			int c = ustr[i];
			int d;
			
			switch (i%5) {
			case 0:
				d = 0x11;
				break;
			case 1:
				d = 0x4d;
				break;
			case 2:
				d = 0x60;
				break;
			case 3:
				d = 0x35;
				break;
			default:
				d = 0x4f;
				break;
			}
			
			c ^= d;
			
			ustr[i] = (char)c;
		} while (++i < length);
		
		return new String(ustr);
	}
}
