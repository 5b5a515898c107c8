/*
 * Answers journal queries by turning each call into a command run by the shared command service.
 * Page opening, search, page count and cover go through named command classes. The remaining
 * getters use anonymous commands that read Main or DocBase from the environment handed to execute
 * and return one of their properties. Those objects are used without a null check, so if
 * environment.get returns null the command ends in a NullPointerException. No state is kept here
 * beyond the command service set in the constructor.
 */
package com.galvovex.cebx.internal.svc;

import android.util.Log;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.cmd.GetCoverCmd;
import com.galvovex.cebx.internal.cmd.GetPageCountCmd;
import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.cebx.internal.cmd.SearchPageDataCmd;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 期刊服务实现
 *
 *
 */
public class JournalServiceImpl extends AbstractServiceImpl implements JournalService {


	public JournalServiceImpl(CommandService commandService) {
		// Every method uses the inherited commandService field, so it must be set here before any
		// call.
		super.setCommandService(commandService);
	}

	/**
     * 打开页
     * 
     * @param pageNum
     *            页号
     * @param isVertical
     *            是否竖排
     * @param type
     *            SDK版本
     * @return 页面
     */
    @Override
    public Page openPage(int pageNum, boolean isVertical, int type) {
        // Nothing is cached; each call builds and runs a new OpenPageCmd with the arguments
        // unchanged.
        return commandService.execute(new OpenPageCmd(pageNum, isVertical, type));
    }

	@Override
	public HashMap<Integer,ArrayList<Search>> searchPageData(boolean isVertical, int type,String input) {
		// Only forwards the vertical flag, type and search text; the map's keys and lists come
		// entirely from SearchPageDataCmd.
		return commandService.execute(new SearchPageDataCmd(isVertical,type,input));
	}
    /**
     * 返回总页数
     * 
     * @return 返回总页数
     */
    @Override
    public int getPageCount() {
        // The command's generic result is unboxed to the int return, so a null result would throw
        // NullPointerException here.
        return commandService.execute(new GetPageCountCmd());
    }

    /**
     * getPageDirection
     * 
     * @return getPageDirection
     */
    @Override
    public int getPageDirection() {
        // Anonymous command run through the same command service as the named ones; its Integer
        // result is likewise unboxed to the int return.
        return commandService.execute(new Command<Integer>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = -4895341287444005781L;

            /**
             * 
             * getPageDirection
             * 
             * @see com.galvovex.cebx.api.cmd.Command
             *#execute
             */
            @Override
            public Integer execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                int i = 0;
                try {
                    i = main.getPageDirection();
                } catch (Exception e) {
                    Log.e("JournalServiceImpl getPageDirection", "出错");
                    e.printStackTrace();
                    main = environment.get(Main.class);
                    i = main.getPageDirection();
                }
                return i;
            }

        });
    }

    /**
     * 获取封面
     */
    @Override
    public Cover getCover(boolean isVertical) {
        return commandService.execute(new GetCoverCmd(isVertical));
    }

    /**
     * getDataPackagePath
     * 
     * @return String
     */
    @Override
    public String getDataPackagePath() {
        // Returns the path held by Main without touching the file system.
        return commandService.execute(new Command<String>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = -9098143421182689442L;

            /**
             * 
             * getDataPackagePath
             */
            @Override
            public String execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getDataPakagePath();
            }

        });
    }

    /**
     * getVerticalViewSize
     * 
     * @return int[]
     */
    @Override
    public int[] getVerticalViewSize() {
        // The vertical and horizontal size getters differ only in which Main accessor they call.
        return commandService.execute(new Command<int[]>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1699584953455196042L;

            /**
             * 
             * getVerticalViewSize
             */
            @Override
            public int[] execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getVerticalViewSize();
            }

        });
    }

    /**
     * getHorizontalViewSize
     * 
     * @return int[]
     */
    @Override
    public int[] getHorizontalViewSize() {
        return commandService.execute(new Command<int[]>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = -5180827681751191599L;

            /**
             * 
             * getHorizontalViewSize
             */
            @Override
            public int[] execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getHorizontalViewSize();
            }

        });
    }

    /**
     * getPagesLayout
     * 
     * @return int
     */
    @Override
    public int getPagesLayout() {
        // As with getPageCount, the Integer result is unboxed on return.
        return commandService.execute(new Command<Integer>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = -4777847162840735149L;

            /**
             * 
             * getPagesLayout
             */
            @Override
            public Integer execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getPagesLayout();
            }

        });
    }

    /**
     * 获取期刊的GUID
     * 
     * @return journalGuid
     */
    @Override
    public String getMagGUID() {
        return commandService.execute(new Command<String>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1072516384150229210L;

            /**
             * 
             * getMagGUID
             */
            @Override
            public String execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getMagGUID();
            }

        });
    }

    /**
     * 获取DocBase里的structinfo列表
     * 
     * @return structinfo列表
     */
    @Override
    public ArrayList<StructInfo> getStructInfoList() {
        return commandService.execute(new Command<ArrayList<StructInfo>>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 7608323920490155265L;

            /**
             * 
             * getStructInfoList
             */
            @Override
            public ArrayList<StructInfo> execute(Environment environment) throws Exception {
                // DocBase is read as its own environment entry, separate from Main.
                DocBase docBase = environment.get(DocBase.class);
                // The list is passed on exactly as DocBase returns it, so a null passes through
                // unchanged.
                return docBase.getStructInfos();
            }

        });
    }

    /**
     * 获取标题图片的基础路径
     * 
     * @return titleImagePath
     */
    @Override
    public String getTitleImageBasePath() {
        return commandService.execute(new Command<String>() {
            private static final long serialVersionUID = -634518922729016265L;

            @Override
            public String execute(Environment environment) {
                Main main = environment.get(Main.class);
                DocBase docBase = environment.get(DocBase.class);
                // Joins three segments with the platform separator and adds a trailing one. With
                // journal data path "/data/j", doc base location "doc" and title image base
                // "title" on a Unix-style system, the result is "/data/j/doc/title/". Any null
                // segment appears as the text "null".
                String titleImagePath = main.getJournalDataPath() + File.separator
                        + main.getDocBaseLoc() + File.separator + docBase.getTitleImgBaseLoc()
                        + File.separator;
                return titleImagePath;
            }
        });
    }

    /**
     * 获取pagecontenttype
     * 
     * @return pageContentType
     */
    @Override
    public String getPageCotentType() {
        return commandService.execute(new Command<String>() {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1072516384150229210L;

            /**
             * 
             * getPageCotentType
             */
            @Override
            public String execute(Environment environment) throws Exception {
                Main main = environment.get(Main.class);
                return main.getPageCotentType();
            }

        });
    }
}
