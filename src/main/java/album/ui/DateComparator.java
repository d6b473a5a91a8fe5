/*
 * Orders AlbumBean objects by timestamp, newest first, for the sort in applyFilters.
 */
package album.ui;

import com.fenlerix.ruilishi.AlbumBean;

import java.util.Comparator;

/**
 * 按图片时间戳倒序（新的在前）
 */
public final class DateComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        AlbumBean bean1 = (AlbumBean) o1;
        AlbumBean bean2 = (AlbumBean) o2;
        // The arguments are swapped to get descending order. Long.compare avoids the overflow that
        // subtracting the two timestamps could cause.
        return Long.compare(bean2.getTime(), bean1.getTime());
    }
}
