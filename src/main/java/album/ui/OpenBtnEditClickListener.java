/*
 * Starts BtnEditActivity with an explicit Intent, using the hosting SetActivity as the Context. No
 * extras are passed and no flags are set.
 */
package album.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenlerix.ruilishi.BtnEditActivity;
import com.fenlerix.ruilishi.SetActivity;

/** 打开 {@link BtnEditActivity} 的点击监听。 */
public final class OpenBtnEditClickListener implements View.OnClickListener {

    /** 宿主：用于 startActivity() 的上下文。 */
    public final SetActivity activity;

    public OpenBtnEditClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Context context = this.activity;
        context.startActivity(new Intent(context, BtnEditActivity.class));
    }
}
