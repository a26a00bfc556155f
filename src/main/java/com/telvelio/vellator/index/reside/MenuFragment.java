/*
 * Side menu fragment. When the base fragment calls initBimaView, it wires the avatar row to open
 * the user info screen, loads the avatar, and builds one menu row per title with its click action.
 * onResume refreshes the shortened nickname and the masked phone number.
 */
package com.telvelio.vellator.index.reside;

import abe.util.ShareUtils;
import abe.vrice.DirectoryHelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseFragment;
import com.telvelio.vellator.personal.UserInfoActivity;
import com.rental.view.CircularImageView;

/**
 * 侧滑Menu
 */
public class MenuFragment extends BaseFragment {

	protected CircularImageView residemenu_user_pic;
	private LinearLayout Lin_persion_click;

	/**
	 * 获取用户头像
	 */
	private void userPicView() {
		residemenu_user_pic = (CircularImageView) findViewById(R.id.residemenu_user_pic);

		Lin_persion_click=(LinearLayout) findViewById(R.id.Lin_persion_click);
		Lin_persion_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),UserInfoActivity.class);
				getActivity().startActivity(intent);

			}
		});

		DirectoryHelp.loadBlackEarsAvartar(getActivity(), residemenu_user_pic);
	}

	public void resideMenu() {
		// titles and icon are parallel arrays of eight entries; index i picks both and is also the
		// number ResideMenuUtils switches on, so reordering them changes the action of each row.
		String titles[] = { "", "我的合约", "我的出行", "我的信用", "我的消息", "2", "关于应用", "退出登录" };
		int icon[] = { R.drawable.residemenu_green_line, R.drawable.album_b, R.drawable.album_c,
				R.drawable.album_credit, R.drawable.album_msg, R.drawable.residemenu_green_line,
				R.drawable.album_e, R.drawable.album_f };

		ViewGroup parent = (ViewGroup) findViewById(R.id.layout_left_menu);
		for (int i = 0; i < titles.length; i++) {
			reside.view.ResideMenuItem item = new reside.view.ResideMenuItem(getActivity(), icon[i], titles[i], i);
			item.setClickable(true);
			parent.addView(item);
			 
			// The host activity must be a BaiDuMapActivity, otherwise this cast throws.
			ResideMenuUtils.clickItem(item, i, (BaiDuMapActivity) getActivity());

		}

	}

	@Override
	public View initUI(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sd_layout_menu, null);
		return view;
	}

	@Override
	public void setData() {

	}

	@Override
	public void initBimaView() {
		super.initBimaView();

		userPicView();

		resideMenu();

	}

	@Override
	public void onClear() {

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		TextView user_nickname = (TextView) findViewById(R.id.user_nickname);
		TextView user_phonenumber = (TextView) findViewById(R.id.user_phonenumber);
		// Skips the refresh while either text view is not found in the layout.
		if (user_nickname != null && user_phonenumber != null) {
			String name = ShareUtils.getNikename((getActivity()));
			user_nickname.setText(getNickName(name));
			name = ShareUtils.getUserName(getActivity());
			if (name != null && !name.equals("")) {
				// Keeps the first three characters and everything from the eighth on; for
				// 13812345678 this gives 138****5678.
				String prefix = name.substring(0, 3);
				String suffix = name.substring(7, name.length());
				name = prefix + "****" + suffix;
				user_phonenumber.setText(name);
			}
		}
	}
	//获取昵称（超过5个字符时截断并加上". ."）
	private String getNickName(String name) {
		// Example: abcdefg becomes abcde. . while names of five or fewer characters are returned
		// unchanged.
		if (name.length() > 5) {
			name = name.substring(0, 5);
			name = name + ". .";
		}
		return name;
	}

}
