/*
 * Holds the static native entry points behind ZClient, ZMSGInfo, MessageReceiverCallBack and
 * MSG_TYPE. Each function for an instance takes the object's native address and its Java wrapper,
 * so native code receives both. The static block runs swig_module_init when the class is
 * initialized, which happens before the first of these static methods runs. Native code calls
 * SwigDirector_MessageReceiverCallBack_receive_message to pass a received message to a Java
 * callback.
 */
package com.galvovex.zmqClient;

public class zmqClientJNI {
  /**
   * Read once, when MSG_TYPE builds COMMAND during its own static initialization.
   */
  public final static native int COMMAND_get();
  public final static native long new_ZClient(String jarg1);
  public final static native void delete_ZClient(long jarg1);
  public final static native void ZClient_init(long jarg1, ZClient jarg1_, String jarg2, int jarg3);
  public final static native void ZClient_change_server(long jarg1, ZClient jarg1_, String jarg2, int jarg3);
  public final static native void ZClient_register_load_state__SWIG_0(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3, String jarg4);
  public final static native void ZClient_register_load_state__SWIG_1(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3);
  public final static native boolean ZClient_connect(long jarg1, ZClient jarg1_, String jarg2);
  /**
   * jarg2 is 0 when the callback is null, as given by MessageReceiverCallBack.getCPtr.
   */
  public final static native boolean ZClient_register_receiver_callback(long jarg1, ZClient jarg1_, long jarg2, MessageReceiverCallBack jarg2_);
  public final static native boolean ZClient_is_server_work(long jarg1, ZClient jarg1_);
  public final static native boolean ZClient_send_command__SWIG_0(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3, String jarg4);
  public final static native boolean ZClient_send_command__SWIG_1(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3);
  public final static native void ZClient_send_picture__SWIG_0(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3, String jarg4);
  public final static native void ZClient_send_picture__SWIG_1(long jarg1, ZClient jarg1_, byte[] jarg2, int jarg3);
  public final static native String ZClient_get_name(long jarg1, ZClient jarg1_);
  public final static native void ZClient_destroy(long jarg1, ZClient jarg1_);
  public final static native void delete_MessageReceiverCallBack(long jarg1);
  public final static native void MessageReceiverCallBack_receive_message(long jarg1, MessageReceiverCallBack jarg1_, long jarg2, ZMSGInfo jarg2_);
  public final static native long new_MessageReceiverCallBack();
  public final static native void MessageReceiverCallBack_director_connect(MessageReceiverCallBack obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * true takes ownership and false releases it, matching swigTakeOwnership and
   * swigReleaseOwnership.
   */
  public final static native void MessageReceiverCallBack_change_ownership(MessageReceiverCallBack obj, long cptr, boolean take_or_release);
  public final static native void MessageReceiverCallBack_receive_messageSwigExplicitMessageReceiverCallBack(long jarg1, MessageReceiverCallBack jarg1_, long jarg2, ZMSGInfo jarg2_);
  public final static native void delete_ZMSGInfo(long jarg1);
  public final static native long new_ZMSGInfo();
  public final static native void ZMSGInfo_set_type(long jarg1, ZMSGInfo jarg1_, int jarg2);
  public final static native int ZMSGInfo_get_type(long jarg1, ZMSGInfo jarg1_);
  public final static native void ZMSGInfo_set_content(long jarg1, ZMSGInfo jarg1_, String jarg2, int jarg3);
  public final static native byte[] ZMSGInfo_get_content(long jarg1, ZMSGInfo jarg1_);
  public final static native int ZMSGInfo_get_length(long jarg1, ZMSGInfo jarg1_);
  public final static native void ZMSGInfo_set_index(long jarg1, ZMSGInfo jarg1_, int jarg2);
  public final static native int ZMSGInfo_get_index(long jarg1, ZMSGInfo jarg1_);
  public final static native void ZMSGInfo_set_id(long jarg1, ZMSGInfo jarg1_, String jarg2);
  public final static native String ZMSGInfo_get_id(long jarg1, ZMSGInfo jarg1_);

  // Called from native code to dispatch a received message to the Java callback
  public static void SwigDirector_MessageReceiverCallBack_receive_message(MessageReceiverCallBack self, long info) {
    // A zero address becomes a null argument. Otherwise the message is wrapped with ownership
    // false, so deleting or finalizing that wrapper only clears its pointer and never frees the
    // native record.
    self.receive_message((info == 0) ? null : new ZMSGInfo(info, false));
  }

  private final static native void swig_module_init();

  static {
    // MSG_TYPE's call to COMMAND_get is one of the calls that triggers this initialization.
    swig_module_init();
  }
}
