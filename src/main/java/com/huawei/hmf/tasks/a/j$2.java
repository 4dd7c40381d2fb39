package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class j$2 implements Continuation {
	Collection N4r4Fzi;

	public final Object N4r4Fzi(Task task) throws Exception {
		// Copies the collection so later changes to the source do not alter the continuation's
		// result.
		List list = new ArrayList<Task>(N4r4Fzi.size());
		list.addAll(N4r4Fzi);
		return list;
	}
}
