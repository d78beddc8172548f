/*
 * Activity base that records which page it is and switches among the login, main and send-delay
 * pages. Each switch launches the target with FLAG_ACTIVITY_NO_HISTORY and finishes the current
 * page, so neither stays on the back stack.
 */
package com.velrazo.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SysAlphaPage extends Activity {
    private int fPageId = SysConst.PAGE_UNKNOWN;

    /**
     * Subclasses call this overload with their page id. Until it runs, getPageId returns
     * PAGE_UNKNOWN.
     */
    protected void onCreate(Bundle savedInstanceState, int pPageId) {
        super.onCreate(savedInstanceState);
        fPageId = pPageId;
    }        
    
    public int getPageId() {
        return fPageId;
    }
    
    public void showLoginPage() {
        // Show the login page, replace the current page
        Intent _intent = new Intent();
        _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        _intent.setClass(this, AppLoginPage.class);
        startActivity(_intent);
        finish();
    }
    
    public void showMainPage() {
        // Show the main page, replace the current page
        Intent _intent = new Intent();
        _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        _intent.setClass(this, AppMainPage.class);
        startActivity(_intent);
        finish();
    }
    
    public void showSendDelayPage() {
        // Show the send delay page, replace the current page
        Intent _intent = new Intent();
        _intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        _intent.setClass(this, AppSendDelayPage.class);
        startActivity(_intent);
        finish();
    }
}
