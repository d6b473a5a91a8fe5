/*
 * Holds a code, an int array, an offset and a length as a Parcelable value. The fields are written
 * and read in the same order, so a parcel round-trip rebuilds an equal object. Equality and
 * hashing compare the array by contents.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class IntArrayParcelable implements Parcelable {
    public static final Parcelable.Creator<IntArrayParcelable> CREATOR = new Parcelable.Creator<IntArrayParcelable>() {
        @Override
        public final IntArrayParcelable createFromParcel(Parcel parcel) {
            return new IntArrayParcelable(parcel);
        }

        @Override
        public final IntArrayParcelable[] newArray(int length) {
            return new IntArrayParcelable[length];
        }
    };
    public final int code;
    /**
     * Elements of this final array can still be changed, which would change equals and hashCode
     * results.
     */
    public final int[] data;
    public final int offset;
    public final int length;

    public IntArrayParcelable(Parcel parcel) {
        this.code = parcel.readInt();
        // readIntArray fills a supplied array, so the element count written before the array is
        // read first to size it.
        this.data = new int[parcel.readInt()];
        parcel.readIntArray(this.data);
        this.offset = parcel.readInt();
        this.length = parcel.readInt();
    }

    public IntArrayParcelable() {
        throw null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.code);
        // This count must come before the array so the reading constructor can allocate it.
        parcel.writeInt(this.data.length);
        parcel.writeIntArray(this.data);
        parcel.writeInt(this.offset);
        parcel.writeInt(this.length);
    }

    @Override
    public final boolean equals(Object other) {
        boolean valueEquality = true;
        if (this == other) {
            return true;
        }
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }

        IntArrayParcelable that = (IntArrayParcelable) other;
        // Fields are checked in order, and the first mismatch decides the result; arrays match by
        // contents, not identity.
        if (this.code != that.code) {
            valueEquality = false;
        } else if (!Arrays.equals(this.data, that.data)) {
            valueEquality = false;
        } else if (this.offset != that.offset) {
            valueEquality = false;
        } else if (this.length != that.length) {
            valueEquality = false;
        }
        return valueEquality;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields with 31 in the same order equals compares them. For example, code 1,
        // empty data (Arrays.hashCode 1), offset 0 and length 0 give 1, then 32, 992 and 30752.
        int result = this.code;
        result = 31 * result + Arrays.hashCode(this.data);
        result = 31 * result + this.offset;
        return 31 * result + this.length;
    }
}
