/*
 * Mutable record of one user's session: screen blackout, page, sync, mute and login flags plus
 * current course and textbook, attached to a Message through setUserState. Accessors hold no
 * logic.
 */
package com.galvovex.dps.core.broadcast.msg;

public class UserState {
    private boolean blackScreen;
    /**
     * -1 means no page recorded, and courseID and textbookID stay null until set, so readers must
     * handle these defaults.
     */
    private int pageNum = -1;
    private boolean syncState;
    private String courseID = null;
    private String textbookID = null;
    private boolean muteState;
    /**
     * Starts false, so a fresh UserState reports the user as logged out until setLoginState(true)
     * is called.
     */
    private boolean loginState;
    public void setBlackScreen(boolean isBlack){
        this.blackScreen=isBlack;
    }
    public boolean getBlackScreen(){
        return this.blackScreen;
    }
    public int getPageNum() {
        return pageNum;
    }
    public void setPageNum(int page){
        this.pageNum=page;
    }
    public boolean getSyncState() {
        return syncState;
    }
    public void setSyncState(boolean syncState) {
        this.syncState = syncState;
    }
    public String getCourseID() {
        return courseID;
    }
    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }
    public String getTextbookID() {
        return textbookID;
    }
    public void setTextbookID(String textbookID) {
        this.textbookID = textbookID;
    }
    public boolean getMuteState(){
        return this.muteState;
    }
    public void setMuteState(boolean muteState){
        this.muteState=muteState;
    }
    public void setLoginState(boolean state){
        this.loginState=state;
    }
    public boolean getLoginState(){
        return this.loginState;
    }
}
