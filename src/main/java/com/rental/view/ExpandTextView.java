/*
 * A vertical LinearLayout that shows text clipped to a set number of lines, with an icon below it,
 * and animates between the clipped and full heights. init reads colour, size, line count, icon and
 * text from styled attributes, then calls initViewAttribute. That method rebuilds both child views
 * and, once they are laid out, either hides the icon when the text fits or ellipsizes the text. A
 * caller sets the target state with setExpandable and then runs flexibleHeight, which animates the
 * text height and rotates the icon together. isExpand is never toggled inside the class, so the
 * caller has to pair these two calls.
 */
package com.rental.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.vellator.carrental_view.R;

public class ExpandTextView extends LinearLayout {

    public static final String TAG = "ExpandTextView";

    //默认字体大小
    public static final int DEFAULT_TEXT_SIZE = 12;
    //默认字体颜色
    public static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    //默认展开的行数
    public static final int DEFAULT_LINE_NUM = 3;
    //默认的marginTop大小
    public static final int DEFAULT_MARGIN_TOP = 10;

    //字体颜色
    private int textColor;
    //字体大小
    private float textSize;
    //折叠的行数
    private int maxLine;

    //文本展开的Drawable
    private Drawable mIcon;
    //文本内容的控件
    private TextView mTextView;
    //展开按钮的控件
    private ImageView mImageView;
    //展开文本的真实行数
    private int contentLine = 0;
    // isExpand 为全部文本   否则为缩短文本
    private boolean isExpand = false;
    //文本内容
    private String text;


    public ExpandTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * defStyleRes goes only to super; init receives defStyleAttr and reads attributes with 0 as
     * the default style resource.
     */
    @TargetApi(21)
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * 初始化一些的状态
     */
    private void init(AttributeSet attrs, int defStyle) {
        //设置方向
        setOrientation(LinearLayout.VERTICAL);
        //设置居中
        setGravity(Gravity.CENTER_HORIZONTAL);
        //获取自定义属性
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandTextView, defStyle, 0);
        //获取字体颜色、大小、行数、drawable
        textColor = array.getColor(R.styleable.ExpandTextView_expandTextColor, DEFAULT_TEXT_COLOR);
        // The 12 dp default is converted to pixels, for example 24 px at density 2.0, and the
        // value is later applied with COMPLEX_UNIT_PX.
        textSize = array.getDimensionPixelOffset(R.styleable.ExpandTextView_expandTextSize, dp2px(DEFAULT_TEXT_SIZE));
        maxLine = array.getInt(R.styleable.ExpandTextView_expandMaxLine, DEFAULT_LINE_NUM);
        mIcon = array.getDrawable(R.styleable.ExpandTextView_expandIcon);
        text = array.getString(R.styleable.ExpandTextView_expandText);
        //防止未获取到drawable
        if (mIcon == null) {
            // Used when the attributes supply no icon.
            mIcon = getContext().getResources().getDrawable(R.drawable.text_expand);
        }
        //回收
        array.recycle();
        //初始化控件属性
        initViewAttribute();
    }

    /**
     * Sets the listener on both this view and the icon, and tags the icon with position so a
     * shared listener can read it back through getTag.
     */
    public void setOnClickListener(OnClickListener l, int position) {
        super.setOnClickListener(l);
        mImageView.setTag(position);
        mImageView.setOnClickListener(l);
    }

    /**
     * 初始化控件具体参数
     */
    private void initViewAttribute() {
        //清空内部控件
        removeAllViews();
        // removeAllViews runs first so that repeated calls, as from setText, replace the children
        // instead of stacking them; the text starts at a fixed height of line height times
        // maxLine.
        mTextView = new TextView(getContext());
        //设置文本内容
        mTextView.setText(text);
        //设置文本内容颜色
        mTextView.setTextColor(textColor);
        //设置文本内容大小
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        //获取默认的文本高度
        int textHeight = mTextView.getLineHeight() * maxLine;
        //设置文本内容的布局参数
        LayoutParams mParams_txt = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
        //添加内容控件
        addView(mTextView, mParams_txt);

        mImageView = new ImageView(getContext());
        mImageView.setImageDrawable(mIcon);
        LayoutParams mParams_img = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10 dp converted to pixels separates the icon from the text.
        mParams_img.topMargin = dp2px(DEFAULT_MARGIN_TOP);
        addView(mImageView, mParams_img);

        //展开按钮的状态变化
        post(new Runnable() {
            @Override
            public void run() {
                //获取文本内容的实际行数
                contentLine = mTextView.getLineCount();
                // getLineCount is only valid after layout, which is why this runs in post. With a
                // line height of 20 px and maxLine 3, the text starts at 60 px. Five lines get
                // ellipsized and the icon is shown; two lines switch to WRAP_CONTENT and the icon
                // is hidden.
                if (contentLine <= maxLine) {
                    //文本行数少于展示文本的行数  隐藏展开按钮
                    mImageView.setVisibility(GONE);
                    LayoutParams mParam = (LayoutParams) mTextView.getLayoutParams();
                    // Without WRAP_CONTENT, short text would stay padded to the full maxLine
                    // height.
                    mParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mTextView.setLayoutParams(mParam);
                } else {
                    //展示文本行数大于设置的最小行数  展示文本内容和按钮
                    mTextView.setMaxLines(maxLine);
                    mTextView.setEllipsize(TextUtils.TruncateAt.END);
                    mImageView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * dp转px
     */
    private int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at density
        // 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dp * scale + 0.5);
    }

    /**
     * 设置文本内容
     */
    public void setText(String text) {
        // Rebuilds the children and the line-count check, so any expanded height and maxLines are
        // reset before the new text is set.
        initViewAttribute();
        mTextView.setText(text);
    }

    public void setExpandable(boolean expandable) {
        // Only records the target state; nothing changes on screen until flexibleHeight runs.
        this.isExpand = expandable;
    }

    /**
     * 展开和不展开的动画
     */
    public void flexibleHeight() {
        float startDegree = 0;
        float endDegree = 180f;
        int textHeight;
        // Expanding targets contentLine times line height, for example 6 × 20 = 120 px. maxLines
        // is raised first so lines appear as the height grows. Collapsing targets maxLine lines
        // and reverses the rotation from 180 back to 0.
        if (isExpand) {
            textHeight = contentLine * mTextView.getLineHeight();
            mTextView.setMaxLines(contentLine);
        } else {
            textHeight = mTextView.getLineHeight() * maxLine;
            startDegree = 180f;
            endDegree = 0;
        }
        final LayoutParams mParam = (LayoutParams) mTextView.getLayoutParams();
        //设置文本内容改变的动画
        ValueAnimator animator_textView = ValueAnimator.ofInt(mTextView.getHeight(), textHeight);
        animator_textView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParam.height = (Integer) animation.getAnimatedValue();
                mTextView.setLayoutParams(mParam);
            }
        });
        //设置展开按钮旋转180度的动画
        ObjectAnimator animator_img = ObjectAnimator.ofFloat(mImageView, "rotation", startDegree, endDegree);
        //添加动画集
        AnimatorSet mAnimatorSets = new AnimatorSet();
        mAnimatorSets.setDuration(500);
        // The icon rotation and the height change run together over 500 ms.
        mAnimatorSets.play(animator_img).with(animator_textView);
        mAnimatorSets.start();
        mAnimatorSets.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isExpand) {
                    // maxLines is lowered only after the collapse ends, so text is not cut off
                    // before the height has shrunk.
                    mTextView.setMaxLines(maxLine);
                }
            }
        });
    }
}
