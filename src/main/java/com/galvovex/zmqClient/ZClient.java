/*
 * Java handle to a native client object that does the connecting, sending and callback
 * registration. Every method forwards swigCPtr and this to a matching native function in
 * zmqClientJNI. A wrapper made through the public constructor owns its native object and frees it
 * in delete, which finalize also calls.
 */
package com.galvovex.zmqClient;

public class ZClient {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ZClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ZClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Resetting the pointer to 0 makes a repeated delete harmless; after delete, calls on this
    // wrapper pass address 0 to native code.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        zmqClientJNI.delete_ZClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ZClient(String name) {
    // Passing true marks the new native object as owned by this wrapper, so delete frees it.
    this(zmqClientJNI.new_ZClient(name), true);
  }

  public void init(String ip, int port) {
    zmqClientJNI.ZClient_init(swigCPtr, this, ip, port);
  }

  public void change_server(String ip, int port) {
    zmqClientJNI.ZClient_change_server(swigCPtr, this, ip, port);
  }

  /**
   * Each overload pair differs only in the trailing guid. The shorter form calls its own native
   * entry point rather than filling in a default guid.
   */
  public void register_load_state(byte[] msg_data, int len, String guid) {
    zmqClientJNI.ZClient_register_load_state__SWIG_0(swigCPtr, this, msg_data, len, guid);
  }

  public void register_load_state(byte[] msg_data, int len) {
    zmqClientJNI.ZClient_register_load_state__SWIG_1(swigCPtr, this, msg_data, len);
  }

  public boolean connect(String request) {
    return zmqClientJNI.ZClient_connect(swigCPtr, this, request);
  }

  public boolean register_receiver_callback(MessageReceiverCallBack callback) {
    // getCPtr turns a null callback into address 0; both that address and the Java object are
    // passed to native code.
    return zmqClientJNI.ZClient_register_receiver_callback(swigCPtr, this, MessageReceiverCallBack.getCPtr(callback), callback);
  }

  public boolean is_server_work() {
    return zmqClientJNI.ZClient_is_server_work(swigCPtr, this);
  }

  public boolean send_command(byte[] msg_data, int len, String guid) {
    return zmqClientJNI.ZClient_send_command__SWIG_0(swigCPtr, this, msg_data, len, guid);
  }

  public boolean send_command(byte[] msg_data, int len) {
    return zmqClientJNI.ZClient_send_command__SWIG_1(swigCPtr, this, msg_data, len);
  }

  public void send_picture(byte[] msg_data, int len, String guid) {
    zmqClientJNI.ZClient_send_picture__SWIG_0(swigCPtr, this, msg_data, len, guid);
  }

  public void send_picture(byte[] msg_data, int len) {
    zmqClientJNI.ZClient_send_picture__SWIG_1(swigCPtr, this, msg_data, len);
  }

  public String get_name() {
    return zmqClientJNI.ZClient_get_name(swigCPtr, this);
  }

  /**
   * Only calls native code and leaves swigCPtr and swigCMemOwn as they are, so freeing the native
   * object is still done by delete.
   */
  public void destroy() {
    zmqClientJNI.ZClient_destroy(swigCPtr, this);
  }

}
