/*
 * Single-method callback, updateSelectedItem, which takes no arguments and returns nothing.
 */
package com.quanerio.edugen.client.treectrl;

public interface iTreeCtrlApplet
{
  public void updateSelectedItem();
}
