/*
 * Holds the figures for one refueling and computes cost per unit and consumption per 100 distance
 * units, based on the chosen algorithm.
 */
package com.obdelia.light;

import java.util.Date;

public final class Refueling {

	public enum Algorithm {
		reserve(0), // 0=full with reserve 
		full(1); // 1=full

		int value = 0;

		Algorithm(int v) {
			value = v;
		}

		public final int getValue() {
			return value;
		}

		/**
		 * Any integer other than 0 maps to full.
		 */
		public static Algorithm fromValue(int v) {
			switch (v) {
			case 0:
				return reserve;
			case 1:
				return full;
			}
			return full;
		}
		 
	};
	
	

	Algorithm algorithm;
	public Float fuelCost = 0f;
	public Float consumption = 0f;
	public Float fuelAmount = 0f;
	public Float costPerUnit = 0f;
	public Float distance = 0f;
	public Float extraFuel = 0f;
	public Float fuelRemaining = 0f;
	public Date fromDate;
	public Date toDate;
	int unitCount = 0;
	public boolean fullTank;

	Refueling(Algorithm algorithm, Float fuelCost, Float fuelAmount,
			Float distance, Float costPerUnit, Float fuelRemaining,
			Float extraFuel, int unitCount, Date fromDate, Date toDate) {

		this.algorithm = algorithm; 
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.fuelCost = fuelCost;
		this.fuelAmount = fuelAmount;
		this.distance = distance;
		this.costPerUnit = costPerUnit;
		this.fuelRemaining = fuelRemaining;
		this.extraFuel = extraFuel;
		this.unitCount = unitCount;

		// The costPerUnit passed in is a total that gets split over the units, for example 120
		// over 4 becomes 30. Zero or negative counts give 0.
		if (this.unitCount > 0) {
			this.costPerUnit = this.costPerUnit / unitCount;
		} else {
			this.costPerUnit = 0f;
		}

		// Reserve example: 40 fuel over 500 gives 8. Full example: (40 - 5 + 2) / 500 * 100 gives
		// 7.4. A distance of zero or less gives 0.
		if (distance > 0) {
			switch (this.algorithm) {
			case reserve:
				this.consumption = this.fuelAmount / this.distance * 100;
				break;
			case full:
				this.consumption = (this.fuelAmount - this.fuelRemaining + extraFuel)
						/ this.distance * 100;
				break;
			}

		} else {
			this.consumption = 0f;
		}

		// Added after the consumption is computed, so extraFuel counts only once in the
		// consumption, through the full formula.
		this.fuelAmount += this.extraFuel;

	}
}
