package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/** Base of the album pages: the view is the root of the binding that createBinding inflates. */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public T binding;

    public abstract T createBinding();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = createBinding();
        return binding.getRoot();
    }
}
