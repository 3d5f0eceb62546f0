/*
 * Declares a callback applied to one item, returning an int status.
 */
package com.quanerio.edugen.common;

public interface iToAllItem {

public static final int SUCCESS_APPLY = 0;
public static final int NOT_APPLY_FOR_CHILDS = -1;

public int toAllItem(Object item);

}
