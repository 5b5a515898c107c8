/*
 * Java side of a page object whose real work is done in native methods. It stores a native page
 * handle as a long and wraps graphic-ref handles returned by native calls in new
 * CEBXGraphicRefWrapper objects. A zero handle means there is no object, and the wrapper methods
 * then return null. It also keeps two lists that collect the results of text queries. Each public
 * text method clears its list and then calls the matching private native method, so afterwards the
 * list holds only what the private Add methods appended during that call.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXPageWrapper implements Serializable
{
	private static final long serialVersionUID = -8742227621603240702L;
	
	/**
	 * Native handles held as plain longs, where zero means none; only mXEKPage has Java accessors
	 * here, and they just store and return the value.
	 */
	private long mXEKPage = 0;
	private long mXEKPageDistiller = 0;
	private long mXEKGRefEnumerator = 0;
	
    /**
     * Result buffers for native text queries, changed only by their private Add methods and the
     * clear calls in this class; the getters hand out the list instance itself, so a later query
     * also clears what an earlier caller still holds.
     */
    private ArrayList<CxTextCodeInfo> arrayTextCodeInfos = new ArrayList<CxTextCodeInfo>();
    private ArrayList<CxRect> arrayTextContentRects = new ArrayList<CxRect>();
	
	/**
	 * Action event type codes, numbered 0 to 16 in steps of one; the ActionEventId passed to
	 * GetFirstClickableActionOp is a plain int and nothing in this class checks it against this
	 * range.
	 */
	public static transient final int DK_ACTION_EVENT_UNKNOWN = 0;//控件类型：未知
	public static transient final int DK_ACTION_EVENT_ME = 1;//控件类型：音视频
	public static transient final int DK_ACTION_EVENT_MX = 2;//控件类型：交换
    public static transient final int DK_ACTION_EVENT_LMD = 3;//控件类型：鼠标左键按下
    public static transient final int DK_ACTION_EVENT_LMU = 4;//控件类型：鼠标左键抬起
    public static transient final int DK_ACTION_EVENT_RMD = 5;//控件类型：鼠标右键按下
    public static transient final int DK_ACTION_EVENT_RMU = 6;//控件类型：鼠标右键抬起
    public static transient final int DK_ACTION_EVENT_FO = 7;//控件类型：焦点进入
    public static transient final int DK_ACTION_EVENT_FL = 8;//控件类型：焦点离开
    public static transient final int DK_ACTION_EVENT_DO = 9;//控件类型：拖入
    public static transient final int DK_ACTION_EVENT_WC = 10;//控件类型：鼠标移动进入
    public static transient final int DK_ACTION_EVENT_WS = 11;//控件类型：鼠标移动停留
    public static transient final int DK_ACTION_EVENT_DS = 12;//控件类型：拖拽源
    public static transient final int DK_ACTION_EVENT_WP = 13;//控件类型：鼠标停留在上面
    public static transient final int DK_ACTION_EVENT_DP = 14;
    public static transient final int DK_ACTION_EVENT_FWC = 15;
    public static transient final int DK_ACTION_EVENT_FDC = 16;
	
	public static transient final int XEK_TEXT_SELECTION_RAW = 1;//字符选取
	public static transient final int XEK_TEXT_SELECTION_RECT = 2;//框选模式
	
	/**
	 * Returns null when XEKCurrent yields handle 0, and otherwise a newly built wrapper, so two
	 * calls on the same handle give two distinct objects.
	 */
	public CEBXGraphicRefWrapper Current()
	{
		CEBXGraphicRefWrapper graphicRefWrapper = null;
		
		long xekGRef = XEKCurrent();
		
		if (0 != xekGRef)
		{
			graphicRefWrapper = new CEBXGraphicRefWrapper();
			graphicRefWrapper.SetXEKGraphicRef(xekGRef);
		}
		
		return graphicRefWrapper;
	}
	
    /**
     * The selectable-area list is cleared before the native query, so GetTextContentRects
     * afterwards reports only rectangles added during this call; the string is returned unchanged
     * from XEKGetTextContentEx.
     */
    public String GetTextContentEx(double startx, double starty, 
									double endx, double endy,
									int mode,
									boolean noNewLine,
									boolean isWithLineBreak)
    {
    	//清空可选区域
    	this.arrayTextContentRects.clear();
    	return XEKGetTextContentEx(startx, starty, endx, endy, mode, noNewLine, isWithLineBreak);
    }

	public ArrayList<CxRect> GetTextContentRects()
	{
        return this.arrayTextContentRects;
    }

	private void AddTextContentRect(CxRect rect)
	{
		this.arrayTextContentRects.add(rect);
	}
	
    public void ClearTextContentRect()
    {
        this.arrayTextContentRects.clear();
    }
    
    /**
     * Follows the same zero-means-null rule as Current: an id for which XEKGetGraphicREFByID
     * returns 0 gives null rather than a wrapper.
     */
    public CEBXGraphicRefWrapper GetGraphicREFByID(long gref_id)
    {
    	CEBXGraphicRefWrapper graphicRefWrapper = null;
    	
    	long xekGRef = XEKGetGraphicREFByID(gref_id);
    	
    	if (0 != xekGRef)
    	{
    		graphicRefWrapper = new CEBXGraphicRefWrapper();
    		graphicRefWrapper.SetXEKGraphicRef(xekGRef);
    	}
    		    	
    	return graphicRefWrapper;
    }
    
    public void SetXEKPage(long xekPage)
    {
    	this.mXEKPage = xekPage;
    }

    public long GetXEKPage()
    {
    	return this.mXEKPage;
    }	

    /**
     * Returns the shared list when the native call succeeds and null when it fails; the list is
     * cleared first in both cases, so a list obtained from an earlier call is emptied by this one.
     */
    public ArrayList<CxTextCodeInfo> GetPageTextCodeContentStream()
    {
    	//清空文字编码信息
    	this.arrayTextCodeInfos.clear();
    	
    	if (XEKGetPageTextCodeContentStream())
    	{
    		return this.arrayTextCodeInfos;
    	}
    	
    	return null;
    }

	private void AddTextCodeInfo(CxTextCodeInfo textcodeinfo)
	{
		this.arrayTextCodeInfos.add(textcodeinfo);
	}
	
    public void ClearTextCodeInfo()
    {
        this.arrayTextCodeInfos.clear();
    }	
    
    public native void Restart();
    public native boolean MoveNext();
    public native void End();
    
    public native boolean GetSelectionEndpoint(double startx, double starty, 
	    		 								double endx, double endy,
	    		 								CxGRefElemPos startPos,
	    		 								CxGRefElemPos endPos,
	    		 								boolean isIncludeBlock);
    
    public native long GetFirstClickableActionOp(double x, double y,int ActionEventId);
    public native long GetActionEventType(long actionIndex);
    public native long GetActionCount();

    public native long GetActionOpCountByIndex(long actionIndex);
    public native long GetActionOpByIndex(long actionIndex, long actionOpIndex);
    public native boolean CheckPointOnText(double x, double y);
    public native boolean CheckPointOnClickable(double x, double y, CxClickInfo pClickInfo);
    
    //私有接口
    private native boolean XEKGetPageTextCodeContentStream();
    private native String XEKGetTextContentEx(double startx, double starty, 
			 									double endx, double endy,
			 									int mode,
			 									boolean noNewLine,
			 									boolean isWithLineBreak);  
    private native long XEKCurrent();
	private native long XEKGetGraphicREFByID(long gref_id);
}
