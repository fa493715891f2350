/*
 * Records task step names in a hash set. addStep returns false when the name is already present.
 */
package com.obsazo.live.ui.model;

import java.util.HashSet;
import java.util.Set;

public class LiveTaskStepSet {
	
	private Set<String> sSet = new HashSet<String>();

	public boolean contains(String task_step_name){
		return sSet.contains(task_step_name);
	}

	public boolean addStep (String task_step_name) {
		return sSet.add(task_step_name);
	}
}
