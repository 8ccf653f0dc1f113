/*
 * Sets up the process before any activity runs: it initializes Frontia, sets up the shared
 * ImageLoader with default settings, and creates the S.ALBUM_PATH directory when it does not exist
 * yet.
 */
package com.drameren.view;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;
import com.drameren.util.S;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class UXBApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    	File file = new File(S.ALBUM_PATH);
        if(!file.exists()){
        	file.mkdirs();
        }
    }

}
