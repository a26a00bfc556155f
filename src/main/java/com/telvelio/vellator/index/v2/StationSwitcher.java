/*
 * Tracks a start stop and an end stop picked by tapping map markers, repaints each picked marker
 * with a start, end, shared or plain icon, and writes the stop names, a travel time and distance,
 * and an area title into text views. Taps go through switchStationStatus to clickStartMenu or
 * clickEndMenu, which finish with setDistanceTime. setDistanceTime calls uiUpdate, and once both
 * stops are set, uiUpdate hands them to RuleCarPlaceConfirmTimeFrag for a route estimate. The
 * views come from bindViews, and a tap made before binding is completed there through pendingName.
 * The clear and reset methods differ in which markers, icons, views and remembered start stop they
 * drop.
 */
package com.telvelio.vellator.index.v2;

import abe.imodel.Site;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.GlobalApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvelio.vellator.R;
import com.telvelio.vellator.car_rule.v3.RuleCarPlaceConfirmTimeFrag;
import com.telvelio.vellator.index.reside.BaiDuMapFragment;

import info.dorletra.utils.Utils;

public class StationSwitcher {
    /**
     * The click handlers set these together with the matching OvlayItem, and the code compares
     * them by reference (==) to tell when start and end are the same stop.
     */
    private Site startSite, endSite;
    OvlayItem startStation, endStation;
    private TextView tv_start, tv_end;
    TextView tv_distance, tileGroupView;
    /**
     * Only clear assigns this, copying startStation before nulling it. reset, reset2 and
     * orderReset null it, after which stationUpdate and getStartStation throw a
     * NullPointerException until clear runs again with a start set.
     */
    private OvlayItem chooseStartStation;
    /**
     * Read once, when the switcher is constructed, so BaiDuMapFragment.selfInstance must already
     * exist. It is used only to read and save the guide flags in uiUpdate.
     */
    private Activity context = BaiDuMapFragment.selfInstance.getActivity();
    private int pendingName = 0; // 如果弹出了单独的功能界面 如service 0-没有做操作 1 end  2 start;

    public void stationUpdate() {
        chooseStartStation.setCarNumber(JXConstants.carNumber);
    }

    /**
     * 返回起点站Id
     */
    public String getStartStation() {
        int id = chooseStartStation.getSite().getId();
        return String.valueOf(id);
    }


    /**
     * Only one pending name can be applied, because pendingName holds a single value and a later
     * unbound tap overwrites it. tv_distance and tileGroupView are never nulled by the clear
     * methods, so they stay bound after any clear.
     */
    public void bindViews(TextView tv_start, TextView tv_end, TextView tv_distance, TextView tileGroupView) {
        this.tv_start = tv_start;
        this.tv_end = tv_end;
        this.tv_distance = tv_distance;
        this.tileGroupView = tileGroupView;
        if (pendingName == 2) {
            tv_start.setText(startStation.getSite().getName());
        } else if (pendingName == 1)
            tv_end.setText(endStation.getSite().getName());

        //******************使用后清空******************
        pendingName = 0;
    }

    public void selected() {

    }

    /**
     * With normal, switchStationStatus picks the role from whether startSite is set, while start
     * and end force that role.
     */
    public enum StationType {normal, start, end}


    /**
     * Both markers go back to the plain bus-station icon before their references are dropped.
     * tv_distance and tileGroupView are left untouched, and nothing is recomputed.
     */
    public void clear() {
        this.tv_start = null;
        this.tv_end = null;
        this.pendingName = 0;
        startSite = null;
        endSite = null;
        if (startStation != null) {
            startStation.setIconRefresh(R.drawable.icon_bus_station);
            // Keeps the start stop in chooseStartStation after clearing, so stationUpdate and
            // getStartStation still work.
            chooseStartStation = startStation;
        }
        if (endStation != null) {
            endStation.setIconRefresh(R.drawable.icon_bus_station);
        }
        startStation = null;
        endStation = null;

    }
    /**
     * The marker objects and their icons are kept and only the sites and name views are dropped.
     * With startSite now null, the next normal tap goes to clickStartMenu. If both markers are
     * still set, setDistanceTime recomputes the distance and triggers uiUpdate again.
     */
    public void clearOtherStation() {
        this.tv_start = null;
        this.tv_end = null;
        this.pendingName = 0;
        startSite = null;
        endSite = null;
        setDistanceTime();
    }

    /**
     * Does the same as clear, but leaves chooseStartStation as it was.
     */
    public void clear2() {
        this.tv_start = null;
        this.tv_end = null;
        this.pendingName = 0;
        startSite = null;
        endSite = null;
        if (startStation != null) {
            startStation.setIconRefresh(R.drawable.icon_bus_station);
        }
        if (endStation != null) {
            endStation.setIconRefresh(R.drawable.icon_bus_station);
        }
        startStation = null;
        endStation = null;
    }

    /**
     * Markers and sites are swapped as pairs so that the same-stop reference checks stay
     * consistent. This calls uiUpdate directly rather than setDistanceTime, so tv_distance and the
     * JXConstants values are not recomputed.
     */
    public void swapStations() {
        OvlayItem tmpInfo = startStation;
        startStation = endStation;
        endStation = tmpInfo;
        Site tmpInfo2 = startSite;
        startSite = endSite;
        endSite = tmpInfo2;
        if (startStation != null) {
            startStation.setIconRefresh(R.drawable.icon_start);
            // tv_start and tv_end must already be bound by bindViews before swapStations is called.
            tv_start.setText(startStation.getSite().getName());
        } else
            tv_start.setText("");
        if (endStation != null) {
            if (startStation != null && startStation.equals(endStation))
                endStation.setIconRefresh(R.drawable.map_purple);
            else
                endStation.setIconRefresh(R.drawable.icon_end);
            tv_end.setText(endStation.getSite().getName());
        } else
            tv_end.setText("");
        uiUpdate();
    }

    /**
     * @param type       当前站点状态
     */
    public void switchStationStatus(StationType type, Marker markerInfo) {
        switch (type) {
            case normal:
                // Example: tap A sets start A. Tap B then sets end B, and a later tap C replaces
                // the end with C while A stays the start.
                if (startSite == null)
                    clickStartMenu(markerInfo);
                else
                    clickEndMenu(markerInfo);
                break;
            case start:
                clickStartMenu(markerInfo);
                break;
            case end:
                clickEndMenu(markerInfo);
                break;
        }
    }

    private void clickStartMenu(Marker markerinfo) {
        // Before the start is replaced, the old start marker's icon is restored. If that marker
        // was also the end, it showed the purple shared icon, so it falls back to icon_end instead
        // of the plain icon.
        if (startSite != null) {
            if (endSite == startSite) {
                endStation.setIconRefresh(R.drawable.icon_end);
            } else
                startStation.setIconRefresh(R.drawable.icon_bus_station);
        }
        // The marker's extra Bundle must hold an OvlayItem under "data2". A missing entry gives a
        // NullPointerException on the next line, and a value of another type gives a
        // ClassCastException.
        startStation = (OvlayItem) markerinfo.getExtraInfo().getSerializable("data2");
        startSite = startStation.getSite();
        Log.d("StationSwitch", "当前点击的站点" + startSite.getName());
        if (endSite != null && endSite == startSite)
            startStation.setIconRefresh(R.drawable.map_purple);
        else
            startStation.setIconRefresh(R.drawable.icon_start);
        // A null tv_start means the views are not bound yet; pendingName = 2 asks bindViews to write
        // the start name once showRuleCarFrag binds them.
        if (tv_start == null) {
            pendingName = 2;
            BaiDuMapFragment.selfInstance.showRuleCarFrag();
        } else {
            tv_start.setText(startStation.getSite().getName());
        }
        setDistanceTime();
    }

    private void clickEndMenu(Marker markerinfo) {
        // Mirrors clickStartMenu. If the old end was also the start, the marker goes back to
        // icon_start.
        if (endSite != null) {
            if (startSite == endSite)
                startStation.setIconRefresh(R.drawable.icon_start);
            else
                endStation.setIconRefresh(R.drawable.icon_bus_station);
        }
        endStation = (OvlayItem) markerinfo.getExtraInfo().getSerializable("data2");
        endSite = endStation.getSite();
        Log.d("StationSwitch", "当前点击的站点" + endSite.getName());
        if (startSite != null && endSite == startSite)
            endStation.setIconRefresh(R.drawable.map_purple);
        else
            endStation.setIconRefresh(R.drawable.icon_end);
        // Same deferral for the end stop, with pendingName = 1.
        if (tv_end == null) {
            pendingName = 1;
            BaiDuMapFragment.selfInstance.showRuleCarFrag();
        } else {
            tv_end.setText(endStation.getSite().getName());
        }
        setDistanceTime();
    }

    public void uiUpdate() {
        boolean bothSet = startStation != null && endStation != null;
        // Nothing happens until both stops are set. useAtp 1 shows guide image 1 and useAtp 0
        // shows guide image 2, each only while its saved flag differs from the value written here.
        // Any other useAtp shows no guide.
        if (bothSet) {
            BaiDuMapFragment.selfInstance.hideFunctionButtons(true);
            RuleCarPlaceConfirmTimeFrag.self.showBottom(startStation.useAtp);
            if (startStation.useAtp == 1 && !ShareUtils.getGuideStation(context, "onestartStation").equals("3")) {
                BaiDuMapFragment.selfInstance.addGuideImageDelayed(1);
                ShareUtils.saveGuideStation(context, "onestartStation", "3");
            } else if (startStation.useAtp == 0 && !ShareUtils.getGuideStation(context, "Available").equals("4")) {
                BaiDuMapFragment.selfInstance.addGuideImageDelayed(2);
                ShareUtils.saveGuideStation(context, "Available", "4");
            }
            RuleCarPlaceConfirmTimeFrag.self.calculateStationWay(startStation.getSite(), endStation.getSite());
        }

    }


    public void setDistanceTime() {
        if (startStation != null && endStation != null) {
            try {
                // DistanceUtil from the Baidu map SDK returns the straight-line distance between
                // the two marker positions in meters.
                double distance = DistanceUtil.getDistance(startStation.getPosition(), endStation.getPosition());
                // minutes at an average speed of 49 km/h
                double minutes = distance / (1000 * 49 / 60.0);
                // The cast truncates the minutes. Example: 9800 m / 816.67 m per minute = 12
                // minutes, and 5000 m gives 6.12, which becomes 6.
                JXConstants.useTime = (int) minutes;
                JXConstants.distanceKm = ((distance) / 1000);

                // String.format uses the default locale, so 9.8 km shows as 9.80 but may use a
                // comma as the decimal separator.
                tv_distance.setText("      " + JXConstants.useTime + "分钟             " + String.format("%.2f", JXConstants.distanceKm) + "公里");
            } catch (Exception e) {
                // If tv_distance is not bound yet, the NullPointerException from setText is
                // printed here, after both JXConstants fields have already been stored.
                e.printStackTrace();
            }
        }
        // The estimate that uiUpdate starts reads the useTime and distanceKm set above; any
        // exception while updating the title is printed and swallowed.
        try {
            uiUpdate();


            // The start's operation-area group name takes priority over the end's. Clearing the
            // background removes any logo set by the branch used when no stop is chosen.
            if (startStation != null) {
                tileGroupView.setText(startStation.getSite().getOperationAreaGroupName());
                tileGroupView.setBackgroundDrawable(null);
            } else if (endStation != null) {
                tileGroupView.setText(endStation.getSite().getOperationAreaGroupName());
                tileGroupView.setBackgroundDrawable(null);
            } else {
                // With no stop chosen, the title depends on the running package name. One value
                // gets a fixed label, the other gets empty text over map_logo, and any other
                // package leaves the view as it was.
                if (GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.uj"))
                    tileGroupView.setText("联程共享");
                else if (GlobalApp.getInstance().getPackageName().equals("com.telvelio.vellator")) {
                    tileGroupView.setText("");
                    tileGroupView.setBackgroundResource(R.drawable.map_logo);
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Markers are nulled without restoring their icons, unlike in clear. The texts are blanked
     * before clearOtherStation nulls the view references, so that order matters.
     */
    public void reset() {

        // Unlike orderReset, reset also drops chooseStartStation, so stationUpdate and
        // getStartStation need a new choice first.
        if (chooseStartStation != null)
            chooseStartStation = null;
        if (endStation != null)
            endStation = null;
        if (startStation != null)
            startStation = null;
        if (tv_end != null)
            tv_end.setText("");
        if (tv_start != null)
            tv_start.setText("");
        clearOtherStation();
        setDistanceTime();
    }
    public void reset2() {

        if (chooseStartStation != null)
            chooseStartStation = null;
        // clear2 restores both icons before dropping the markers. Because both markers are then
        // null, setDistanceTime only refreshes the title.
        clear2();
        setDistanceTime();
    }
    /**
     * The line that nulls chooseStartStation is overridden when a start was chosen, because clear
     * then copies startStation into it. This makes the start stop survive, unlike in reset and
     * reset2.
     */
    public void orderReset() {

        if (chooseStartStation != null)
            chooseStartStation = null;
        if (tv_end != null)
            tv_end.setText("");
        if (tv_start != null)
            tv_start.setText("");
        clear();
        setDistanceTime();
    }

    /**
     * 使用与 实时 换乘界面
     */
    public Intent getRealTransferIntent() {
        // The returned intent has no extras unless both stops are set, so receivers must handle a
        // missing "start" or "end".
        Intent intent = new Intent();
        if (startStation != null && endStation != null) {
            Bundle data = new Bundle();
            data.putSerializable("start", startStation.getSite());
            data.putSerializable("end", endStation.getSite());
            intent.putExtras(data);
        }
        return intent;
    }

    /**
     * 判断起始点是否正常 错误不为空返回true
     */
    public boolean stationsMissing() {
        // The start is checked first, so with both stops missing only the start toast appears. The
        // method returns false only when both stops are set.
        if (startStation == null) {
            Utils.showToast("还未设置起点");
            return true;
        } else if (endStation == null) {
            Utils.showToast("还未设置终点");
            return true;
        }
        return false;
    }

}
