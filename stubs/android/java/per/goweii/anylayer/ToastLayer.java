// Stand-in for AnyLayer (per.goweii.anylayer): a toast layer shown with android.widget.Toast at
// the bottom with the given margin. Toast knows only two lengths, so a duration longer than the
// short one (2 s) shows the long toast.
package per.goweii.anylayer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastLayer {
    private final Context context;
    private long duration;
    private int marginBottom;
    private int messageRes;

    ToastLayer(Context context) {
        this.context = context;
    }

    public ToastLayer duration(long millis) {
        duration = millis;
        return this;
    }

    public ToastLayer marginBottom(int px) {
        marginBottom = px;
        return this;
    }

    public ToastLayer message(int stringRes) {
        messageRes = stringRes;
        return this;
    }

    public void show() {
        if (context == null) return; // callers pass a fragment's context, which is null once detached
        Toast toast = Toast.makeText(context, messageRes, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginBottom);
        toast.show();
    }
}
