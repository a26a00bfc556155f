/*
 * Keeps a static map from page key to a map of view id to View, so a view disabled under one page
 * can later be re-enabled by its id. registerPage must run first for a page; until then, disable
 * and enable calls for that page do nothing.
 */
package abe.qicow;

import android.view.View;

import java.util.HashMap;

public class EventDelayUtil {
 private static HashMap<String, HashMap<Integer, View>> pageMap=new HashMap<String, HashMap<Integer,View>>();
private static String curretPage;
/* 记录页面中的 view 并禁用它 */
static public void disableViewId(String page,int viewId,View v)
{
	HashMap<Integer, View> idMap=pageMap.get(page);
	if(idMap!=null)
	{
		idMap.put(viewId, v);
		v.setEnabled(false);
	}
}
static public void EnableViewId(String page,int Id)
{
	HashMap<Integer, View> idMap=pageMap.get(page);
	if(idMap!=null)
	{
		View view= idMap.get(Id);
		if(view!=null)
			view.setEnabled(true);
	}
}
static public void registerPage(String page,int Id,View v)
{
	// Replaces any earlier map for the page, dropping the views recorded in it.
	HashMap<Integer, View> idMap=new HashMap<Integer, View>();
	pageMap.put(page, idMap);
}

static public void destoryPage(String page)
{
	pageMap.remove(page);
}
}
