// Stand-in for AnyLayer (per.goweii.anylayer): factory for the dialog and toast layers.
package per.goweii.anylayer;

import android.content.Context;

public class AnyLayer {
    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }

    public static ToastLayer toast(Context context) {
        return new ToastLayer(context);
    }
}
