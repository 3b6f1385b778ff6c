package com.norvidor.honyar.net;

import android.content.Context;

import com.norvidor.honyar.common.Settings;

/**
 * This class provide function used to load Image
 */
public class PicImageLoader extends ImageLoader{

    /**
     * Hands the app's TEMP_PATH and CACHE_PATH folders to the base loader.
     */
    public PicImageLoader(Context context)
    {
        super(context, Settings.TEMP_PATH,Settings.CACHE_PATH
                );
    }

}
