/*
 * Lets a button be dragged around the edit screen and, on a plain tap, offers to put it back at
 * its stored default position.
 */
package album.ui;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerix.ruilishi.BtnEditActivity;

/** 按钮拖动：监听按下/移动/抬起，拖过阈值才算拖动并调 moveButton；抬起且未拖动＝单击触发弹窗。 */
public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Raw screen coordinates are kept because the view itself moves during the drag, which would
     * shift any view-relative coordinates.
     */
    public float downRawX, downRawY;
    public int startLeft, startTop;
    public boolean dragging;
    public final BtnEditActivity activity;
    public DragTouchListener(BtnEditActivity activity, String buttonName) { this.activity = activity; }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = e.getRawX(); downRawY = e.getRawY();
                startLeft = v.getLeft(); startTop = v.getTop();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getRawX() - downRawX;
                float dy = e.getRawY() - downRawY;
                // An 8-pixel move on either axis starts the drag, and once started it continues
                // even if the finger returns near the start; e.g. start left 100 with dx 20 places
                // the button at 120.
                if (dragging || Math.abs(dx) >= 8f || Math.abs(dy) >= 8f) {
                    dragging = true;
                    BtnEditActivity.moveButton(activity, v, startLeft + dx, startTop + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {  // 无真正拖动才保留单击行为
                    // 有默认位置时询问是否恢复。
                    float[] d = activity.buttonPositions.get(v.getId());
                    if (d != null) {
                        new AlertDialog.Builder(activity)
                                .setTitle("恢复默认位置")
                                .setMessage("把该按钮放回默认位置？")
                                .setPositiveButton("恢复默认",
                                        new PlaceViewListener(activity, v, d))
                                .setNegativeButton("取消", null)
                                .show();
                    }
                }
                return true;
        }
        // Every other action, including cancel, is consumed as well.
        return true;
    }

}
