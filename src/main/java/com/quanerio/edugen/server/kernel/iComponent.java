/*
 * Declares a single no-argument initialization hook for implementing components.
 */
package com.quanerio.edugen.server.kernel;

public interface iComponent
{
	void initialize();
}
