/*
 * Application singleton holding the shared container, the GPS helper, the bound service and the id
 * of the page to show. startMyApp routes the start page straight to the login or main page when
 * fPageId already names one. Otherwise it starts GPS and binds the service, and the bind callback
 * sets PAGE_LOGIN and routes. Pages update fPageId through setPageId, and closeMyApp resets it and
 * unbinds.
 */
package com.velrazo.driver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SysApp extends Application {
    // References needed by all
    private static SysApp instance = null;    
    private AppContainer fContainer;
    private ISysServiceHit fAppService = null;
    private AppStartPage fStartPage = null;
    private SysGps fGps = null;
    private Integer fPageId = SysConst.PAGE_UNKNOWN;

    // Call back functions
    public void onCreate() {
        super.onCreate();
        // instance must be set before SysGps is built, because the SysGps constructor calls
        // getInstance, which throws until then.
        instance = this;
        fContainer = new AppContainer();
        fGps = new SysGps();
    }
    
    public void onTerminate() {
        super.onTerminate();
		stopMyService();
    }
    
    // Local functions
    public static SysApp getInstance() {
        checkInstance();
        return instance;
    }

    private static void checkInstance() {
        if (instance == null)
            throw new IllegalStateException("Application not created yet!");
    }
    
    public AppContainer getContainer() {
        return fContainer;
    }

    public ISysServiceHit getService() {
        return fAppService;
    }

    public SysGps getGps() {
        return fGps;
    }
    
    protected ServiceConnection myConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            fAppService = (ISysServiceHit) service; 
            // A fresh binding always lands on the login page, whatever page id was recorded
            // before.
            fPageId = SysConst.PAGE_LOGIN;
            showMyPage();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Pages that call getService after this receive null.
            fAppService = null;
        }
    };

    public void startMyApp(AppStartPage pStartPage) {
        fStartPage = pStartPage;
        // showMyPage returns false for PAGE_UNKNOWN and PAGE_START, and only then is the service
        // started. For example, after closeMyApp resets the id, the next start binds again.
        if (!showMyPage())
            startMyService();
    }
    
    private boolean showMyPage() {
        boolean _result = false;
        if (fPageId == SysConst.PAGE_LOGIN) {
            fStartPage.showLoginPage();
            _result = true;
        } else if (fPageId == SysConst.PAGE_MAIN) {
            fStartPage.showMainPage();
            _result = true;
        }
        return _result;
    }

    public void closeMyApp() {
        fPageId = SysConst.PAGE_UNKNOWN;
        stopMyService();
    }

    public void setPageId(Integer pPageId) {
        fPageId = pPageId;
    }
    
    private void startMyService() {
        // Start my GPS service and bind me to the service
		fGps.start();
        bindService(new Intent(this, SysServiceHit.class), myConn, Context.BIND_AUTO_CREATE);
    }
    
    private void stopMyService() {
		unbindService(myConn);
		fGps.stop();
    }
}
