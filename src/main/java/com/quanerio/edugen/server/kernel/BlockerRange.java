package com.quanerio.edugen.server.kernel;

// checks if a value is within low and high, inclusive
class BlockerRange
{
	int m_low, m_high;
	BlockerRange(int low, int high) { m_low = low; m_high = high; }
	/**
	 * If low exceeds high, no id passes.
	 */
	boolean check(int id) { return m_low <=id&&id<=m_high; }
}
