// Stand-in for AnyLayer (per.goweii.anylayer): base type of a layer and its listener interfaces.
package per.goweii.anylayer;

import android.view.View;

public abstract class Layer {
    public interface OnBackClickListener {
        void onBackClick(Layer layer);
    }

    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }
}
