package com.quanerio.edugen.client.iconbar;

/** Used to notify a push button click, a check button check and a radio button check. */
public interface iButtonListener {
  /** Executed when the specified push button is clicked.
   *  @param in_btnID int
   * */
  void onBtnClick(int in_btnID);

  /** Executed when a push button with a target frame and a response document is clicked. */
  void onBtnClick(int in_btnID, String in_target, String in_response);

  /** Executed when the specified check button is checked or unchecked.
   *  @param in_btnID int
   *  @param in_checkFlag boolean
   * */
  void onBtnCheck(int in_btnID, boolean in_checkFlag);

  /** Executed when a check button with a target frame and a response document is checked or unchecked. */
  void onBtnCheck(int in_btnID, boolean in_checkFlag, String in_target, String in_response);

  /** Executed when the specified radio button is checked and the active one is unchecked.
   *  @param in_btnID int
   *  @param in_uncheckedBtnID int
   * */
  void onRadioCheck(int in_btnID, int in_uncheckedBtnID);
}
