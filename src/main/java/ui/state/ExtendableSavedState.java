/*
 * Saved view state that carries, beside the wrapped superstate, a map from string keys to Bundles.
 * Writing and reading must follow the same order: superstate, entry count, key array, then bundle
 * array. The Parcel constructor rebuilds the map from those arrays, while the Parcelable
 * constructor starts with an empty map to be filled before saving; CREATOR passes any supplied
 * class loader through to the superclass.
 */
package ui.state;

import androidx.customview.view.AbsSavedState;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.text.StringHelper;

import androidx.collection.SimpleArrayMap;
public class ExtendableSavedState extends AbsSavedState {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public final ExtendableSavedState[] newArray(int i) {
            return new ExtendableSavedState[i];
        }
    };
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // Keys and bundles are stored as two parallel arrays
        int count = parcel.readInt();
        String[] keys = new String[count];
        // readStringArray needs an array of the written length, which the count just read
        // supplies; keys and bundles then pair by index.
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(count);
        for (int index = 0; index < count; index++) {
            this.states.put(keys[index], bundles[index]);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.b, i);
        SimpleArrayMap<String, Bundle> map = this.states;
        int size = map.g;
        parcel.writeInt(size);
        // Entries are split into parallel arrays in map index order, so key i and bundle i stay
        // paired for the reading constructor.
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int index = 0; index < size; index++) {
            keys[index] = map.h(index);
            bundles[index] = map.k(index);
        }
        parcel.writeStringArray(keys);
        // Each Bundle is written with flag 0 and read back through Bundle.CREATOR.
        parcel.writeTypedArray(bundles, 0);
    }

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart.
        return StringHelper.newBuilder("ExtendableSavedState{").append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(this.states).append("}").toString();
    }
}
