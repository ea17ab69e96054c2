/*
 * Holds one refueling for the timeline. It keeps the values given to the constructor (volume,
 * price, trip distance, station, location, rating, refuel type) and values set afterwards
 * (consumption, average, unit cost, fuel estimate, total distance, previous item id, and the
 * partial and estimated flags). getStatusFor turns refuelType and the estimated flag into a
 * FuelStatus for a chosen algorithm. The item reports its time and the REFUELING type so
 * TimelineItem can sort it. When it goes through a Parcel, totalDistance, refuelType, partial,
 * estimated and itemBefore are not written, so a rebuilt item has their defaults.
 */
package com.obdelia.light.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelia.light.Refueling;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RefuelingItem extends TimelineItem implements Parcelable {


    private static final String TAG = "RefuelingItem";
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final Creator<RefuelingItem> CREATOR = new Creator() {
        public RefuelingItem createFromParcel(Parcel in) {
            return new RefuelingItem(in);
        }

        public RefuelingItem[] newArray(int size) {
            return new RefuelingItem[size];
        }
    };

    private Float price;
    private Float tripDistance;
    private Float odometerState = 0.0f;
    private Float consumption = 0.0f;
    private Float unitCost = 0.0f;
    private Float fuelEstimate = 0.0f;
    private Float averageConsumption = 0.0f;
    private Float rating;
    private Float volume;
    private Float totalDistance;
    private Long id = -1L;
    private boolean partial = false;
    private int refuelType = 0;
    private String station;
    private Double latitude;
    private Double longitude;
    private Date date;
    private StatusHelper helper = new StatusHelper();
    /**
     * Stays -1 until setItemBefore is called.
     */
    private Long itemBefore = -1L;
    private boolean estimated = false;

    /**
     * Leaves date null, and getTimeMillis, getDateText and writeToParcel all dereference it.
     */
    RefuelingItem() {
    }

    /**
     * Mirrors writeToParcel's order: id, odometer, volume, date millis, rating, price,
     * tripDistance, consumption, average, station, latitude, longitude, unitCost, fuelEstimate.
     * Fields outside this list keep their initializers, so refuelType comes back as 0.
     */
    RefuelingItem(Parcel in) {
        id = in.readLong();
        odometerState = in.readFloat();
        volume = in.readFloat();
        date = new Date(in.readLong());
        rating = in.readFloat();
        price = in.readFloat();
        tripDistance = in.readFloat();
        consumption = in.readFloat();
        averageConsumption = in.readFloat();
        station = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        unitCost = in.readFloat();
        fuelEstimate = in.readFloat();
    }

    /**
     * An unparsable date falls back to epoch 0. consumption, unitCost and fuelEstimate start at 0,
     * and totalDistance stays null until it is set.
     */
    public RefuelingItem(Long id, Float tripDistance, Float volume, String date, Float price,
                         Float rating, String station, Double latitude, Double longitude, int refuelType) {
        this.volume = volume;
        try {
            this.date = DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            this.date = new Date(0);
            e.printStackTrace();
        }
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.price = price;
        this.rating = rating;
        this.consumption = 0.0f;
        this.tripDistance = tripDistance;
        this.station = station;
        this.refuelType = refuelType;
        this.unitCost = 0.0f;
        this.fuelEstimate = 0.0f;
    }

    /**
     * Each mode has its own set of refuelType codes that count as that status. Outside that set,
     * the estimated flag picks the Estimated variant, and Part is returned otherwise. Any other
     * mode, null included, gives Part.
     */
    public FuelStatus getStatusFor(Refueling.Algorithm mode) {
        if (mode == Refueling.Algorithm.reserve) {
            // Example: refuelType 10 gives Reserve here and Full in full mode. Type 1 with
            // estimated set gives EstimatedReserve here and EstimatedFull in full mode.
            if (refuelType == 0 || refuelType == 10) {
                return FuelStatus.Reserve;
            } else if (estimated) {
                return FuelStatus.EstimatedReserve;
            } else {
                return FuelStatus.Part;
            }
        } else if (mode == Refueling.Algorithm.full) {
            if (refuelType == 10 || refuelType == 11) {
                return FuelStatus.Full;
            } else if (estimated) {
                return FuelStatus.EstimatedFull;
            } else {
                return FuelStatus.Part;
            }
        }
        return FuelStatus.Part;
    }

    final class StatusHelper {

    }

    /**
     * The flag can only be set to true. It turns getStatusFor's fallback from Part into an
     * Estimated status.
     */
    public void markEstimated() {
        estimated = true;
    }

    public void setLatitude(Double lat) {
        latitude = lat;
    }

    public void setLongitude(Double lon) {
        longitude = lon;
    }

    public void setConsumption(Float consumption) {
        this.consumption = consumption;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAverageConsumption(Float average) {
        averageConsumption = average;
    }

    public void setItemBefore(Long itemBefore) {
        this.itemBefore = itemBefore;
    }

    public boolean isPartial() {
        return partial;
    }

    @Override
    public int getType() {
        return ItemType.REFUELING;
    }

    public void setTotalDistance(Float distance) {
        totalDistance = distance;
    }

    @Override
    public long getTimeMillis() {
        return date.getTime();
    }

    public void setUnitCost(Float unitCost) {
        this.unitCost = unitCost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag can only be set to true, and isPartial reads it back.
     */
    public void markPartial() {
        partial = true;
    }

    public void setFuelEstimate(Float fuelEstimate) {
        this.fuelEstimate = fuelEstimate;
    }

    public Long getId() {
        return id;
    }

    public Long getItemBefore() {
        return itemBefore;
    }

    public String getStation() {
        return station;
    }

    public Float getRating() {
        return rating;
    }

    public Float getOdometerState() {
        return odometerState;
    }

    public Float getVolume() {
        return volume;
    }

    public String getDateText() {
        return DATE_FORMAT.format(date);
    }

    public Date getDate() {
        return date;
    }

    public Float getPrice() {
        return price;
    }

    /**
     * Both values are unboxed, so a null price or volume throws. For example, 40 × 1.25
     * gives 50.0.
     */
    public Float getCost() {
        return price * volume;
    }

    public Float getTripDistance() {
        return tripDistance;
    }

    public Float getConsumption() {
        return consumption;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getTotalDistance() {
        return totalDistance;
    }

    public int getRefuelType() {
        return refuelType;
    }

    public Float getUnitCost() {
        return unitCost;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (id == null) {
            id = -1L;
        }
        out.writeLong(id);
        out.writeFloat(odometerState);
        // volume, rating, price, tripDistance, latitude and longitude are unboxed. They must
        // be non-null, but the constructor stores latitude and longitude as given.
        out.writeFloat(volume);
        out.writeLong(date.getTime());
        out.writeFloat(rating);
        out.writeFloat(price);
        out.writeFloat(tripDistance);
        out.writeFloat(consumption);
        out.writeFloat(averageConsumption);
        out.writeString(station);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(unitCost);
        out.writeFloat(fuelEstimate);
    }

    /**
     * Each level equals the constant's position in this list, 0 to 4. Reordering the constants
     * would make ordinal() and getLevel() differ.
     */
    public enum FuelStatus {
        Reserve(0),
        Part(1),
        Full(2),
        EstimatedReserve(3),
        EstimatedFull(4);

        private int level;

        FuelStatus(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}
