/*
 * Checks that IntArrayParcelable survives a parcel round trip with a 200-element array. The parcel
 * is written by hand in the order CREATOR reads it, read back, written again and reread. The two
 * objects must be equal, keep 7 at index 199 and report length 199.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntArrayParcelableTest {
    @Test
    public void anArrayOf200IntsComesBackWhole() {
        int[] data = new int[200];
        data[199] = 7;
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(3);
        parcel.writeInt(data.length);
        parcel.writeIntArray(data);
        parcel.writeInt(1);
        parcel.writeInt(199);
        // Rewinds the parcel so that CREATOR starts reading at the first written int.
        parcel.setDataPosition(0);
        IntArrayParcelable read = IntArrayParcelable.CREATOR.createFromParcel(parcel);

        Parcel again = Parcel.obtain();
        read.writeToParcel(again, 0);
        again.setDataPosition(0);
        assertEquals(read, IntArrayParcelable.CREATOR.createFromParcel(again));
        assertEquals(7, read.data[199]);
        assertEquals(199, read.length);
    }
}
