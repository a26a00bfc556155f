/*
 * Lists the stations saved in the local database and narrows them by name as the user types.
 * onCreate reads every row once into allSites and gives that list to the adapter. Each edit hands
 * a filtered list to the adapter's notifyDataSetChanged(List). A tapped row is returned under
 * "obj" with RESULT_OK, and the title-bar back button closes without a result.
 */
package com.telvelio.vellator.index;

import abe.imodel.Site;
import abe.util.DatabaseUtil;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.vellator.R;
import com.telvelio.vellator.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点搜索：按输入的名字过滤本地保存的站点，选中后带回 "obj"
 */
public class SearchStationListAct extends BaseActivity {

	/**
	 * Full unfiltered list, filled once by loadSites. For an empty query, filter returns this same
	 * instance rather than a copy.
	 */
	private List<Site> allSites = new ArrayList<Site>();
	private SearchStationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_station_list);
		// For example, CITY_NAME "Hangzhou" gives the title "Hangzhou站点搜索", while a missing or
		// empty extra gives plain "站点搜索".
		String cityName = getIntent().getStringExtra("CITY_NAME");
		((TextView) findViewById(R.id.tv_title_bar)).setText(
				cityName == null || cityName.length() == 0 ? "站点搜索" : cityName + "站点搜索");
		findViewById(R.id.linear_back_title_bar).setOnClickListener(this);

		// Sites must be loaded before the adapter is built, because the adapter receives allSites.
		loadSites();
		adapter = new SearchStationAdapter(this, allSites);
		ListView listView = (ListView) findViewById(R.id.search_station_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The Site comes from the adapter, not from allSites, so the position is matched
				// against the list the adapter was last given.
				intent.putExtra("obj", (Site) adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		EditText search = (EditText) findViewById(R.id.search_station_et);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces counts as empty and shows
				// every station again.
				adapter.notifyDataSetChanged(filter(s.toString().trim()));
			}
		});
	}

	/** 读取数据库中的站点（列顺序同 Coolie.saveStation） */
	private void loadSites() {
		DatabaseUtil util = new DatabaseUtil(this);
		util.open();
		Cursor cursor = util.fetchAllStation();
		// The cursor starts before the first row, so an empty table leaves allSites empty and the
		// loop never runs.
		while (cursor.moveToNext()) {
			Site site = new Site();
			// Column 0 is skipped. Column 1 holds the id as text and is parsed here, so a
			// non-numeric value throws NumberFormatException.
			site.setId(Integer.valueOf(cursor.getString(1)));
			site.setName(cursor.getString(2));
			site.setGps(cursor.getString(3));
			site.setDetailedAddre(cursor.getString(4));
			site.setIsPublic(cursor.getInt(5));
			site.setMarkIconUrl(cursor.getString(6));
			site.setOperationAreaGroupID(cursor.getString(7));
			site.setOperationAreaGroupName(cursor.getString(8));
			site.setUseAtp(cursor.getInt(9));
			allSites.add(site);
		}
		// The cursor is closed before the database helper that produced it.
		cursor.close();
		util.close();
	}

	/**
	 * Matches are case-sensitive substrings of the site name. For example, "东" keeps both "东门站"
	 * and "广东路站", and the order of allSites is preserved.
	 */
	private List<Site> filter(String text) {
		if (text.length() == 0) {
			return allSites;
		}
		List<Site> result = new ArrayList<Site>();
		for (Site site : allSites) {
			if (site.getName().contains(text)) {
				result.add(site);
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linear_back_title_bar) {
			finish();
		}
	}
}
