// Stand-in for the Skeleton library (com.ethanhua.skeleton): show() puts an inflated placeholder
// layout in the bound view's place in its parent (same index and LayoutParams), hide() puts the
// original view back. The placeholder is static: no shimmer animation is drawn.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen {
    private final View view;
    private final int layoutRes;
    private View placeholder;

    private ViewSkeletonScreen(View view, int layoutRes) {
        this.view = view;
        this.layoutRes = layoutRes;
    }

    private void show() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(view);
        placeholder = LayoutInflater.from(view.getContext()).inflate(layoutRes, parent, false);
        parent.removeViewAt(index);
        parent.addView(placeholder, index, view.getLayoutParams());
    }

    public void hide() {
        if (placeholder == null) return;
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(placeholder);
            parent.removeViewAt(index);
            parent.addView(view, index, view.getLayoutParams());
        }
        placeholder = null;
    }

    public static class Builder {
        private final View view;
        private int layoutRes;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        // Animation settings; the static placeholder has no animation to tune.
        public Builder duration(int millis) {
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            return this;
        }

        public Builder angle(int angle) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(view, layoutRes);
            screen.show();
            return screen;
        }
    }
}
