package base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.fenlerix.ruilishi.ChooseAlbumActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: inflates the binding, shows its root, then runs initView. Permission
 * results go to EasyPermissions, which calls the screen's PermissionCallbacks.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    public T binding;
    public BaseActivity context;

    public abstract T createBinding();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        binding = createBinding();
        setContentView(binding.getRoot());
        initView();
    }

    public void openActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    /** Opens the photo picker; its pick comes back to onActivityResult under requestCode. */
    public void openAlbumForResult(Bundle extras, int requestCode) {
        startActivityForResult(new Intent(this, ChooseAlbumActivity.class).putExtras(extras), requestCode);
    }

    /** Asks for the permissions through EasyPermissions; kind is the caller's tag for the request. */
    public void requestPermissions(int kind, String[] permissions, int requestCode) {
        EasyPermissions.requestPermissions(this, "需要以下权限才能继续使用该功能", requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
