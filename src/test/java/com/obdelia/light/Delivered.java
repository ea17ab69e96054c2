package com.obdelia.light;

import android.content.Intent;
import android.os.Parcel;

/** An intent as Android hands it to a started screen: a parcelled copy, not the starter's objects. */
final class Delivered {

    static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(Delivered.class.getClassLoader());
        return copy;
    }
}
