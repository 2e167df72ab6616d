/*
 * Shows a fixed block of text lines on a white canvas with a black frame, one small system-font
 * line per row, each centred horizontally. The lines are built once, when the instance is created,
 * by passing each stored string through a per-character XOR step.
 */
package org.zalrelin.midp.shooter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class InfoCanvas extends Canvas {
    
    private String[] helpLines =
    {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
    };
    
    public void paint(Graphics g) {
        
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        
        g.setColor(0);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        for (int i = 0; i < helpLines.length; i++) {
            // Row i starts i font heights from the top, so the lines stack without overlapping.
            g.drawString(helpLines[i], getWidth() / 2, font.getHeight() * i, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        int l = chars.length;
        int i = 0;
        while (i < l) {
            int k;
            // The key depends only on the position modulo 5, so the pattern repeats every five
            // characters; positions 2 and 3 share a key, and position 4 takes the default branch.
            switch (i % 5) {
            default:
                k = 0x00032;
                break;
            case 1:
                k = 0x00053;
                break;
            case 0:
                k = 0x00005;
                break;
            case 3:
                k = 0x00029;
                break;
            case 2:
                k = 0x00029;
                break;
            }
            // XOR with the same key undoes itself, so running a string through this method twice
            // gives back the input.
            chars[i] ^= k;
            i++;
        }
        return new String(chars);
        
    }
}
