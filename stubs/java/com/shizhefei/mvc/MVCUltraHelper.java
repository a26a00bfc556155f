// Stand-in for com.shizhefei.mvc (the MVCHelper list library), written for this project from its callers: MVCHelper driven by an ultra-ptr pull-to-refresh layout.
package com.shizhefei.mvc;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pulling the layout down calls refresh(); the layout's refreshing state ends with the load.
 */
public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {

	private final PtrClassicFrameLayout ptrLayout;

	public MVCUltraHelper(PtrClassicFrameLayout ptrLayout) {
		super(ptrLayout.getContext(), ptrLayout.getContentView());
		this.ptrLayout = ptrLayout;
		ptrLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}
		});
	}

	@Override
	protected void onLoadFinished(boolean isRefresh) {
		if (ptrLayout.isRefreshing()) {
			ptrLayout.refreshComplete();
		}
	}
}
