/*
 * Callback receiving the dialog, the clicked item position and the entered name.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener1 {
	void onItemClick(Object o,int position,String sceneName);
}
