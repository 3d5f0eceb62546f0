/*
 * Declares a single-method filter that takes two raw Vectors and a count and returns an int.
 */
package com.quanerio.edugen.server.tracking;

import java.util.Vector;

public interface iQuizFilter {
	public int run(Vector q, Vector result, int numOfQuizs);
}
