/*
 * A Parcelable value for one car, holding its id, table names, display data, refuelling algorithm,
 * mileage and tank settings. ActivityCost receives it through intent extras and instance state and
 * uses statisticsTableName to choose its table. One constructor takes every field, one builds a
 * default car from string resources, and one reads a Parcel. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so changing one of the two means changing the
 * other.
 */
package com.obdelia.light;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CarItem implements Parcelable  {

    /**
     * -1 in the default car. A Long, but writeToParcel unboxes it, and the Parcel constructor
     * always fills it.
     */
    private Long id;
    private String fuelTableName;
    private String displayName ;
    private String description;
    private Refueling.Algorithm algorithm;
    private float initialMileage;
    private float traveledDistance;
    private float tankCapacity;
    private String statisticsTableName;
    private boolean tankCapacityEnabled;
    private String chartPreferences;

    /**
     * ActivityCost takes its table name from here, both on a fresh start and after restoring
     * state.
     */
    public String getStatisticsTableName() {
        return statisticsTableName;
    }

    public void setInitialMileage(float initialMileage) {
        this.initialMileage = initialMileage;
    }

    public void setAlgorithm(Refueling.Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public void setFuelTableName(String fuelTableName) {
        this.fuelTableName = fuelTableName;
    }

    public void setTankCapacityEnabled(boolean tankCapacityEnabled) {
        this.tankCapacityEnabled = tankCapacityEnabled;
    }

    public String getChartPreferences() {
        return chartPreferences;
    }

    public void setTraveledDistance(float traveledDistance) {
        this.traveledDistance = traveledDistance;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    public void setTankCapacity(float tankCapacity) {
        this.tankCapacity = tankCapacity;
    }

    public String getFuelTableName() {
        return fuelTableName;
    }

    /**
     * Any nonzero enableTankCapacity turns the tank capacity on.
     */
    CarItem(Long id, String fuelTableName, String displayName, String description,
            Refueling.Algorithm algorithm, float initialMileage, float traveledDistance,
            float tankCapacity, int enableTankCapacity, String chartPreferences, String statisticsTableName)
    {
        this.id = id;
        this.fuelTableName = fuelTableName;
        this.displayName = displayName;
        this.description = description;
        this.algorithm = algorithm;
        this.initialMileage = initialMileage;
        this.traveledDistance = traveledDistance;
        this.tankCapacity = tankCapacity;
        this.statisticsTableName = statisticsTableName;
        this.chartPreferences = chartPreferences;
        if(enableTankCapacity == 0) this.tankCapacityEnabled = false;
        else this.tankCapacityEnabled = true;
    }

    /**
     * Default car: id -1, tank capacity 40 and off, full algorithm, and the default
     * statistics table that ActivityCost also starts with.
     */
    CarItem(Context context) {
            this.id = -1L;
            this.fuelTableName = "name";
            this.displayName = context.getString(R.string.default_car_name);
            this.description = "";
            this.algorithm = Refueling.Algorithm.full;
            this.initialMileage = 0;
            this.traveledDistance = 0;
            this.tankCapacity = 40;
            this.statisticsTableName = "statistics_table";
            this.chartPreferences = "";
            this.tankCapacityEnabled = false;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a CarItem from a Parcel.
     */
    public static final Parcelable.Creator<CarItem> CREATOR = new Parcelable.Creator() {
        public CarItem createFromParcel(Parcel in) {
            return new CarItem(in);
        }

        public CarItem[] newArray(int size) {
            return new CarItem[size];
        }
    };

    /**
     * Reads in write order: id, three strings, the algorithm as an int, three floats, the tank
     * flag, then chart preferences and the statistics table.
     */
    CarItem(Parcel in) {
        this.id = in.readLong();
        this.fuelTableName = in.readString();
        this.displayName = in.readString();
        this.description = in.readString();
        this.algorithm = Refueling.Algorithm.fromValue(in.readInt());
        this.initialMileage = in.readFloat();
        this.traveledDistance = in.readFloat();
        this.tankCapacity = in.readFloat();
        // Only exactly 1 turns the flag on. writeToParcel writes only 1 or 0, so a round trip
        // keeps it: a car built with enableTankCapacity 2 is on, is written as 1 and is read back
        // as on.
        int enable = in.readInt();
        if(enable == 1) this.tankCapacityEnabled = true;
        else this.tankCapacityEnabled =false;
        this.chartPreferences = in.readString();
        this.statisticsTableName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id and algorithm must not be null, since writeLong unboxes id and algorithm.value is read
     * directly. The algorithm travels as its int value and comes back through
     * Refueling.Algorithm.fromValue.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(fuelTableName);
        parcel.writeString(displayName);
        parcel.writeString(description);
        parcel.writeInt(algorithm.value);
        parcel.writeFloat(initialMileage);
        parcel.writeFloat(traveledDistance);
        parcel.writeFloat(tankCapacity);
        // The boolean is written as 1 or 0 to match the int the Parcel constructor reads.
        if(tankCapacityEnabled) parcel.writeInt(1);
        else parcel.writeInt(0);
        parcel.writeString(chartPreferences);
        parcel.writeString(statisticsTableName);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public float getInitialMileage() {
        return initialMileage;
    }

    public float getTraveledDistance() {
        return traveledDistance;
    }

    public Refueling.Algorithm getAlgorithm() {
        return algorithm;
    }

    public float getTankCapacity() {
        return tankCapacity;
    }

    public boolean isTankCapacityEnabled() {
        return tankCapacityEnabled;
    }
}
