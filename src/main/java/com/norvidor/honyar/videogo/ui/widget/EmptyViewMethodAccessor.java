/*
 * Declares two ways to attach the view shown when there is no data.
 */
package com.norvidor.honyar.videogo.ui.widget;

import android.view.View;

/**
 * 无数据的view
 * 
 */
public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
