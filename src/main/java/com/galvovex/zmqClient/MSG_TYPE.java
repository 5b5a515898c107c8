/*
 * Mirrors a native message-type enum as a typesafe enum class. Each constant pairs a name with an
 * int code, and swigToEnum maps a code returned by native code back to its constant.
 */
package com.galvovex.zmqClient;

public final class MSG_TYPE {
  /**
   * COMMAND takes its code from native code, and that constructor sets swigNext to the code plus
   * one, so PICTURE gets the next number: if native returns 0, PICTURE is 1. The initializer of
   * swigNext runs after both constants exist, so it does not change this numbering.
   */
  public final static MSG_TYPE COMMAND = new MSG_TYPE("COMMAND", zmqClientJNI.COMMAND_get());
  public final static MSG_TYPE PICTURE = new MSG_TYPE("PICTURE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static MSG_TYPE swigToEnum(int swigValue) {
    // When a code equals its array position the lookup is direct. Otherwise every constant is
    // scanned, and an unknown code throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + MSG_TYPE.class + " with value " + swigValue);
  }

  private MSG_TYPE(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private MSG_TYPE(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private MSG_TYPE(String swigName, MSG_TYPE swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static MSG_TYPE[] swigValues = { COMMAND, PICTURE };
  private static int swigNext = 0;
}
