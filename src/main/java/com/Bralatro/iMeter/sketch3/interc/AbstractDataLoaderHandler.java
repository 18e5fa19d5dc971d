/*
 * Declares a callback-driven loading contract: getNext and getValues hand results to a
 * DataLoadedCallback, which receives the list and toggles loading and reloading indicators.
 */
package com.Bralatro.iMeter.sketch3.interc;

import android.view.View;

import java.util.ArrayList;

public interface AbstractDataLoaderHandler<T>
{  
	public interface DataLoadedCallback<T>
	{
		public void dataLoaded(ArrayList<T> t);
		public View getReloadingView();
		public void showLoading(boolean b);
		public void showReloading(boolean b);
	}
	
	public int getMaxItems();
	
    public void getNext(final DataLoadedCallback<T> callback);

    public void getValues(final DataLoadedCallback<T> callback);
    
    public boolean isLoading();
}
