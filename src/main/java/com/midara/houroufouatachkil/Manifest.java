/*
 * Holds one custom permission name as a string constant.
 */
package com.midara.houroufouatachkil;

public final class Manifest {
  public static final class permission {
    /**
     * Compile-time constant, so callers inline its value when compiled.
     */
    public static final java.lang.String C2D_MESSAGE="com.midara.houroufouatachkil.permission.C2D_MESSAGE";
  }
}
