/*
 * Wires up the CEBX engine. The constructor builds one command service and wraps it in the
 * execution and journal services. It registers those services, the configuration and the native
 * file wrapper in the inherited context under their simple class names. It then initialises the
 * wrapper with the configured resource and working directories, and pushes a new environment
 * holding this engine and a journal context. Commands passed to execute run through the same
 * command service the two services use, and the getters call the inherited get with a class
 * instead of reading the fields.
 */
package com.galvovex.cebx.internal.engine;

import android.util.Log;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.cfg.ConfigurationImpl;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.env.BasicEnvironment;
import com.galvovex.cebx.internal.env.CebxContextImpl;
import com.galvovex.cebx.internal.env.EnvironmentImpl;
import com.galvovex.cebx.internal.env.JournalContextImpl;
import com.galvovex.cebx.internal.svc.DefaultCommandService;
import com.galvovex.cebx.internal.svc.ExcutionServiceImpl;
import com.galvovex.cebx.internal.svc.JournalServiceImpl;
import com.galvovex.cebxkit.CEBXFileWrapper;

/**
 * CEBX引擎
 * 
 */
public class CebxEngineImpl extends CebxContextImpl implements CebxEngine {

    /**
     * Created with the object, so it already exists when initBeanFactory registers it and when
     * Init is called in the constructor.
     */
    private CEBXFileWrapper fileWrapper = new CEBXFileWrapper();

    protected CommandService userCommandService = null;

    private static final String TAG = "CebxEngineImpl";

    /**
     * 配置管理器
     */
    private Config config;

    private ExcutionService excutionService;

    private JournalService journalService;

    /**
     * <p>
     * <b> 构造函数 </b>
     * <p>
     */
    public CebxEngineImpl(ConfigurationImpl configurationImpl) {
        this.config = configurationImpl.getConfig();

        // Must run before initBeanFactory, which registers journalService and excutionService;
        // swapping the two calls would register null values.
        initService();

        initBeanFactory();
        // A false result from Init only skips the log line; construction carries on and the
        // environment is still opened.
        if (fileWrapper.Init(config.getResDir(), config.getWorkingDir())) {
            Log.i(TAG, "CEBXFileWrapper初始化成功,注册字体...");
        }

        // Runs last, so the environment receives this engine after all its entries have been
        // registered.
        openEnvironment();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.galvovex.cebx.api.CebxEngine
     *#execute
     */
    @Override
    public <T> T execute(Command<T> command) {

        return userCommandService.execute(command);
    }


    /**
     * close
     */
    @Override
    public void close() {
        // Close is called before Destroy on the same wrapper instance.
        fileWrapper.Close();
        fileWrapper.Destroy();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.galvovex.cebx.api.CebxEngine#getExcutionService()
     */
    @Override
    public ExcutionService getExcutionService() {
        return get(ExcutionService.class);
    }

    @Override
    public JournalService getJournalService() {
        return get(JournalService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Config getConfig() {
        return get(Config.class);
    }

    private void initService() {

        // One instance is shared by both services and by execute, so every command from the engine
        // or its services goes through the same command service.
        userCommandService = new DefaultCommandService();
        excutionService = new ExcutionServiceImpl(userCommandService);
        journalService = new JournalServiceImpl(userCommandService);

    }

    private void initBeanFactory() {

        // Keys are simple class names, for example "Config" and "JournalService".
        super.set(Config.class.getSimpleName(), config);
        super.set(CEBXFileWrapper.class.getSimpleName(), fileWrapper);
        super.set(JournalService.class.getSimpleName(), journalService);
        super.set(ExcutionService.class.getSimpleName(), excutionService);
    }
    
    /**
     * openEnvironment
     * 
     * @return EnvironmentImpl
     */
    protected EnvironmentImpl openEnvironment() {
        BasicEnvironment environment = null;
        environment = new BasicEnvironment();
        // Pushed through a static call on EnvironmentImpl before either context is installed into
        // it.
        EnvironmentImpl.pushEnvironment(environment);
        installCebxEngineContext(environment);
        installJournalContext(environment);
        return environment;
    }

    /**
     * installCebxEngineContext
     * 
     * @param environment
     *            environment
     */
    protected void installCebxEngineContext(BasicEnvironment environment) {
        environment.setContext(this);
    }

    /**
     * installJournalContext
     * 
     * @param environment
     *            environment
     */
    protected void installJournalContext(BasicEnvironment environment) {

        JournalContextImpl journalContext = new JournalContextImpl();

        environment.setContext(journalContext);
    }
}
