/*
 * Hosts the "my bills" screen: a ViewPager of three `Bill_ListFragment` pages titled all, awaiting
 * payment and category, linked to a sliding tab strip. `onCreate` sets up the pager and its
 * adapter. Each `onResume` runs `init`, which creates the fragments on the first run and reloads
 * them after that. The options menu is rebuilt on each page change and is inflated only while the
 * category page is selected. Picking a menu item relabels the third tab and sets the bill type on
 * that page's fragment.
 */
package com.telvelio.vellator.home_bill;

import abe.vrice.CheckAuthInfoCompletedUtil;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.astuetz.PagerSlidingTabStrip;
import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseCompatActivity;
import com.telvelio.vellator.base.MyPageAdatper;
import com.torretro.carrental.views.OrderCategoryWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 
 * 类描述：我的账单
 */
public class MyAccountBillAct extends BaseCompatActivity {
    /**
     * Category labels. `selected` is an index into this array.
     */
    private static final String   CATEGORIES[]  = { "用车", "时长卡" };
    /**
     * Current category index. The fragments receive its value when they are created.
     */
    private Integer               selected  = 0;
    OrderCategoryWindow           categoryWindow;
    private RadioButton           categoryButton;
    private MyPageAdatper         adapter;
    private final String          titles[]  = { "全部", "等待支付", "分类" };
    private PagerSlidingTabStrip  tabs;
    private Activity              activity  = this;
    private ViewPager             myPager;
    AdapterView.OnItemClickListener itemSelected = new AdapterView.OnItemClickListener() {

                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent,
                                                                          View view, int position, long id) {
                                                      selected = position;
                                                      categoryButton.setText(CATEGORIES[selected]);
                                                      categoryWindow.dismiss();
                                                  }
                                              };
    /**
     * Starts true, so the first menu build inflates the menu before any page change has happened.
     */
    private boolean               isEnable  = true;
    /**
     * The page fragments in page order. Index 2 must hold a `Bill_ListFragment`, because
     * `onOptionsItemSelected` casts it.
     */
    private ArrayList<Fragment>   data      = new ArrayList<Fragment>();
    ViewPager.OnPageChangeListener pageChanged = new ViewPager.OnPageChangeListener() {

                                                  @Override
                                                  public void onPageSelected(int position) {
                                                      // Only page index 2, the category page, enables the
                                                      // menu. Invalidating makes the framework call
                                                      // `onCreateOptionsMenu` again.
                                                      isEnable = (position == 2);
                                                      invalidateOptionsMenu();// 更新Menu
                                                  }

                                                  @Override
                                                  public void onPageScrolled(int arg0, float arg1,
                                                                             int arg2) {
                                                  }

                                                  @Override
                                                  public void onPageScrollStateChanged(int arg0) {
                                                  }
                                              };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybills_act);
        // 检查必要信息
        CheckAuthInfoCompletedUtil.getInstance(this).checkMustInfo(activity);
        myPager = (ViewPager) findViewById(R.id.pager_mybills);
        myPager.setOnPageChangeListener(pageChanged);
        adapter = new MyPageAdatper(getSupportFragmentManager());
        myPager.setAdapter(adapter);
        // This must run before the action bar is set up so that the overflow button is used.
        getOverflowMenu();
        initSupportActionBar("我的账单");
        supportInvalidateOptionsMenu();
    }

    /**
     * Titles are set on every call. The tab strip is found and bound to the pager only once, while
     * `tabs` is still null. The adapter needs its fragments before binding, which `init` ensures
     * by calling `setData` first.
     */
    private void initTabbarAdapter(final MyPageAdatper adapter) {
        adapter.setTitle(titles);
        adapter.notifyDataSetChanged();
        if (tabs == null) {
            tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabs.setViewPager(myPager);
        }
    }

    private void initSpinner() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
            CATEGORIES);
        categoryWindow = new OrderCategoryWindow(this);
        categoryWindow.setAdapter(spinnerAdapter);
        categoryWindow.setOnItemClickListener(itemSelected);
        categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryWindow.showPopupWindow(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onClick(View v) {
        // The back link and both home ids all close the screen.
        int id = v.getId();
        if (id == R.id.linear_back_title_bar) {
            finish();
        } else if (id == R.id.homeAsUp)
        {
            finish();
        } else if (id == R.id.home) {
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the menu is disabled, this returns true without calling `super`.
        return isEnable ? super.onPrepareOptionsMenu(menu) : true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated while `isEnable` is false, so after a page change away from index 2
        // the menu is empty.
        if (isEnable) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    /**
     * Uses reflection to set the private static `sHasPermanentMenuKey` field of
     * `ViewConfiguration` to false, so the action bar shows an overflow button even on devices
     * with a hardware menu key. If the field is missing, the exception is logged and the default
     * behaviour stays.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("tag", "onclick" + item.getTitle());
        // A menu item with an empty title closes the screen; any other title is written into the
        // "分类" tab (index 2), a three-character title getting a trailing tab character, and the
        // category page shows that category's bills.
        if (item.getTitle().equals("")) {
            finish();
        } else {
            int len = item.getTitle().toString().length();
            tabs.updateTabText(2, (len == 3 ? item.getTitle().toString() + "\t" : item.getTitle()
                .toString()));
            ((Bill_ListFragment) data.get(2)).setBillType(item.getItemId() == R.id.action_category_time_card ? 4 : 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume; the three pages are made on the first run only, each fragment getting
     * the current category index, and later runs reload the pages shown (e.g. back from WeChat).
     */
    private void init() {
        // Each fragment receives its page index (0, 1, 2) and the current category index.
        if (data.isEmpty()) {
            Bill_ListFragment fragment = new Bill_ListFragment(0, selected.intValue());
            Bill_ListFragment fragment2 = new Bill_ListFragment(1, selected.intValue());
            Bill_ListFragment fragment3 = new Bill_ListFragment(2, selected.intValue());
            data.add(fragment);
            data.add(fragment2);
            data.add(fragment3);
        } else {
            for (Fragment f : data) {
                // Only fragments whose view has been created are reloaded.
                if (f.getView() != null) {
                    ((Bill_ListFragment) f).setData();
                }
            }
        }
        // The same list is handed to the adapter again on every resume.
        adapter.setData(data);
        initTabbarAdapter(adapter);
        // Either result of the check shows the pager and moves to the first page, so each resume
        // lands on the first tab.
        if (CheckAuthInfoCompletedUtil.checkComplted(this)) {
            myPager.setVisibility(View.VISIBLE);
            myPager.setCurrentItem(0, true);
        } else {
            myPager.setVisibility(View.VISIBLE);
            myPager.setCurrentItem(0, true);
        }
    }
}
