package com.obdelia.light;

import com.obdelia.light.model.CostItem;
import com.obdelia.light.model.RefuelingItem;

import java.util.ArrayList;

/**
 * Gives access to a car together with its refueling and cost lists, and supports refresh and
 * status checks.
 */
public interface RefuelHost {
	
	ArrayList<RefuelingItem> getRefuelings(); 
	ArrayList<CostItem> getCosts();
	boolean isEmpty();
	void refresh();
	boolean isModified();
	CarItem getCar();

}
