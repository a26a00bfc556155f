// Stand-in for com.shizhefei.mvc (the MVCHelper list library), written for this project from its callers: where a list's data comes from, called off the main thread.
package com.shizhefei.mvc;

public interface IDataSource<DATA> {

	DATA refresh() throws Exception;

	DATA loadMore() throws Exception;

	boolean hasMore();
}
