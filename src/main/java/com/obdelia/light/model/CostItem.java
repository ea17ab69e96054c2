/*
 * Holds one cost entry for the timeline. Its date text is parsed with a shared "yyyy-MM-dd
 * HH:mm:ss" pattern, and the item reports that time and the COST type so TimelineItem can order it
 * among refuelings. The item is written to and rebuilt from a Parcel, and the Parcel constructor
 * reads the fields in the same order that writeToParcel writes them.
 */
package com.obdelia.light.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CostItem extends TimelineItem implements Parcelable {

    /**
     * Static and shared by every instance. The constructor parses with it and getDateText formats
     * with it, so text read in comes back out in the same form.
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
    private int costType;
    private String title;
    private String note;
    Float amount;
    private Float rating;

    /**
     * Read order is id, date millis, title, note, costType, amount, rating, exactly as
     * writeToParcel writes them. Changing the order on one side only shifts every later field.
     */
    CostItem(Parcel in) {
        this.id = in.readLong();
        date = new Date(in.readLong());
        title = in.readString();
        note = in.readString();
        costType = in.readInt();
        amount = in.readFloat();
        rating = in.readFloat();
    }

    public CostItem(Long id, String date, int costType, float amount, String title, String note, Float rating) {
        this.id = id;
        this.costType = costType;
        this.title = title;
        this.note = note;
        this.amount = amount;
        this.rating = rating;
        // On a ParseException the date becomes epoch 0. getTimeMillis then returns 0, so
        // newest-first sorting puts the item after every dated entry.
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

    public int getCostType() {
        return costType;
    }

    public String getNote() {
        return note;
    }

    public Float getAmount() {
        return amount;
    }

    public Float getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null id is written as -1, and the field itself is also set to -1 as a side effect of
        // parcelling.
        if (id == null) {
            id = -1L;
        }
        out.writeLong(id);
        out.writeLong(date.getTime());
        out.writeString(title);
        out.writeString(note);
        out.writeInt(costType);
        // amount and rating are unboxed here, so both must be non-null when the item is parcelled.
        out.writeFloat(amount);
        out.writeFloat(rating);
    }
}
