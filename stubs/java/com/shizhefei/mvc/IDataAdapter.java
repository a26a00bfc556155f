// Stand-in for com.shizhefei.mvc (the MVCHelper list library), written for this project from its callers: the list adapter that MVCHelper hands loaded data to.
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {

	void notifyDataChanged(DATA data, boolean isRefresh);
}
