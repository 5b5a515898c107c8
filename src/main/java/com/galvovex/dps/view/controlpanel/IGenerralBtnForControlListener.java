/*
 * Declares one callback method that receives an integer tag.
 */
package com.galvovex.dps.view.controlpanel;

public interface IGenerralBtnForControlListener {

    //回调函数，点击后要预处理的事件
    void onClickListener(int tag);
}
