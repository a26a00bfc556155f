/*
 * Horizontal, clickable menu row inflated from residemenu_item, with an icon and a title. The
 * four-argument constructor picks a look from the title. "2" makes a 1-pixel-high green bar with
 * no text, an empty title makes a 1-pixel line showing the icon, and any other text makes a normal
 * row with a background resource and font. The style argument only changes padding: 0 and 5
 * replace the base padding from initViews, and other values keep it.
 */
package reside.view;

import abe.vrice.FontUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.cjj.Util;

public class ResideMenuItem extends LinearLayout {

    /** menu item  icon */
    private ImageView iv_icon;
    /** menu item  title */
    private TextView tv_title;

    public ResideMenuItem(Context context) {
        super(context);
        initViews(context);
    }

    public ResideMenuItem(Context context, int icon, int title) {
        super(context);
        initViews(context);
        iv_icon.setImageResource(icon);
        tv_title.setText(title);
    }
    public ResideMenuItem(Context context, int icon, String title,int style) {
        super(context);
        initViews(context);
        // Runs after initViews, so these paddings overwrite its 30/14/47/14 dp defaults.
        if(style==0){
            initViewLine(context);
        }
        if(style==5){
            initViewLines(context);
        }
        // A null title throws NullPointerException here, before the empty check below.
        if(title.equals("2")){
            ((LinearLayout)iv_icon.getParent()).setClickable(false);
            ((LinearLayout)iv_icon.getParent()).setFocusable(false);
            ((LinearLayout)iv_icon.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
            iv_icon.setLayoutParams(params);
            params.leftMargin=0;
            params.rightMargin=0;
            iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_icon.setBackgroundColor(Color.GREEN);
            tv_title.setVisibility(View.GONE);
            // With the drawable cleared, only the green background shows across the 1-pixel
            // height.
            iv_icon.setImageDrawable(null);
        }else if(title.length()==0){
            ((LinearLayout)iv_icon.getParent()).setClickable(false);
            ((LinearLayout)iv_icon.getParent()).setFocusable(false);
            ((LinearLayout)iv_icon.getParent()).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,1);
            iv_icon.setLayoutParams(params);
            iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            tv_title.setVisibility(View.GONE);
            iv_icon.setImageResource(icon);
        }else {
            // Only text rows get this background and the font; both line variants are made
            // non-clickable above.
            setBackgroundResource(R.drawable.reside_men_selector);
            tv_title.setText(title);
            FontUtils.setFont(1, tv_title);
            iv_icon.setImageResource(icon);
        }

    }

    /**
     * Style 0: no horizontal padding, 29 dp top, 14 dp bottom.
     */
    private void initViewLine(Context context){
        int paddingLeft = Util.dip2px(getContext(), 0);
        int paddingRight = Util.dip2px(getContext(), 0);
        int paddingBottom = Util.dip2px(getContext(), 14);
        int paddingTop = Util.dip2px(getContext(), 29);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    /**
     * Style 5: no horizontal padding, 15 dp top, 20 dp bottom; initViews has already set
     * horizontal orientation.
     */
    private void initViewLines(Context context){
        int paddingLeft = Util.dip2px(getContext(), 0);
        int paddingRight = Util.dip2px(getContext(), 0);
        int paddingBottom = Util.dip2px(getContext(), 20);
        int paddingTop = Util.dip2px(getContext(), 15);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        setOrientation(LinearLayout.HORIZONTAL);
    }
    /**
     * Every constructor calls this first because it assigns iv_icon and tv_title, which all other
     * methods dereference.
     */
    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item, this);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // setRight sets the title's right edge directly, and the next layout pass recomputes it.
        tv_title.setRight(Util.dip2px(getContext(), 47));
        int paddingLeft = Util.dip2px(getContext(), 30);
        int paddingRight = Util.dip2px(getContext(), 47);
        int paddingVertical = Util.dip2px(getContext(), 14);
        // Base padding: 30 dp left, 47 dp right, 14 dp top and bottom.
        setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Like the setters below, this works only after a constructor has run initViews.
     */
    public void setIcon(int icon){
        iv_icon.setImageResource(icon);
    }

    public void setTitle(int title){
        tv_title.setText(title);
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }
}
