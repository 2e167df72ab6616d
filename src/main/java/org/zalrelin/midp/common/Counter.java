/*
 * Holds one static count shared by any class that reads or writes it.
 */
package org.zalrelin.midp.common;

public class Counter {
    public static int count;
}
