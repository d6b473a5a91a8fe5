/*
 * Lets the user drag seven controls to new places and stores each control's centre as a fraction
 * of the root layout's width and height under the SPUtils keys "btn_cx_<name>" and
 * "btn_cy_<name>". Once the root is laid out, onCreate computes each default centre with
 * computeButtonPosition, keeps it in buttonPositions by view id, and places the control through
 * moveButton at its saved centre, or at that default if none is saved. Reset forces "rotate_pos"
 * to "rb" and moves every control back to the recomputed defaults. Save keeps only centres that
 * moved away from their default and removes the rest.
 */
package com.fenlerix.ruilishi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv2.R;

import databinding.ActivityBtnEditBinding;
import album.ui.DragTouchListener;
import util.ViewUtils;

/**
 * 按钮位置编辑页面 —— 可拖动调整按钮位置
 * 通过 SPUtils 持久化保存（0~1 相对中心坐标）
 */
public class BtnEditActivity extends Activity {

    /**
     * These are the SPUtils key suffixes and the names passed to computeButtonPosition and
     * DragTouchListener. Entry i must match buttonViews[i] in onCreate (capture pairs with the
     * shutter view), because both arrays are walked with the same index.
     */
    public static final String[] buttonNames = {
        "adjust", "res", "set", "mode", "capture", "album", "rotate"
    };

    /**
     * Set in onCreate. moveButton reads the root size through it, so moveButton must not be called
     * before the binding exists.
     */
    public ActivityBtnEditBinding binding;
    // buttonId → defaultRelPos [0]=xRel [1]=yRel(0~1)
    public final SparseArray<float[]> buttonPositions = new SparseArray<>();

    /**
     * Builds the binding by hand from eleven looked-up views, then defers all position work until
     * the root has a size. The lint suppression covers the drag listeners installed with
     * setOnTouchListener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 沉浸式 + 透明状态栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // With LAYOUT_FULLSCREEN the content draws under a transparent status bar, which is why
        // the top bar gets a status-bar-height top margin below.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);

        View root = getLayoutInflater().inflate(R.layout.activity_btn_edit, null, false);
        ImageButton rAdjust = (ImageButton) requireView(root, R.id.r_adjust);
        FrameLayout rAlbum = (FrameLayout) requireView(root, R.id.r_album);
        LinearLayout rMode = (LinearLayout) requireView(root, R.id.r_mode);
        ImageButton rRes = (ImageButton) requireView(root, R.id.r_res);
        ImageButton rRotate = (ImageButton) requireView(root, R.id.r_rotate);
        ImageButton rSet = (ImageButton) requireView(root, R.id.r_set);
        ImageButton rShutter = (ImageButton) requireView(root, R.id.r_shutter);
        LinearLayout topBar = (LinearLayout) requireView(root, R.id.top_bar);
        TextView tvBtnBack = (TextView) requireView(root, R.id.tv_btn_back);
        TextView tvBtnResetAll = (TextView) requireView(root, R.id.tv_btn_reset_all);
        TextView tvBtnSave = (TextView) requireView(root, R.id.tv_btn_save);
        // moveButton casts each button's layout params to FrameLayout.LayoutParams, so the buttons
        // must be direct children of a FrameLayout.
        binding = new ActivityBtnEditBinding((FrameLayout) root, rAdjust, rAlbum, rMode, rRes,
                rRotate, rSet, rShutter, topBar, tvBtnBack, tvBtnResetAll, tvBtnSave);
        setContentView(root);

        // 适配状态栏高度
        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) binding.topBar.getLayoutParams();
        // The params are changed in place before the first layout pass, so no setLayoutParams call
        // is needed. topBar.getBottom(), read in the posted block, already includes this margin.
        lp.topMargin = BarUtils.getStatusBarHeight();

        // One dp rounded to whole pixels: density 2.75 gives (int) 3.25 = 3, and density 1.5 gives
        // 2. It is the step for every default offset and sets Save's 2dp threshold.
        int marginStep = (int) (getResources().getDisplayMetrics().density + 0.5f);

        // 各按钮默认位置存入 buttonPositions
        final View[] buttonViews = {
            binding.rAdjust, binding.rRes, binding.rSet, binding.rMode,
            binding.rShutter, binding.rAlbum, binding.rRotate
        };

        // post defers this block until the root is attached and laid out, so getWidth, getHeight
        // and topBar.getBottom() are no longer 0.
        binding.rootLayout.post(() -> {
            int rootW = binding.rootLayout.getWidth();
            int rootH = binding.rootLayout.getHeight();
            int topBarBot = binding.topBar.getBottom();

            for (int i = 0; i < buttonViews.length; i++) {
                View v = buttonViews[i];
                // 显式 measure 以获取尺寸
                v.measure(0, 0);
                // Measuring against the root size fills getMeasuredWidth/Height, which the
                // centring below and moveButton's fixed width and height both use.
                v.measure(
                    View.MeasureSpec.makeMeasureSpec(rootW, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(rootH, View.MeasureSpec.AT_MOST)
                );
                // Only the mode formula uses the height passed here.
                float[] pos = computeButtonPosition(this,
                        buttonNames[i], rootW, rootH, topBarBot, marginStep, v.getMeasuredHeight());
                // Reset and Save look up defaults by view id, so Save relies on this posted block
                // having already run.
                buttonPositions.put(v.getId(), pos);

                // 读取已保存的相对位置，-1 表示未设置
                String cxKey = "btn_cx_" + buttonNames[i];
                String cyKey = "btn_cy_" + buttonNames[i];
                float savedCx = SPUtils.getInstance().getFloat(cxKey, -1f);
                float savedCy = SPUtils.getInstance().getFloat(cyKey, -1f);
                float xPx, yPx0;
                // -1 marks a missing key. Only cx is tested because Save always writes or removes
                // cx and cy together.
                if (savedCx >= 0f) {
                    // 已保存相对中心坐标：xPx = cx*W - btnW/2, yPx = cy*H - btnH/2
                    xPx = savedCx * rootW - v.getMeasuredWidth() / 2f;
                    yPx0 = savedCy * rootH - v.getMeasuredHeight() / 2f;
                } else {
                    // 无保存值：用默认中心位置
                    xPx = pos[0] * rootW - v.getMeasuredWidth() / 2f;
                    yPx0 = pos[1] * rootH - v.getMeasuredHeight() / 2f;
                }
                // moveButton clamps the corner so the whole button stays inside the root.
                moveButton(this, v, xPx, yPx0);

                // 拖动监听
                final String name = buttonNames[i];
                v.setOnTouchListener(new DragTouchListener(this, name));
            }
        });

        // ── 恢复默认位置（恢复全部默认，旋转=右下）────────────────────────
        binding.btnReset.setOnClickListener(v -> {
            int rw = binding.rootLayout.getWidth();
            int rh = binding.rootLayout.getHeight();
            // Written first because computeButtonPosition reads rotate_pos for both album and
            // rotate. SPUtils stores it at once, so it stays even if the user then leaves with
            // Back. Saved btn_cx_/btn_cy_ entries are not touched here; Save removes them if the
            // buttons are still near their defaults.
            SPUtils.getInstance().put("rotate_pos", "rb");   // 重置 = 右下默认
            // The album's default side follows "rotate_pos", so it is recomputed for "rb".
            buttonPositions.put(binding.rAlbum.getId(), computeButtonPosition(this, "album", rw, rh, 0,
                    (int) (getResources().getDisplayMetrics().density + 0.5f), 0));
            // 先恢复其他按钮默认位置
            View[] resetViews = {
                binding.rAdjust, binding.rRes, binding.rSet,
                binding.rMode, binding.rShutter, binding.rAlbum
            };
            // Each default centre becomes a corner using the laid-out getWidth/getHeight, not the
            // measured sizes. A view with no stored default is skipped, as when Reset is tapped
            // before the posted block has run. The zero topH and btnH in the album call above do
            // not matter, because the album formula uses neither.
            for (View rv : resetViews) {
                float[] pos = buttonPositions.get(rv.getId());
                if (pos != null) {
                    float xPx = pos[0] * rw - rv.getWidth() / 2f;
                    float yPx = pos[1] * rh - rv.getHeight() / 2f;
                    moveButton(this, rv, xPx, yPx);
                }
            }
            // 旋转按钮：重置为默认右下（通过 rotate_pos="rb"）
            int topBarBot2 = binding.topBar.getBottom();
            int step2 = (int) (getResources().getDisplayMetrics().density + 0.5f);
            // Rotate is recomputed rather than read from buttonPositions because its default
            // depends on the stored "rotate_pos", which has just been reset.
            float[] rPos = computeButtonPosition(this, "rotate", rw, rh, topBarBot2, step2, binding.rRotate.getHeight());
            // Stored so that Save compares the rotate button with this new default.
            buttonPositions.put(binding.rRotate.getId(), rPos);
            moveButton(this, binding.rRotate,
                    rPos[0] * rw - binding.rRotate.getWidth() / 2f,
                    rPos[1] * rh - binding.rRotate.getHeight() / 2f);

            Toast.makeText(this, "\u5df2\u6062\u590d\u9ed8\u8ba4\u4f4d\u7f6e\uff08\u65cb\u8f6c=\u53f3\u4e0b\uff09", Toast.LENGTH_SHORT).show();
        });

        // ── 返回（不保存）─────────────────────────────────────────────
        binding.tvBack.setOnClickListener(v -> finish());

        // ── 保存 ──────────────────────────────────────────────────────
        binding.tvSave.setOnClickListener(v -> {
            int rw = binding.rootLayout.getWidth();
            int rh = binding.rootLayout.getHeight();
            for (int i = 0; i < buttonNames.length; i++) {
                // 存中心点相对坐标
                View b = buttonViews[i];
                // Centre as a fraction of the root: left 480, width 120 and root width 1080 give
                // 540 / 1080 = 0.5.
                float cx = (b.getLeft() + b.getWidth()  / 2f) / rw;
                float cy = (b.getTop() + b.getHeight() / 2f) / rh;
                
                // 比较原默认位置，如果偏差在 2dp 以内认为没拖动，清除该自定义项采用原系统默认
                float[] dPos = buttonPositions.get(b.getId());
                // The threshold is 2 * marginStep pixels on each axis. With marginStep 3, a centre
                // less than 6 px from its default on both axes counts as not moved.
                boolean onDefault = Math.abs(cx - dPos[0]) * rw < 2 * marginStep
                                 && Math.abs(cy - dPos[1]) * rh < 2 * marginStep;
                if (onDefault) {
                    // Removing both keys makes the next load fall back to the computed default,
                    // which for album and rotate follows rotate_pos.
                    SPUtils.getInstance().remove("btn_cx_" + buttonNames[i]);
                    SPUtils.getInstance().remove("btn_cy_" + buttonNames[i]);
                } else {
                    SPUtils.getInstance().put("btn_cx_" + buttonNames[i], cx);
                    SPUtils.getInstance().put("btn_cy_" + buttonNames[i], cy);
                }
            }
            // 旋转按钮：用独立标记
            float rcx = SPUtils.getInstance().getFloat("btn_cx_rotate", -1f);
            // Runs after the loop, so it sees whether rotate's centre was just saved or removed.
            if (rcx >= 0f) {
                String curPos = SPUtils.getInstance().getString("rotate_pos", "rb");
                // "custom" matches no named case in computeButtonPosition, so later rotate
                // defaults take the bottom-right branch and album takes the left side.
                if (!"rb".equals(curPos)) SPUtils.getInstance().put("rotate_pos", "custom");
            }
            Toast.makeText(this, "\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    /** 查找必需的子 View，缺失时抛出异常 */
    private static View requireView(View root, int id) {
        View view = ViewUtils.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }

    // ── 默认位置计算逻辑（返回按钮中心的相对坐标）─────────────────────────
    public static float[] computeButtonPosition(BtnEditActivity activity, String name,
            int rootW, int rootH, int topH, int step, int btnH) {
        // step = 1dp in px, btnH = actual button height after measure
        String rotatePos = SPUtils.getInstance().getString("rotate_pos", "rb");
        // Each branch returns the centre as {x, y} fractions of the root, with every offset a dp
        // count times step. Example for adjust with a 1080 x 2340 root, step 3 and topH 100: x =
        // (1080 - 114) / 1080 ≈ 0.894, and y = (100 + 96) / 2340 ≈ 0.084. Any name that matches
        // none of the first six tests, rotate included, takes the last branch.
        if ("adjust".equals(name)) {
            float xP = (rootW - (10 + 28) * step) / (float) rootW;
            float yP = (topH + 10 * step + 22 * step) / (float) rootH;
            return new float[]{xP, yP};
        } else if ("res".equals(name)) {
            // Same row as adjust, 54dp further left; set sits another 54dp to the left.
            float xP = (rootW - (10 + 82) * step) / (float) rootW;
            float yP = (topH + 10 * step + 22 * step) / (float) rootH;
            return new float[]{xP, yP};
        } else if ("set".equals(name)) {
            float xP = (rootW - (10 + 136) * step) / (float) rootW;
            float yP = (topH + 10 * step + 22 * step) / (float) rootH;
            return new float[]{xP, yP};
        } else if ("mode".equals(name)) {
            // btnH 为该按钮自身的测量高度
            float xP = 0.5f;
            // Puts the button's bottom edge 104dp above the root's bottom. With rootH 2340, step 3
            // and btnH 150: (2340 - 72 - 240 - 75) / 2340 ≈ 0.835.
            float yP = (rootH - 24 * step - 80 * step - btnH / 2f) / (float) rootH;
            return new float[]{xP, yP};
        } else if ("capture".equals(name)) {
            float xP = 0.5f;
            float yP = (rootH - 24 * step - 32 * step) / (float) rootH;
            return new float[]{xP, yP};
        } else if ("album".equals(name)) {
            // Album takes the bottom corner opposite rotate, on the same row as capture: right
            // when rotate_pos is "lb", left for every other value.
            float xP = ("lb".equals(rotatePos))
                    ? (rootW - 24 * step - 26 * step) / (float) rootW
                    : (24 + 26) * step / (float) rootW;
            float yP = (rootH - 24 * step - 32 * step) / (float) rootH;
            return new float[]{xP, yP};
        } else {
            // 其余按钮（旋转）按 rotate_pos 决定位置
            if ("lb".equals(rotatePos)) {
                // 左下
                float xP = (24 + 26) * step / (float) rootW;
                float yP = (rootH - 24 * step - 32 * step) / (float) rootH;
                return new float[]{xP, yP};
            } else if ("rm".equals(rotatePos)) {
                // 右中
                float xP = (rootW - 24 * step - 26 * step) / (float) rootW;
                // Midway between topH + 8dp and rootH - 20dp. With topH 100, step 3 and rootH
                // 2340: (124 + 2280) / 2 / 2340 ≈ 0.514.
                float yP = (topH + 8 * step + rootH - 20 * step) / 2f / (float) rootH;
                return new float[]{xP, yP};
            } else if ("lm".equals(rotatePos)) {
                // 左中
                float xP = (24 + 26) * step / (float) rootW;
                float yP = (topH + 8 * step + rootH - 20 * step) / 2f / (float) rootH;
                return new float[]{xP, yP};
            } else if ("rt".equals(rotatePos)) {
                // 右上
                float xP = (rootW - (10 + 28) * step) / (float) rootW;
                // One row below the top row: the top-row centre (32dp) plus its 22dp lower half, a
                // 10dp gap and 26dp half height.
                float yP = (topH + 10 * step + 22 * step + 22 * step + 10 * step + 26 * step) / (float) rootH;
                return new float[]{xP, yP};
            } else if ("lt".equals(rotatePos)) {
                // 左上
                float xP = (16 + 26) * step / (float) rootW;
                float yP = (topH + 10 * step + 22 * step + 22 * step + 10 * step + 26 * step) / (float) rootH;
                return new float[]{xP, yP};
            } else {
                // "rb" 或未设置：右下作为默认（旋转按钮默认位置）
                float xP = (rootW - 24 * step - 26 * step) / (float) rootW;
                float yP = (rootH - 24 * step - 32 * step) / (float) rootH;
                return new float[]{xP, yP};
            }
        }
    }

    /** 移动 View 到指定像素位置（限制在根布局范围内） */
    public static void moveButton(BtnEditActivity activity, View v, float xPx, float yPx) {
        // Needs the binding from onCreate for the root size. The corner is clamped to [0, root
        // size - view size], and a view larger than the root is pinned at 0.
        int w = activity.binding.rootLayout.getWidth();
        int h = activity.binding.rootLayout.getHeight();
        // Example: with root width 1080 and view width 120, xPx 1000 rounds to 1000 and is clamped
        // to 1080 - 120 = 960. Before the view's first layout getWidth() is 0, so the limit is the
        // full root width.
        int nx = Math.min(Math.max(Math.round(xPx), 0), Math.max(0, w - v.getWidth()));
        int ny = Math.min(Math.max(Math.round(yPx), 0), Math.max(0, h - v.getHeight()));
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Fixes the view at its measured size, so it keeps the size measured in onCreate while the
        // margins carry the position.
        flp.width = v.getMeasuredWidth();
        flp.height = v.getMeasuredHeight();
        flp.leftMargin = nx;
        flp.topMargin  = ny;
        v.setLayoutParams(flp);
    }
}
