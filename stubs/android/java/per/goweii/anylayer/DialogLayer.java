// Stand-in for AnyLayer (per.goweii.anylayer): a dialog layer built on android.app.Dialog. The
// window covers the screen with the background colour and holds the inflated layout centred.
// The back key calls the back listener and then dismisses if cancelable on back; a touch on
// the background outside the layout dismisses if cancelable on touch outside.
package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters return this so calls chain, and show() reads them when it runs. onClick keeps each
 * id beside its listener in two parallel lists, and an id not found in the layout is skipped. The
 * layout is centred only when it sets no gravity of its own. Each show() builds a new Dialog, and
 * dismiss() closes only the latest one.
 */
public class DialogLayer extends Layer {
    private final Context context;
    private int layoutRes;
    private boolean cancelableOnBack = true;
    private boolean cancelableOnTouchOutside = true;
    private int backgroundColorRes;
    private OnBackClickListener backListener;
    private final List<Integer> clickIds = new ArrayList<>();
    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private Dialog dialog;

    DialogLayer(Context context) {
        this.context = context;
    }

    public DialogLayer contentView(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnBack = cancelable;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer backgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
        return this;
    }

    public DialogLayer onBackClick(OnBackClickListener listener) {
        backListener = listener;
        return this;
    }

    public DialogLayer onClick(OnClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            clickIds.add(id);
            clickListeners.add(listener);
        }
        return this;
    }

    public void show() {
        FrameLayout root = new FrameLayout(context);
        if (backgroundColorRes != 0) root.setBackgroundColor(context.getColor(backgroundColorRes));
        root.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) dismiss();
        });
        View content = LayoutInflater.from(context).inflate(layoutRes, root, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = Gravity.CENTER;
        content.setClickable(true); // touches on the layout do not reach the background
        root.addView(content, lp);
        for (int i = 0; i < clickIds.size(); i++) {
            View v = content.findViewById(clickIds.get(i));
            OnClickListener listener = clickListeners.get(i);
            if (v != null) v.setOnClickListener(view -> listener.onClick(this, view));
        }
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (backListener != null) backListener.onBackClick(DialogLayer.this);
                if (cancelableOnBack) dismiss();
            }
        };
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
