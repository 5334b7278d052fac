/*
 * Declares the two binding variables and their getters, while subclasses decide what their setters
 * do.
 */
package com.zentetro.nettools.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.zentetro.nettools.viewmodel.HomeModel;

/**
 * Binding of home_fragment.xml, with its two variables: model and activity.
 */
public abstract class HomeFragmentBinding extends ViewDataBinding {
    /**
     * Protected so the subclass's setters can write these fields, and the getters read them back.
     */
    protected HomeModel mModel;
    protected FragmentActivity mActivity;

    protected HomeFragmentBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setModel(HomeModel model);

    public HomeModel getModel() {
        return mModel;
    }

    public abstract void setActivity(FragmentActivity activity);

    public FragmentActivity getActivity() {
        return mActivity;
    }
}
