/*
 * Java handle to a native message record that holds a type, content bytes, length, index and id,
 * each read and written through zmqClientJNI. Instances made with the public constructor own their
 * native record. The wrappers zmqClientJNI builds for received messages do not own theirs, so
 * delete on them only clears the pointer.
 */
package com.galvovex.zmqClient;

public class ZMSGInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ZMSGInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ZMSGInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zmqClientJNI.delete_ZMSGInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ZMSGInfo() {
    this(zmqClientJNI.new_ZMSGInfo(), true);
  }

  public void set_type(MSG_TYPE tp) {
    // The enum is sent as its int code; tp must not be null.
    zmqClientJNI.ZMSGInfo_set_type(swigCPtr, this, tp.swigValue());
  }

  public MSG_TYPE get_type() {
    // swigToEnum maps the native int back to a constant and throws IllegalArgumentException for a
    // code that has no constant.
    return MSG_TYPE.swigToEnum(zmqClientJNI.ZMSGInfo_get_type(swigCPtr, this));
  }

  /**
   * Content goes in as a String with an explicit length but comes back from get_content as bytes.
   */
  public void set_content(String buffer, int len) {
    zmqClientJNI.ZMSGInfo_set_content(swigCPtr, this, buffer, len);
  }

  public byte[] get_content() {
    return zmqClientJNI.ZMSGInfo_get_content(swigCPtr, this);
  }

  public int get_length() {
    return zmqClientJNI.ZMSGInfo_get_length(swigCPtr, this);
  }

  public void set_index(int index) {
    zmqClientJNI.ZMSGInfo_set_index(swigCPtr, this, index);
  }

  public int get_index() {
    return zmqClientJNI.ZMSGInfo_get_index(swigCPtr, this);
  }

  public void set_id(String id) {
    zmqClientJNI.ZMSGInfo_set_id(swigCPtr, this, id);
  }

  public String get_id() {
    return zmqClientJNI.ZMSGInfo_get_id(swigCPtr, this);
  }

}
