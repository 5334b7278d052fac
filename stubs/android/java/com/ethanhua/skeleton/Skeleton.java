// Stand-in for the Skeleton library (com.ethanhua.skeleton): entry point that starts a
// placeholder for one view.
package com.ethanhua.skeleton;

import android.view.View;

public class Skeleton {
    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
