/*
 * Java face of a native message-receiver object that native code can call back into. The
 * constructor creates the native object and connects it to this Java instance, so a subclass that
 * overrides receive_message is invoked when native code dispatches a message through zmqClientJNI.
 * swigCPtr holds the native address and swigCMemOwn records whether this wrapper must free it.
 * delete releases that memory at most once, and finalize calls delete as a fallback.
 */
package com.galvovex.zmqClient;

public class MessageReceiverCallBack {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MessageReceiverCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MessageReceiverCallBack obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Being synchronized and zeroing the pointer means a second call, or finalize after an explicit
   * delete, finds 0 and does nothing. The native free runs only when this wrapper owns the memory.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zmqClientJNI.delete_MessageReceiverCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Updates both the Java flag and the native side, so a later delete frees native memory only if
   * ownership was taken back.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    zmqClientJNI.MessageReceiverCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    zmqClientJNI.MessageReceiverCallBack_change_ownership(this, swigCPtr, true);
  }

  public MessageReceiverCallBack() {
    this(zmqClientJNI.new_MessageReceiverCallBack(), true);
    zmqClientJNI.MessageReceiverCallBack_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void receive_message(ZMSGInfo info) {
      // A plain base-class instance calls the normal native method. A subclass calls the explicit
      // variant instead, which names the native base implementation directly.
      if (getClass() == MessageReceiverCallBack.class) zmqClientJNI.MessageReceiverCallBack_receive_message(swigCPtr, this, ZMSGInfo.getCPtr(info), info); else zmqClientJNI.MessageReceiverCallBack_receive_messageSwigExplicitMessageReceiverCallBack(swigCPtr, this, ZMSGInfo.getCPtr(info), info);
  }

}
