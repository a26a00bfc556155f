/*
 * Keeps static state for the map screen. init clears the remembered area group and starts a
 * background request; its result fills the list of operating-space ids and is reported to the
 * caller's Handler as message 6 or 404. containsInSpace checks sites against that list.
 * resetMapIconV2 compares a tapped marker's area group with the last one, and when it changes it
 * repaints the icons of selected items off the calling thread. init has to run before
 * resetMapIconV2, because that method calls equals on oldId.
 */
package com.telvelio.vellator.index.reside;

import abe.http.Coolie;
import abe.imodel.AreaGroup2;
import abe.imodel.ObtainOperatingSpace;
import abe.imodel.Site;
import abe.qicow.GLog;
import abe.util.ShareUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.Marker;
import com.telvelio.vellator.R;
import com.telvelio.vellator.index.v2.OvlayItem;

import info.dorletra.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarriUtils {

	/**
	 * Ids of operating spaces from the last load; it is null until loadSiteWhiteList stores a
	 * list, and containsInSpace treats null as no match.
	 */
	private static List<ObtainOperatingSpace> operationSpaces;
	private static Collection<OvlayItem> mydatas;
	private static String areaGroupId;
	private static OvlayItem ovlayItem;
	private static Site oldSite;
	/**
	 * Area group id of the last handled marker; init sets it to an empty string so the first
	 * resetMapIconV2 call with a real group counts as a change.
	 */
	private static String oldId;
	private static AreaGroup2 oldAreaGroup;

	
	public  static void init(Activity activity, final Handler handler) {
		oldId = "";
		oldAreaGroup = null;
		operationSpaces = null;
		 loadSiteWhiteList(activity, handler);
	}
	
	
	public static void setObtainOperatingSpaceList(List<ObtainOperatingSpace> os) {
		if(os!= null) {
			for(ObtainOperatingSpace oss : os) {
				GLog.e("space id=" + oss.getId());
				   
		    }
		}
		GLog.e("space id is 　" + os.size());
		// Replaces the shared list; loadSiteWhiteList passes an empty list on failure, so later
		// lookups no longer match ids from an earlier load.
		operationSpaces = os;
		}


	
	public static boolean resetMapIconV2(Marker marker,Collection<OvlayItem> mydata)  {
		
		boolean b = false;
		if (mydatas!=null) { 
			mydatas=null;
		}  
		mydatas = mydata;
		Site site = null;
		 
		// The marker's extra bundle must hold an OvlayItem under data2; its site's area group is
		// the value compared below.
		site = ((OvlayItem) marker.getExtraInfo().getSerializable("data2")).getSite();
	
		// 如果当前区域组与目标区域组相同，则不地图点不更换
		 areaGroupId = site.getOperationAreaGroupID();
		  // Example: with oldId A, a tap on group A gives false and no repaint, while a tap on
		  // group B gives true.
		  if(oldId.equals(areaGroupId)) {
			  b = false;
			   
		   }else {
			   b = true;
			  
		   }
		  
		 // 更新项目UI
		if(!b) {
			 
		  }else {
		new Thread(new Runnable() {
			  
			@Override
			public void run() {
				Site site = null;
				  // Reads the static mydatas field, not the parameter, so it walks whichever
				  // collection is stored when the thread runs.
				  for (Iterator<OvlayItem> iter = mydatas.iterator(); iter.hasNext();) {
 
		            	OvlayItem item = iter.next();
		            	site = item.getSite(); 
		            			// Only selected sites are touched: those in the tapped area group
		            			// get the bus station icon, other selected sites turn gray, and
		            			// unselected ones keep their icon.
		            			if (site.isSelected()) {
		            				 
		            				  	Log.e("site.getOperationAreaGroupID()",site.getOperationAreaGroupID() +"-- --地址"+site.getDetailedAddre()+"已选择"+areaGroupId);
		            				  	Log.e("已选择",areaGroupId+"");
		            				  if (site.getOperationAreaGroupID().equals(
		            							areaGroupId)) {
		            						 
		            					  item.setIconRefresh(R.drawable.icon_bus_station);
		            						 
		            					} else {
		            						 
		            						item.setIconRefresh(R.drawable.map_gray);
		            					}
									
							}	
								  
		}
				  }
			 
		}).start();
		
		// Remembers the tapped group so a repeat tap on the same group returns false and skips the
		// repaint.
		if(oldId==null) {
			
			 oldId= areaGroupId;
			 b = false;
	
		}else {
			 b = true;
			 oldId=areaGroupId;
		}
		}
		return b;

	}
		
	/**
	 * 判断站点是否在可运营区域
	 * @param sites 站点
	 * @return
	 */
	public static boolean containsInSpace(Site sites) {
		boolean b=false;

		if (operationSpaces!=null) {
			for(ObtainOperatingSpace os : operationSpaces) {
				  // Matches on id equality; with loaded ids A and B, a site in group B returns
				  // true, while one in group C, or any site before loading, returns false.
				  if(os.getId().equals(sites.getOperationAreaGroupID())) {
					  b= true;
					  break;
				  }
			}
		}else {
			b = false; 
		
		}
		return b;
		 
	}
	
	public static boolean isMenuShowBubbleNull(Marker marker,Context context) {
		
		return marker.getExtraInfo()==null ? true : false;
	}
	
	/**
	 * Returns true and shows the resource-full toast when the marker's site is not selected; if
	 * reading the marker throws, the exception is printed and the initial true is returned without
	 * a toast.
	 */
	public static boolean isMenuShowBubbleSelected(Marker marker,Context context) {boolean b = true;
	try {
		Site site = null;
	
		site = ((OvlayItem) marker.getExtraInfo().getSerializable("data2")).getSite();
		GLog.e("isMenuShowBubble::" + site.getName() +",getIsPublic " + site.getIsPublic() + 
			  ",getOperationAreaGroupID=" + site.getOperationAreaGroupID() + ",selected=" + site.isSelected());
		  b = site.isSelected() ? false : true;
		  
		  if(b) {
			  Toast.makeText(context, "『资源已满』--", Toast.LENGTH_SHORT).show(); 
		  }
		  
	} catch (Exception e) {
		e.printStackTrace();
	}
	
		return b;
	}
	
	
	
	/**
	 * 拉取站点白名单
	 */
	private static void loadSiteWhiteList(final Activity activity, final Handler handler) {
		
		ThreadManager.doWork(activity, new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", ShareUtils.getUserId(activity)));
				try {
					// Sends the user id to the operating-space action; results reach the caller
					// only through handler messages.
					String re = Coolie.request("rbacGroup!toObtainOperatingSpace.action", params);
					if (re != null) {
						JSONObject jo = new JSONObject(re);
						int ret = jo.getInt("returnFlag");
						if (ret == 200) {
							 
							JSONArray jas = jo.optJSONArray("data");
							List<ObtainOperatingSpace> os = new ArrayList<ObtainOperatingSpace>();
							// If data is absent, jas is null and the loop throws; the catch below
							// then stores an empty list and still sends message 6.
							for (int i = 0; i < jas.length(); i++) {
								JSONObject jasJsonObject = jas.optJSONObject(i);
								if (jasJsonObject != null) {
									ObtainOperatingSpace oss = new ObtainOperatingSpace();
									oss.setId(jasJsonObject.optString("id"));
									os.add(oss);
								}
							}
							GLog.e("test->1");
							setObtainOperatingSpaceList(os);
							
							Coolie.sendHandlerMessage(handler, null, 6);
						} else {
							 
							String mesgCode;
							if (jo.optJSONObject("data") != null) {
								mesgCode = jo.optJSONObject("data").optString("mesgCode");
							} else {
								mesgCode = "0";
							}
							GLog.e("test->9");
							// Only mesgCode 404 notifies the handler, passing the server's mesg
							// text; a missing data object makes it 0, and other codes send no
							// message and leave the list unchanged.
							if (mesgCode.equals("404")) {
								try {
									String returnMsg = jo.optJSONObject("data").optString("mesg");
									Coolie.sendHandlerMessage(handler, returnMsg, 404);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								String returnMsg = jo.optString("returnMsg");
							}
						}
						 
					} else {
						// A null response is handled like an empty list: the list is cleared and
						// message 6 is still sent, so the caller proceeds as it does on success.
						List<ObtainOperatingSpace> os = new ArrayList<ObtainOperatingSpace>();
						GLog.e("test->3");
						setObtainOperatingSpaceList(os);
						Coolie.sendHandlerMessage(handler, null, 6);
					}
				} catch (Exception e) {
					e.printStackTrace();
					List<ObtainOperatingSpace> os = new ArrayList<ObtainOperatingSpace>();
					GLog.e("test->4");
					setObtainOperatingSpaceList(os);
					Coolie.sendHandlerMessage(handler, null, 6);
				}
			}
		});
	}

	
	 
}
