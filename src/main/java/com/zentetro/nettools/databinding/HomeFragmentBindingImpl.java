/*
 * Stores the two variables and otherwise does nothing: no view is updated, and nothing is
 * observed.
 */
package com.zentetro.nettools.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentActivity;

import com.zentetro.nettools.BR;
import com.zentetro.nettools.viewmodel.HomeModel;

/**
 * HomeFragment sets up the layout's views itself, so this binding only keeps the variables.
 */
public class HomeFragmentBindingImpl extends HomeFragmentBinding {

    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Zero local fields means nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
    }

    @Override
    public void setModel(HomeModel model) {
        mModel = model;
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // A value of the wrong type throws ClassCastException, while a null passes the cast and
        // clears the field.
        if (variableId == BR.model) {
            setModel((HomeModel) value);
        } else if (variableId == BR.activity) {
            setActivity((FragmentActivity) value);
        } else {
            // Unknown variable ids are refused with false and leave both fields unchanged.
            return false;
        }
        return true;
    }

    /**
     * Empty, so setting a variable never changes a view.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
