/*
 * Moves a sprite through a table of x,y offset pairs added to its base position, one pair per
 * advance, until the index passes the table's end. Past the end, getX and getY return
 * Integer.MIN_VALUE. setPosition always throws, so repositioning goes through reset, which also
 * swaps in a new offset table and restarts at its first pair.
 */
package org.zalrelin.midp.shooter;

class PathSprite extends Sprite {
    private int[][] offsets;
    private int index;
    private final GameField field;

    public PathSprite(GameField field, int x, int y, int[][] offsets) {
        super(field, x, y);
        this.field = field;
        this.offsets = offsets;
    }

    public void advance() {
        super.advance();
        ++index;
    }

    public boolean hasNext() {
        // The index never goes down; only reset brings it back to zero.
        return index < offsets.length;
    }

    public int getX() {
        if (!hasNext())
            return Integer.MIN_VALUE;
        return offsets[index][0] + posX;
    }

    public int getY() {
        if (!hasNext())
            return Integer.MIN_VALUE;
        return offsets[index][1] + posY;
    }

    public void setPosition(int x, int y) {
        throw new RuntimeException(decode(""));
    }

    public void reset(int x, int y, int[][] offs) {
        super.setPosition(x, y);
        index = 0;
        offsets = offs;
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int pos = 0;
        int skip;
        if (length <= 1) {
            skip = 0;
        } else {
            skip = 1;
        }
        while (true) {
            // With skip set, a pass either returns once pos has covered every character or clears
            // skip so that the next pass XORs one more character.
            if (skip != 0) {
                if (pos >= length) {
                    return new String(chars);
                }
                skip = 0;
                continue;
            }
            char[] target = chars;
            int slot = pos;
            while (true) {
                char ch = target[slot];
                int key;
                // The key repeats every five positions; position 7, for example, takes the same
                // key as position 2.
                switch (pos % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 81;
                        break;
                }
                // The result replaces the character in place, so the returned string is built from
                // the modified array.
                target[slot] = (char) (ch ^ key);
                pos++;
                if (length != 0) {
                    skip = 1;
                    break;
                }
                target = chars;
                slot = length;
            }
        }
    }
}
