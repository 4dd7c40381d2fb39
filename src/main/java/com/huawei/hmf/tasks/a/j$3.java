package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class j$3 implements Continuation {
	Collection N4r4Fzi;

	public final Object N4r4Fzi(Task task) throws Exception {
		List list = new ArrayList<Task>();
		// Collects each task's result in iteration order; every task is expected to be finished by
		// then.
		for (Task mTask : (Collection<Task>) N4r4Fzi) {
			list.add(mTask.evLL());
		}
		return list;
	}

}
