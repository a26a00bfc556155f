/*
 * Shows a map for picking car stations: the Baidu location client finds the user, Coolie requests
 * load the stations, and the stations are clustered as markers, each of which can open an
 * InfoWindow for choosing start and end stations before a booking fragment appears. Network
 * replies arrive as messages on mHandler, which chains site loading, car counts and marker
 * building. A second Handler, handler, shows and dismisses the progress dialog, shows the
 * InfoWindow after a delay and sets the nickname. initBimaView creates the map, the dialog and the
 * icon height that these paths use. Shared state lives both in fields here and in static
 * JXConstants values such as the site list, car counts and the update flag.
 */
package com.telvelio.vellator.index.reside;

import abe.conversational_warn.InfoDialog;
import abe.http.Coolie;
import abe.imodel.ActiveOrderBean;
import abe.imodel.Site;
import abe.imodel.SiteNumber;
import abe.qicow.GLog;
import abe.util.AnotherPlaceLogin;
import abe.util.Constant;
import abe.util.JXConstants;
import abe.util.ShareUtils;
import abe.vrice.CheckAuthInfoCompletedUtil;
import abe.vrice.EnterMgr;
import abe.vrice.FontUtils;
import abe.vrice.GlobalApp;
import abe.vrice.NoDoubleClickListener;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.telvelio.vellator.car_rule.v3.RuleCarPlaceConfirmTimeFrag;
import com.telvelio.vellator.compat.ClassSite;
import com.telvelio.vellator.index.SearchStationListAct;
import com.telvelio.vellator.index.v2.MapLocation;
import com.telvelio.vellator.index.v2.OvlayItem;
import com.telvelio.vellator.index.v2.StationSwitcher;
import com.telvelio.vellator.personal.FirstSetDianhuoPasswordAct;
import com.pgyersdk.crash.PgyCrashManager;
import com.rental.view.CircularImageView;

import info.dorletra.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * Fragment that is also the auth-check callback, the map-loaded callback and the geocoder
 * listener; onRealSuccess2Transfer, isAuthDlagShowing and onMapLoaded have empty bodies here,
 * while the reverse-geocode result fills cityName.
 */
public class BaiDuMapFragment extends BaseFragment implements CheckAuthInfoCompletedUtil.Callback,
        BaiduMap.OnMapLoadedCallback, OnGetGeoCoderResultListener {

    private LocationClient client = null;
    private ProgressDialog dialog;
    public static Display STATIC_DISPLAY;
    /**
     * Pixel height of the station icon, set by measureUI and used to lift the InfoWindow above its
     * marker.
     */
    int station_height;
    private ClusterManager<OvlayItem> mClusterManager;
    /**
     * Collects points for the camera bounds after the first fix; it is only fed inside the
     * first-fix branch, so the bounds hold that single point.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Cleared by the first location fix, so centering, reverse geocoding and the bounds animation
     * happen once.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    protected CircularImageView user_pic;
    private TextView user_nickname;
    private Boolean ifHaveResult = true;
    private View myView, myViewtwo;
    private ImageView btn_next, btn_next2, button_guide;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static BaiDuMapFragment selfInstance;

    public static final String KEY_START = "start";
    public static final String KEY_END = "end";

    public TextView tileGroupView;

    @Override
    public void isAuthDlagShowing() {
    }

    public ImageButton getCar_rule_swaper() {
        return car_rule_swaper;
    }

    public TextView getCar_rule_start() {
        return car_rule_start;
    }

    public TextView getCar_rule_end() {
        return car_rule_end;
    }

    public TextView getCar_rule_travel() {
        return car_rule_travel;
    }

    private TextView car_rule_start;

    private TextView car_rule_end;
    private TextView car_rule_travel;
    private ImageButton car_rule_swaper;

    public StationSwitcher switcher;

    /**
     * Decodes the station icon only to read its height; for an icon 48 px tall the InfoWindow
     * offset becomes -48 - 3 = -51 px.
     */
    private void measureUI() {
        Bitmap bt = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_bus_station);
        // 获取图片的高
        station_height = bt.getHeight();
    }

    private ClusterUtils clusterUtils = new ClusterUtils();

    public MapView mapview;

    private Activity context;

    private void loadAvartar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        CheckAuthInfoCompletedUtil.isRegisterGoing = false;
        selfInstance = this;
    }

    /**
     * Starts location updates with the options from MapLocation and builds a cancelable progress
     * dialog without showing it; both handlers call show or dismiss on this dialog, so it must
     * exist before their messages arrive.
     */
    private void startLocationClient() {
        client = new LocationClient(context);
        client.setLocOption(MapLocation.getLocationOption());
        client.registerLocationListener(locListener);
        client.start();

        dialog = getProgressDialog(
                "提示", "正在获取站点位置信息，请稍候...");
        dialog.setCancelable(true);

    }

    /**
     * Opens the car-use screen with the active order; the coordinates of the first fix travel as
     * the extras ST_1 and ST_2.
     */
    private void openUsingCar(ActiveOrderBean activeOrderBean) {
        Intent intent = new Intent();
        intent.setClass(context, ClassSite.USING_CAR_CLS2);
        intent.putExtra("order", activeOrderBean);
        // Before the first location fix arrives, the extras are left out (read as 0).
        if (firstLocation != null) {
            intent.putExtra("ST_1", firstLocation.latitude);
            intent.putExtra("ST_2", firstLocation.longitude);
        }
        context.startActivity(intent);
    }

    /**
     * Guard against overlapping active-order requests; set on tap, cleared when the order request
     * answers or when the auth dialog shows instead.
     */
    private boolean useRunning = false;

    /**
     * Runs the active-order flow one at a time: with document auth passed the order is requested
     * at once, otherwise checkMustInfo runs first and the order is requested only from its success
     * callback.
     */
    private void usingCarViewClick() {
        if (!useRunning) {
            CheckAuthInfoCompletedUtil.isGoBack = false;
            useRunning = true;
            if (CheckAuthInfoCompletedUtil.isDocumentAuthSuccess(context)) {
                requestActiveOrder();
            } else {
                CheckAuthInfoCompletedUtil.getInstance(context).checkMustInfo(
                        new CheckAuthInfoCompletedUtil.Callback() {

                            @Override
                            public void onRealSuccess2Transfer() {
                                requestActiveOrder();
                            }

                            @Override
                            public void isAuthDlagShowing() {
                                useRunning = false;

                            }
                        });
            }
        }

    }

    /**
     * Fetches the user's active order; the reply handler clears useRunning before anything else,
     * then case 1 opens the car-use screen, case 2 toasts and logs the message text, and 404 shows
     * the session-lost dialog; other codes only clear the guard.
     */
    private void requestActiveOrder() {
        Coolie.get_active_orderdetails_action(context,
                ShareUtils.getUserId(context), new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        useRunning = false;
                        switch (msg.what) {
                            case 1:
                                ActiveOrderBean activeOrderBean = (ActiveOrderBean) msg.obj;
                                openUsingCar(activeOrderBean);
                                break;
                            case 2:
                                Toast.makeText(context, msg.obj.toString(),
                                        Toast.LENGTH_SHORT).show();
                                GLog.e(msg.obj.toString());
                                break;
                            case 404:
                                AnotherPlaceLogin.sessionLostDialog(getActivity(), msg.obj
                                        .toString());

                                break;
                        }
                    }
                });
    }

    private void levelZoom() {
    }

    /**
     * Binds the views, configures the map and geocoder and wires the click handlers; the
     * "isupdata" launch extra defaults to 0 when absent.
     */
    private void initView() {
        Log.e("initView", "initView");
        Intent intent = getActivity().getIntent();
        isupdata = intent.getIntExtra("isupdata", 0);
        mapview = (MapView) findViewById(R.id.mapview_baidumap_frag);
        user_pic = (CircularImageView) findViewById(R.id.user_pic);
        View residemenu_open = findViewById(R.id.residemenu_open);
        car_rule_start = (TextView) findViewById(R.id.car_rule_travel_start);
        car_rule_end = (TextView) findViewById(R.id.car_rule_travel_end);
        car_rule_travel = (TextView) findViewById(R.id.car_rule_travel);
        car_rule_swaper = (ImageButton) findViewById(R.id.car_rule_swaper);

        residemenu_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((BaiDuMapActivity) getActivity()).slide();
            }
        });
        user_nickname = (TextView) findViewById(R.id.user_nickname);

        // 移除地图自带的子控件
        mapview.removeViewAt(1);
        mapview.removeViewAt(2);
        map = mapview.getMap();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        switcher = new StationSwitcher();
        tileGroupView = (TextView) findViewById(R.id.mapview_baidumap_group);
        // 修改logo
        if (GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.uj")) {
            tileGroupView.setText("联程共享");
        } else if (GlobalApp.getInstance().getPackageName().equals("com.telvelio.vellator")) {
            tileGroupView.setBackgroundResource(R.drawable.map_logo);
        } else if (GlobalApp.getInstance().getPackageName().equals("com.vellator.bima.zhyl")) {
            tileGroupView.setText("怡行");
        }

        // Zoom is limited to levels 5 through 28; marker taps go to markerClicked and map status
        // changes go to the cluster manager.
        map.setMaxAndMinZoomLevel(28, 5);
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(markerClicked);
        map.setOnMapStatusChangeListener(mClusterManager);
        mapview.showZoomControls(false);
        mapview.showScaleControl(false);
        // Hands this fragment and the map to ClusterUtils before any station item is added to it.
        clusterUtils.registerMap(BaiDuMapFragment.this, map);
        map.setOnMapLoadedCallback(this);
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setCompassEnabled(false);

        // A tap on empty map closes the station InfoWindow; POI taps return false, so they are not
        // consumed here.
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                hideInfoWindow();
            }
        });
        ((BaiDuMapActivity) getActivity()).loadAvatars();// 加载头像
        ((BaiDuMapActivity) getActivity()).addIgnoredView(mapview);// 排除此view，不使Slider可滑动

        // Both station fields open the same station search; its result is handled as request code
        // 404 in onActivityResult.
        car_rule_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchStationClick();
            }
        });
        car_rule_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchStationClick();

            }
        });
        // The first-run guide shows until the "newPeoper" flag is saved as "1"; addGuideImageDelayed
        // saves it once the guide is shown.
        if (!ShareUtils.getGuideStation(context, "newPeoper").equals("1")) {
            addGuideImageDelayed(0);
        }

    }

    MapStatus mMapStatus;

    public void slideMenu() {
        ((BaiDuMapActivity) getActivity()).slide();
    }

    /**
     * Passes the city from reverse geocoding, which is null before that result arrives and empty
     * if it failed. The search is started through the hosting activity, so onActivityResult here
     * sees the result only if the activity passes it on.
     */
    private void searchStationClick() {
        Intent intent = new Intent(getActivity(), SearchStationListAct.class);
        intent.putExtra("CITY_NAME", cityName);
        getActivity().startActivityForResult(intent, 404);
    }

    public String cityName;

    /**
     * Receives Coolie replies; every message first dismisses the progress dialog through handler
     * code 2, then the case picks the next step. Case 500 stores the site list and asks for car
     * counts; case 600 builds markers from that stored list, so it has an effect only after a 500
     * has filled site with a non-empty list.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.sendEmptyMessage(2);
            switch (msg.what) {

                case 1:
                    Log.e("HANDLER_OK", "" + msg.obj);
                    Coolie.saveStation(context, mHandler);
                    break;
                case 2:
                    Utils.showToast("" + msg.obj);
                    break;

                case 6:
                    Log.e("请求站点数据", "" + msg.obj);
                    handler.sendEmptyMessage(1);
                    Coolie.getSiteUpdates(context, mHandler);
                    break;
                case 101:
                    Log.e("TATIONNUM_OK", "" + msg.obj);
                    // "100" is the tag getStationNum sends and leads to a switcher refresh; any
                    // other value, such as the "101" from initInfoWindow, puts the count on the
                    // open marker.
                    if (((String) msg.obj).equals("100")) {
                        refreshStationSwitcher();
                    } else {
                        applyCarNumberToMarker();
                    }
                    break;
                case 400:
                    Utils.showToast("" + msg.obj);
                    break;
                case 404:
                    if (msg.obj != null) {
                        AnotherPlaceLogin.sessionLostDialog(getActivity(),
                                msg.obj.toString());
                    }
                    break;
                case 500:
                    site = (List<Site>) msg.obj;
                    Coolie.getCarNumber(context, mHandler);
                    break;
                case 600:
                    if (site != null) {
                        if (!site.isEmpty()) {
                            extractStationSite(site);
                        }
                    }

                    break;
                // Codes without their own case only close the dialog.
                default:
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Last site list received by case 500 and read by case 600.
     */
    public List<Site> site;
    private List<SiteNumber> siteNumber;
    private BDLocation mLocation;
    private BaiduMap map;
    /**
     * Marker whose InfoWindow is open or pending, null when none; hideInfoWindow and the tap
     * branches keep it up to date.
     */
    Marker currentMarkerinfo;
    /**
     * Site behind the last opened marker, read from the OvlayItem stored under "data2".
     */
    private Site selectSite;
    private int isupdata;
    private String str;

    /** 标识当前站点 */
    private String stationId, stationId2;

    /** 声明百度地图定位监听器 */
    BDLocationListener locListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            } else {
                handler.sendEmptyMessage(2);
                mLocation = location;
                drawMyPosition();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                    LatLng ll = new LatLng(latitude, longitude);
                    centerView(ll, false);
                    firstLocation = ll;

                    // Reverse Geo search
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(ll));

                    builder.include(ll);
                    LatLngBounds bounds = builder.build();
                    builder.build();
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLngBounds(bounds);
                    map.animateMapStatus(u);
                }
            }
        }
    };
    private LatLng endLatLng;

    BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus status) {
            Log.e("开始滑动", "百度地图开始滑动");
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            Log.e("滑动结束", "百度地图滑动结束");
        }

        @Override
        public void onMapStatusChange(MapStatus status) {
            Log.e("滑动", "百度地图滑动");
        }
    };
    /**
     * Returns true for every marker tap; an exception while building the window is printed and
     * sent to the crash reporter instead of propagating.
     */
    BaiduMap.OnMarkerClickListener markerClicked = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker markerInfo) {
            try {
                initInfoWindow(markerInfo);
            } catch (Exception e) {
                e.printStackTrace();
                PgyCrashManager.reportCaughtException(getActivity(), e);
            }
            return true;
        }
    };

    ClusterManager.ChangeStartCallBack mChangeStartCallBack = new ClusterManager.ChangeStartCallBack() {
        @Override
        public void callBackStart(MapStatus mapStatus) {
            Log.e("滑动", "滑动");
        }
    };

    /** 主线程Handler，来主导操作的转变 */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                if (msg.what == 110) {
                    if (window != null && map != null) {
                        map.showInfoWindow(window);
                    }
                } else if (msg.what == 1) {
                    dialog.show();
                } else if (msg.what == 2) {
                    // 加载完毕取消dialog的操作
                    dialog.dismiss();
                } else if (msg.what == 3) {
                    user_nickname = (TextView) findViewById(R.id.user_nickname);
                    user_nickname.setText((String) msg.obj);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View windowView;
    InfoWindow window;

    /**
     * Handles a marker tap in three ways decided by CarriUtils: a marker for which
     * isMenuShowBubbleNull holds is centered with the zoom raised by 5 and the window closed; one
     * for which isMenuShowBubbleSelected holds only closes the window; any other marker gets the
     * InfoWindow. Tapping the marker whose window is already open changes nothing.
     */
    private void initInfoWindow(final Marker markerinfo) {
        // Cancels a delayed show left from an earlier tap, so only the newest window can appear.
        handler.removeMessages(110);
        if (CarriUtils.isMenuShowBubbleNull(markerinfo, context)) {
            currentMarkerinfo = null;
            centerView(markerinfo.getPosition(), true);
            hideInfoWindow();
        } else if (CarriUtils.isMenuShowBubbleSelected(markerinfo, context)) {

            currentMarkerinfo = null;
            hideInfoWindow();
        } else {
            if (currentMarkerinfo != markerinfo) {
                currentMarkerinfo = markerinfo;
                zoomOut2StationSelected(markerinfo.getPosition(), true);
                // The window view is inflated once and reused for later taps; alpha 204 of 255
                // makes its background 80% opaque.
                if (windowView == null) {
                    windowView = LayoutInflater.from(context).inflate(
                            R.layout.station_select_infowindow_layout, null);
                    windowView.getBackground().setAlpha(204);
                    tv_fullname = (TextView) windowView
                            .findViewById(R.id.tv_fullname_station_select);
                    FontUtils.setFont(3,
                            tv_fullname);
                }

                // 起点
                windowView.findViewById(R.id.text_start_infowindow)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawMarker(markerinfo,
                                        StationSwitcher.StationType.start);
                            }
                        });
                // 目的地
                windowView.findViewById(R.id.text_end_infowindow)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawMarker(markerinfo,
                                        StationSwitcher.StationType.end);
                            }
                        });
                // Gives the tapped station the normal role before the start or end buttons may
                // change it; the button listeners above are set again on each tap so they act on
                // this marker rather than on the one the shared view was first built for.
                drawMarker(markerinfo, StationSwitcher.StationType.normal);

                // The marker's extra info holds an OvlayItem under "data2", which carries the
                // Site.
                Bundle extraInfo = this.currentMarkerinfo.getExtraInfo();
                OvlayItem ovlayItem = (OvlayItem) extraInfo
                        .getSerializable("data2");
                selectSite = ovlayItem.getSite();
                String stationName = selectSite.getName();
                tv_fullname.setText(stationName);

                // While a station is shown, the title view drops its logo background and shows the
                // site's operation-area group name instead.
                tileGroupView.setText(selectSite.getOperationAreaGroupName());
                tileGroupView.setBackgroundDrawable(null);
                // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
                // （X从左至右增大，Y从上至下递增）与底部差3个像素
                window = new InfoWindow(windowView,
                        this.currentMarkerinfo.getPosition(),
                        -station_height - 3);
                // 获得焦点，延迟显示infowindow
                windowView.requestFocus();
                // The window appears 300 ms later through handler code 110; a hideInfoWindow call
                // in between nulls window, so that show then does nothing.
                handler.sendEmptyMessageDelayed(110, 300);

                // 获取站点车辆数量
                stationId = String.valueOf(selectSite.getId());
                // Requests this station's car count with the tag "101", which mHandler case 101
                // routes to applyCarNumberToMarker.
                Coolie.getOneCarNumber(context, mHandler, stationId,
                        "101");
                JXConstants.isUpdatastation = 1;

            }
        }

    }

    private TextView tv_fullname;

    /**
     * Reused for every redraw of the user's position marker, with mCurrentMarker as its icon.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_user);
    private Marker mylocation;

    /**
     * Copies the static JXConstants.carNumber into the open marker's OvlayItem; with no open
     * marker only the flag changes, and an exception is printed and ignored.
     */
    private void applyCarNumberToMarker() {
        JXConstants.isUpdatastation = 1;
        if (currentMarkerinfo != null) {
            try {
                Log.e("oDE_currentMarkerinfo", "" + currentMarkerinfo.getPosition());
                Log.e("oDE_currentMarkerinfo", "" + currentMarkerinfo);
                Log.e("oDE_ovlayitem", "" + currentMarkerinfo.getExtraInfo().getSerializable("data2"));
                OvlayItem ovlayitem = (OvlayItem) currentMarkerinfo
                        .getExtraInfo().getSerializable("data2");
                ovlayitem.setCarNumber(JXConstants.carNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshStationSwitcher() {
        JXConstants.isUpdatastation = 1;
        switcher.stationUpdate();
    }

    /**
     * Builds one OvlayItem for selectSite with the current car count, applies the same public and
     * in-area icon rule as extractStationSite and reclusters. The station icon is set only while
     * isUpdatastation is 0, and the flag is set to 0 at the end.
     */
    private void updateStation() {
        OvlayItem ovlayItem = new OvlayItem(selectSite.getLatLng());
        ovlayItem.setCarNumber(JXConstants.carNumber);
        if (0 == selectSite.getIsPublic()) {
            selectSite.setSelected(true);
            if (JXConstants.isUpdatastation == 0) {
                ovlayItem.setIconRes(R.drawable.icon_bus_station);
            }
            clusterUtils.addItem(ovlayItem);
        } else {
            if (CarriUtils.containsInSpace(selectSite)) {
                selectSite.setSelected(true);
                if (JXConstants.isUpdatastation == 0) {
                    ovlayItem.setIconRes(R.drawable.icon_bus_station);
                }
                clusterUtils.addItem(ovlayItem);
            } else {
                selectSite.setSelected(false);
                ovlayItem.setIconRes(R.drawable.map_gray);
                clusterUtils.addItem(ovlayItem);
            }
        }
        clusterUtils.cluster();
        JXConstants.isUpdatastation = 0;
    }

    // 站点信息，拿到站点详情经纬度和站点名称
    private void initStationsInfo() {
        handler.sendEmptyMessage(1);
        Coolie.getSites(context, mHandler);
    }

    private LatLng firstLocation;
    private int carindex = 0;

    /**
     * 解析接口的站点名称和位置转换成百度地图的经纬度，这里规定了地图展示的icon
     */
    private void extractStationSite(List<Site> siteLst) {

        // The list is also stored in the static JXConstants.site_list.
        JXConstants.site_list = siteLst;
        clusterUtils.clear();
        Log.e("--BaiDuMapFragment站点列表", siteLst + "");

        try {
            for (Site site : siteLst) {
                OvlayItem ovlayItem = new OvlayItem(site.getLatLng());

                site.getGps();
                ovlayItem.setSite(site);
                // Car counts are matched to sites by position: the i-th SiteNumber in
                // JXConstants.site_number goes with the i-th site. If site_number is shorter than
                // the site list, get throws and the catch below resets carindex to 0.
                SiteNumber siteNumber = JXConstants.site_number
                        .get(carindex++);
                Log.e("--BaiDuMapFragment车辆列表数据", siteNumber.getCarNumb() + "");
                Log.e("carindex", carindex + "");
                siteNumber.getCarNumb();
                ovlayItem.setSiteNumber(siteNumber);
                // 该站点是否公共站点
                if (0 == site.getIsPublic()) {
                    site.setSelected(true);
                    ovlayItem.setIconRes(R.drawable.icon_bus_station);
                    clusterUtils.addItem(ovlayItem);
                } else {
                    if (CarriUtils.containsInSpace(site)) {
                        site.setSelected(true);
                        ovlayItem.setIconRes(R.drawable.icon_bus_station);
                        clusterUtils.addItem(ovlayItem);
                    } else {
                        site.setSelected(false);
                        ovlayItem.setIconRes(R.drawable.map_gray);
                        clusterUtils.addItem(ovlayItem);
                    }
                }
            }
            clusterUtils.cluster();
            // Resetting the index after a full pass, or after a failed one in the catch, lets the
            // next extraction start again from the first car count.
            carindex = 0;
            // JXConstants.loading becomes true only after a complete pass.
            JXConstants.loading = true;
        } catch (Exception e) {
            e.printStackTrace();
            carindex = 0;
        }
    }

    protected JSONObject JSONObject(Object example) {
        return null;
    }

    @Override
    public void onRealSuccess2Transfer() {

    }

    RuleCarPlaceConfirmTimeFrag frag;

    /**
     * Places the booking fragment in location_rule with the intent that switcher builds from the
     * chosen stations; frag is kept so that submitRuleCar, back handling and results 802 and 803
     * can reach it.
     */
    public void showRuleCarFrag() {
        Intent intent = switcher.getRealTransferIntent();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        frag = new RuleCarPlaceConfirmTimeFrag();
        frag.setIntent(intent, BaiDuMapFragment.this);
        ft.replace(R.id.location_rule, frag, "rule_type_car");
        ft.commit();
    }

    /** 站点引导图 */
    public void addGuideImageDelayed(final int flag) {
        Handler h = new Handler(getActivity().getMainLooper());
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                addGuideImage(flag);
                ShareUtils.saveGuideStation(context, "newPeoper", "1");
            }
        }, 800);
    }

    /**
     * Overlays guide pages on the FrameLayout that holds baidu_content_view; nothing is added if
     * that view is missing or its parent isn't a FrameLayout. Flag 0 shows page one, whose tap
     * swaps in page two, closed by its button; flag 1 shows page three; flag 2 shows page four,
     * whose button also removes page two. Any other flag adds whatever myView last held.
     */
    public void addGuideImage(int flag) {
        View decorView = getActivity().getWindow().getDecorView();
        final View view = decorView.findViewById(R.id.baidu_content_view);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof FrameLayout) {
                final FrameLayout frameLayout = (FrameLayout) parent;
                if (flag == 0) {
                    myView = LayoutInflater.from(context).inflate(
                            R.layout.guide_image_one, null);
                    myViewtwo = LayoutInflater.from(context).inflate(
                            R.layout.guide_image_two, null);
                    button_guide = (ImageView) myViewtwo
                            .findViewById(R.id.button_guide);
                    button_guide.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            frameLayout.removeView(myViewtwo);
                        }
                    });
                    myView.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      frameLayout.removeView(myView);
                                                      frameLayout.addView(myViewtwo);
                                                  }
                                              }
                    );
                } else if (flag == 1) {
                    myView = LayoutInflater.from(context).inflate(
                            R.layout.guide_image_three, null);
                    btn_next = (ImageView) myView.findViewById(R.id.btn_next);
                    btn_next.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            frameLayout.removeView(myView);
                        }
                    });
                } else if (flag == 2) {
                    myView = LayoutInflater.from(context).inflate(
                            R.layout.guide_image_four, null);
                    btn_next2 = (ImageView) myView.findViewById(R.id.btn_next2);
                    btn_next2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            frameLayout.removeView(myView);
                            frameLayout.removeView(myViewtwo);
                        }
                    });

                }

                frameLayout.addView(myView);
            }
        }

    }

    /**
     * Back removes the booking fragment with a full order reset; the return value tells the caller
     * whether back was consumed, false when no fragment was showing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键
            return hideRuleCarPlaceTime(0);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 404) {
            if (resultCode == Activity.RESULT_OK) {
                Site site = (Site) data.getSerializableExtra("obj");

                if (mMapStatus != null) {
                    mMapStatus = new MapStatus.Builder()
                            .target(site.getLatLng())
                            .zoom(mMapStatus.zoom < 17 ? 17 : mMapStatus.zoom)
                            .build();
                    map.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(mMapStatus));
                } else {
                    centerView(site.getLatLng(), false);
                }

            }
        } else if (requestCode == 802) {
            if (frag != null) {
                if (resultCode == Activity.RESULT_OK) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }

        } else if (requestCode == 803) {
            if (frag != null) {
                if (resultCode == Activity.RESULT_OK) {
                    frag.onActivityResultTravel(requestCode, resultCode, data);
                }
            }

        }

    }

    /** 隐藏或显示定位和用车按钮 */
    public void hideFunctionButtons(boolean slideOpened) {

        if (slideOpened) {
            findViewById(R.id.location_button).setVisibility(View.GONE);
            findViewById(R.id.useCarBtn).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.location_button).setVisibility(View.VISIBLE);
            findViewById(R.id.useCarBtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while switcher reports a station missing. With a PIN set, incomplete auth info
     * runs checkMustInfo with this fragment as callback, otherwise the order goes through frag, so
     * showRuleCarFrag must have run first. Without a PIN a dialog offers the PIN setup screen.
     */
    public void submitRuleCar() {
        if (!switcher.stationsMissing()) {
            CheckAuthInfoCompletedUtil.isGoBack = false;
            boolean exit = CheckAuthInfoCompletedUtil.isDianhuoPinExit(context);
            if (exit) {
                if (!CheckAuthInfoCompletedUtil.checkComplted(context)) {
                    CheckAuthInfoCompletedUtil.getInstance(context).checkMustInfo(this);
                } else {
                    frag.submitNormalOrder();
                }
            } else {
                InfoDialog
                        .init(context)
                        .show("安全码未设置，请设置")
                        .setConfirmListener(
                                new InfoDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(context,
                                                FirstSetDianhuoPasswordAct.class);
                                        intent.putExtra("extra", "main");
                                        context.startActivity(intent);
                                    }
                                });

            }

        }

    }

    public void SearchButtonProcess() {

    }

    /**
     * The first call jumps to zoom 17 without animation; later calls animate to cenpt, keeping the
     * current zoom or, with zoomOut, adding 5 (12 becomes 17). A null cenpt is ignored only once a
     * status exists.
     */
    private void centerView(LatLng cenpt, boolean zoomOut) {
        if (mMapStatus == null) {
            mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17)
                    .build();
            map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        } else if (cenpt != null) {
            mMapStatus = new MapStatus.Builder()
                    .target(cenpt)
                    .zoom(zoomOut ? map.getMapStatus().zoom + 5
                            : map.getMapStatus().zoom)
                    .build();
            map.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(mMapStatus));
        }
    }

    /**
     * Keeps a single position marker by removing the previous one before adding the new one;
     * zIndex -1 places it beneath the other overlays. Does nothing before the first fix.
     */
    public void drawMyPosition() {
        if (mLocation != null) {
            LatLng latLng = new LatLng(mLocation.getLatitude(),
                    mLocation.getLongitude());
            OverlayOptions overlayOptions = markerOptions.position(latLng)
                    .icon(mCurrentMarker).zIndex(-1).draggable(true);
            if (mylocation != null) {
                mylocation.remove();
            }
            mylocation = (Marker) map.addOverlay(overlayOptions);
        }
    }

    private ProgressDialog getProgressDialog(String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        return dialog;
    }

    GeoCoder mSearch = null;

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        try {
            result.getAddress();
            result.getBusinessCircle();
            String cityNames = result.getAddressDetail().city;
            Log.e("cityNames----------", cityNames);
            cityName = cityNames.substring(0, cityNames.indexOf("市"));
        } catch (Exception e) {
            e.printStackTrace();
            cityName = "";
        }

    }

    /**
     * Coordinates of the first fix, 0.0 until it arrives.
     */
    private Double longitude = 0.0, latitude = 0.0;

    @Override
    public void openGps() {
        super.openGps();
    }

    /**
     * Stops location updates and releases the map view and geocoder; it dereferences map, client,
     * mapview and mSearch, which initBimaView creates.
     */
    @Override
    public void onDestroy() {
        map.setMyLocationEnabled(false);// 不显示定位图层
        client.stop();
        mapview.onDestroy();
        mSearch.destroy();
        GLog.endCollect();
        Log.e("onDestroy", "执行onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes the window, then asks for the start station's car count with the tag "100", which
     * mHandler handles by refreshing the switcher.
     */
    public void getStationNum() {
        hideInfoWindow();
        Coolie.getOneCarNumber(context, mHandler, switcher.getStartStation(),
                "100");
        JXConstants.isUpdatastation = 0;
    }

    public void showLogoutDialog() {
        AnotherPlaceLogin.logoutDialog(context,
                getString(R.string.logoutlogin), this);
    }

    /**
     * Reply code 1 sets Constant.Loginout, completes the logout through the activity and ends log
     * collection; codes 2 and 3 toast the message text.
     */
    public void logout() {
        EnterMgr.logout(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Constant.Loginout = true;
                        EnterMgr.logout(getActivity());
                        GLog.endCollect();
                        break;
                    case 2:
                        Toast.makeText(context, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(context, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
    }

    /**
     * True only when the GPS provider is enabled; network location doesn't count.
     */
    public static final boolean isGpsOpen(final Context context) {
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sends a broadcast through a PendingIntent aimed at an explicit component with the
     * ALTERNATIVE category and fixed data; a canceled intent is printed and ignored.
     */
    public static final void openGPS(Context context) {
        Intent gpsIntent = new Intent();
        gpsIntent.setClassName("com.telvelio.vellator",
                "com.telvelio.vellator.index.reside.BaiDuMapFragment");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));

        try {
            PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * When CarriUtils.resetMapIconV2 returns true for the open marker and the cluster data, the
     * switcher is reset before the tapped marker takes the given role (start, end or normal);
     * exceptions go to the crash reporter.
     */
    private void drawMarker(Marker markerinfo,
                            StationSwitcher.StationType stationType) {
        try {
            boolean isCarPlaceIconEmpty = CarriUtils.resetMapIconV2(
                    currentMarkerinfo,
                    clusterUtils.getData());
            if (isCarPlaceIconEmpty) {
                switcher.reset();
            }
            switcher.switchStationStatus(stationType, markerinfo);
        } catch (Exception e) {
            e.printStackTrace();
            PgyCrashManager.reportCaughtException(getActivity(), e);
        }
    }

    /**
     * Works with nothing open: the map window is hidden only once windowView exists, and the
     * camera recenters on the open marker if there is one. Nulling window stops a pending code-110
     * show.
     */
    private void hideInfoWindow() {
        if (windowView != null) {
            windowView.clearFocus();
            map.hideInfoWindow();
        }

        if (currentMarkerinfo != null) {

            zoomOut2StationSelected(currentMarkerinfo.getPosition(), false);
        }
        currentMarkerinfo = null;
        window = null;
    }

    /**
     * Removes the booking fragment and shows the function buttons again. isflag 0 resets the whole
     * order and hides the travel text; any other value calls reset2 and shows it. Returns false
     * without changing anything when no fragment is shown.
     */
    public boolean hideRuleCarPlaceTime(int isflag) {
        boolean hidden = false;
        if (frag != null) {
            frag.setMenuVisibility(false);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(frag);
            ft.commit();
            frag = null;
            hideFunctionButtons(false);
            if (isflag == 0) {
                switcher.orderReset();
                car_rule_travel.setVisibility(View.GONE);
            } else {
                car_rule_travel.setVisibility(View.VISIBLE);
                switcher.reset2();
            }
            hidden = true;
        }
        return hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Animates the camera to the station with a status built from the target alone; a null
     * position is ignored and exceptions go to the crash reporter.
     */
    public void zoomOut2StationSelected(final LatLng stationLatLgn,
                                        final boolean isZoomOut) {
        if (stationLatLgn != null) {
            try {
                mMapStatus = new MapStatus.Builder().target(stationLatLgn)
                        .build();
                GLog.i("zoom ;;;" + map.getMapStatus().zoom);

                map.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(mMapStatus));
            } catch (Exception e) {
                e.printStackTrace();
                PgyCrashManager.reportCaughtException(getActivity(), e);
            }
        }
    }

    @Override
    public View initUI(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_baidu_map, null);
    }

    /**
     * When GPS is off, shows the location dialog and also fires openGPS.
     */
    private void checkGpsOpen() {
        if (!isGpsOpen(context)) {
            AnotherPlaceLogin.locationDialog(context,
                    getString(R.string.location_msg));
            openGPS(context);
        }
    }

    /**
     * Order matters: initView creates the map and views, measureUI sets the icon height used for
     * the InfoWindow offset, and startLocationClient creates the dialog the handlers dismiss.
     */
    @Override
    public void initBimaView() {
        Log.e("initBimaView", "initBimaView");
        initView();
        measureUI();
        startLocationClient();
        // NoDoubleClickListener filters repeated taps on the use-car button; useRunning also
        // guards the request after that.
        findViewById(R.id.useCarBtn).setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                usingCarViewClick();
            }
        });

        // The locate button recenters on the latest fix and does nothing before the first one.
        findViewById(R.id.location_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mLocation != null) {
                    LatLng ll = new LatLng(mLocation.getLatitude(), mLocation
                            .getLongitude());
                    centerView(ll, false);
                }
            }
        });
        CheckAuthInfoCompletedUtil.getInstance(context).getData();
        CheckAuthInfoCompletedUtil.getInstance(context).checkDianhuoPinExist();
    }

    /**
     * Its goBack only writes a log line.
     */
    public class CallBackBaiduMapListener implements CheckAuthInfoCompletedUtil.BackBaiduMap {

        @Override
        public void goBack() {
            Log.e("dafda", "回去了");
        }
    }

    @Override
    public void setData() {
        CarriUtils.init(context, mHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
        JXConstants.isUpdatastation = 0;
        // 站点信息加载完毕后，再进行车辆数量的更新
        if (JXConstants.loadingStation ) {
                    Coolie.getCarNumber(context, mHandler);
        }
        JXConstants.loadingStation = true;
        client.registerLocationListener(locListener);
    }

    /**
     * Follows the side menu: opening it hides a visible window, closing it shows the kept
     * InfoWindow again; both need an open marker and the inflated view.
     */
    public void updateInfoWindow(boolean slideOpened) {
        if (currentMarkerinfo != null && windowView != null) {
            if (slideOpened) {
                if (windowView.isShown()) {
                    windowView.clearFocus();
                    map.hideInfoWindow();
                }

            } else {
                if (currentMarkerinfo != null && window != null) {
                    map.showInfoWindow(window);
                }
            }
        }
    }

}
