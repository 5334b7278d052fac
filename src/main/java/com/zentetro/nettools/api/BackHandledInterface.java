/*
 * Lets an implementer be told which HomeFragment is currently selected.
 */
package com.zentetro.nettools.api;

import com.zentetro.nettools.ui.fragment.main.HomeFragment;

public interface BackHandledInterface{

    void setSelectedFragment(HomeFragment backHandedFragment);

}
