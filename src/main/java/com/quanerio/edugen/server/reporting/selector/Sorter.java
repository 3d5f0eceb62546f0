package com.quanerio.edugen.server.reporting.selector;

/**
 * Sorting interface
 *
 */
public interface Sorter {
/** compare
 *
 * Compares two entities and return an integer >0 if e1 > e2
 * <0 if e1 < e2, and 0 if e1 == e2
 *
 *  @param e1 first entity to compare.
 *  @param e2 second entity to compare.
 *  @return an integer >0 if e1 > e2, <0 if e1 < e2, and 0 if e1 equals e2
 */
int compare( Object e1, Object e2 );
}
