package com.obdelia.light;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car and the name of its statistics table, passed between screens as a Parcelable.
 */
public class CarItem implements Parcelable  {

    private Long id;
    private String name;
    private String displayName ;
    private String registration;
    private Refueling.Algorithm algorithm;
    private float consumption;
    private float reserve;
    private float tankCapacity;
    private String tableName;
    private boolean reserveEnabled;
    private String notes;

    public String getTableName() {
        return tableName;
    }

    public void setConsumption(float consumption) {
        this.consumption = consumption;
    }

    public void setAlgorithm(Refueling.Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReserveEnabled(boolean reserveEnabled) {
        this.reserveEnabled = reserveEnabled;
    }

    public String getNotes() {
        return notes;
    }

    public void setReserve(float reserve) {
        this.reserve = reserve;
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

    public String getName() {
        return name;
    }

    /**
     * Any nonzero enableReserve turns the reserve on.
     */
    CarItem(Long id, String name, String displayName, String registration,
            Refueling.Algorithm algorithm, float consumption, float reserve,
            float tankCapacity, int enableReserve, String notes, String tableName)
    {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.registration = registration;
        this.algorithm = algorithm;
        this.consumption = consumption;
        this.reserve = reserve;
        this.tankCapacity = tankCapacity;
        this.tableName = tableName;
        this.notes = notes;
        if(enableReserve == 0) this.reserveEnabled = false;
        else this.reserveEnabled = true;
    }

    /**
     * Default car: id -1, tank capacity 40, full algorithm, reserve off, and the default
     * statistics table that ActivityCost also starts with.
     */
    CarItem(Context context) {
            this.id = -1L;
            this.name = "name";
            this.displayName = context.getString(R.string.default_car_name);
            this.registration = "";
            this.algorithm = Refueling.Algorithm.full;
            this.consumption = 0;
            this.reserve = 0;
            this.tankCapacity = 40;
            this.tableName = "statistics_table";
            this.notes = "";
            this.reserveEnabled = false;
    }

    public static final Parcelable.Creator<CarItem> CREATOR = new Parcelable.Creator() {
        public CarItem createFromParcel(Parcel in) {
            return new CarItem(in);
        }

        public CarItem[] newArray(int size) {
            return new CarItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
     * every later field.
     */
    CarItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.displayName = in.readString();
        this.registration = in.readString();
        this.algorithm = Refueling.Algorithm.fromValue(in.readInt());
        this.consumption = in.readFloat();
        this.reserve = in.readFloat();
        this.tankCapacity = in.readFloat();
        int enable = in.readInt();
        // writeToParcel only ever writes 1 or 0.
        if(enable == 1) this.reserveEnabled = true;
        else this.reserveEnabled =false;
        this.notes = in.readString();
        this.tableName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * id and algorithm must not be null, since writeLong unboxes id and algorithm.value is read
     * directly. The algorithm travels as its int value and comes back through FuelLevel.fromValue.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(displayName);
        parcel.writeString(registration);
        parcel.writeInt(algorithm.value);
        parcel.writeFloat(consumption);
        parcel.writeFloat(reserve);
        parcel.writeFloat(tankCapacity);
        if(reserveEnabled) parcel.writeInt(1);
        else parcel.writeInt(0);
        parcel.writeString(notes);
        parcel.writeString(tableName);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRegistration() {
        return registration;
    }

    public float getConsumption() {
        return consumption;
    }

    public float getReserve() {
        return reserve;
    }

    public Refueling.Algorithm getAlgorithm() {
        return algorithm;
    }

    public float getTankCapacity() {
        return tankCapacity;
    }

    public boolean isReserveEnabled() {
        return reserveEnabled;
    }
}
