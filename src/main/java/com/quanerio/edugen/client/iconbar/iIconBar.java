package com.quanerio.edugen.client.iconbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

/**
 * Operations an icon bar exposes to its applet, addressing controls by their id.
 */
public interface iIconBar {
  /**
   * inCtrlInfo is a control description; returns false if the control could not be added.
   */
  boolean  addControl(String inCtrlInfo, iButtonListener inListener);
  /** @param id int
      @param check boolean
   */
  void checkControl(int id, boolean check);

  void clearMemory();

  /** Shows/hides the icon bar.
   *  @param isEnabled boolean
   */
  void show(boolean isEnabled);

  /** Enables/disables the specified control.
   *  @param id int
   *  @param in_enable boolean
   * */
  void enableControl(int id, boolean in_enable);

  /** @return int */
  int              getClickX();

  /** @return int */
  int              getClickY();

  /** @param in_ctrlIdx int
   *  @return int
   * */
  int              getCtrlCmdID(int in_ctrlIdx);

  /** @param id int
   * @return int */
  int              indexOfCtrl(int id);

  /** @param id int
   * @return boolean true if the bar holds a control with that id */
  boolean          hasControl(int id);

  /**
   * Reports whether the control with the given id is checked.
   */
  boolean          isControlCheck(int id);

  void             repaint();

  /** @param inColor Color */
  void           setBackColor(Color inColor);

  /** @param in_image Image */
  void           setBackgroundImage(Image in_image);

  /** @param id int
   *  @param left int
   *  @param top int
   *  @param width int
   *  @param height int
   */
  void setCtrlImgInfo(int id, int left, int top, int width, int height);

  /** @param in_image Image */
  void setImageToCtrls(Image in_image);

  /**
   * in_state is one of the MButton state values.
   */
  void setCtrlState(int id, int in_state);

  /** @param inSize Dimension */
  void setSize(Dimension inSize);
}
