package com.obdelia.light.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cost entry on the timeline. It is Parcelable so it can be passed to CostInfoDialog as an
 * argument.
 */
public class CostItem extends TimelineItem implements Parcelable {

    /**
     * One static formatter is shared by all instances. It parses and formats in the device's
     * default time zone.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final Creator<CostItem> CREATOR = new Creator() {
        public CostItem createFromParcel(Parcel in) {
            return new CostItem(in);
        }

        public CostItem[] newArray(int size) {
            return new CostItem[size];
        }
    };
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Long id = -1L;
    private Date date;
    private int odometer;
    private String place;
    private String note;
    Float amount;
    private Float rate;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both places.
     */
    CostItem(Parcel in) {
        this.id = in.readLong();
        date = new Date(in.readLong());
        place = in.readString();
        note = in.readString();
        odometer = in.readInt();
        amount = in.readFloat();
        rate = in.readFloat();
    }

    /**
     * The date must use the form "yyyy-MM-dd HH:mm:ss". Unparsable text gives epoch 0, which sorts
     * the item as the oldest on the timeline.
     */
    public CostItem(Long id, String date, int odometer, float amount, String place, String note, Float rate) {
        this.id = id;
        this.odometer = odometer;
        this.place = place;
        this.note = note;
        this.amount = amount;
        this.rate = rate;
        try {
            this.date = DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            this.date = new Date(0);
            e.printStackTrace();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateText() {
        return DATE_FORMAT.format(date);
    }

    @Override
    public int getType() {
        return ItemType.COST;
    }

    @Override
    public long getTimeMillis() {
        return date.getTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOdometer() {
        return odometer;
    }

    public String getNote() {
        return note;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getRate() {
        return rate;
    }

    public String getPlace() {
        return place;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null id is written as -1, which also changes the field itself.
        if (id == null) {
            id = -1L;
        }
        out.writeLong(id);
        out.writeLong(date.getTime());
        out.writeString(place);
        out.writeString(note);
        out.writeInt(odometer);
        // amount and rate are unboxed here, so both must be non-null when the item is parcelled.
        out.writeFloat(amount);
        out.writeFloat(rate);
    }
}
