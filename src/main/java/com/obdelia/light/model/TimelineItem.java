/*
 * Base for timeline entries. Each subclass supplies a time in milliseconds and an ItemType code,
 * and compareTo orders items by that time.
 */
package com.obdelia.light.model;

import android.support.annotation.NonNull;

public abstract class TimelineItem implements Comparable {

    // Newer items sort first
    @Override
    public int compareTo(@NonNull Object o) {
        TimelineItem item = (TimelineItem) o;
        if (getTimeMillis() == item.getTimeMillis()) {
            return 0;
        } else {
            // Example: an item at 2000 compared with one at 1000 returns -1, so the 2000 item
            // sorts first.
            return getTimeMillis() > item.getTimeMillis() ? -1 : 1;
        }
    }

    public abstract long getTimeMillis();

    public abstract int getType();

    public static final class ItemType {

        public static final int REFUELING = 1;
        public static final int COST = 2;

        protected ItemType() {
        }

    }

}
