/*
 * Runs a feedback form screen: the user picks a feedback type from a menu that toggles open and
 * shut, types an email and a message, may attach a gallery image, and submits them as one JSON
 * POST on a shared Volley queue. A TextWatcher recolors the submit button as the three fields fill
 * or empty, while onSubmitClick does the real validation. The enableSubBtn flag blocks repeat
 * submits. It is restored on each validation failure, in onFeedbackError, and in a
 * finished-listener bound to the one request in flight. A chosen image travels from getImage
 * through onActivityResult, where it is previewed and encoded to Base64 for the next submit.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zentetro.nettools.App;
import com.zentetro.nettools.R;
import com.zentetro.nettools.utils.AppAPI;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.zentetro.nettools.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Feedback Activity.
 *
 */

public class FeedBackActivity extends BaseActivity implements TextWatcher {
    /**
     * Request code passed to startActivityForResult in getImage; onActivityResult acts only on
     * results carrying it, so results for other requests leave the image state alone.
     */
    private static final int RESULT_LOAD_IMAGE = 0x101;

    private ImageView llBack;

    /**
     * Base64 of the attached image, or null when there is none; set only after decoding succeeds,
     * cleared by onImageCloseClick, and sent as imageData only when non-null.
     */
    private String bitmapBase64;

    private LinearLayout llSelect;
    private TextView menuText0;
    private TextView menuText1;
    private TextView menuText2;
    private TextView menuText3;
    private TextView menuText4;
    private TextView menuText5;

    private Button btnSubmit;

    private EditText etFeedbackType;
    private EditText etFeedbackEmail;
    private EditText etFeedbackContent;
    private ImageView imageView;
    private ImageView ivImageClose;

    private LinearLayout llSelectMenu;

    private FrameLayout flLoading;

    /**
     * Guards onSubmitClick against repeat taps; false from the moment a submit starts until
     * validation fails or the request ends.
     */
    private boolean enableSubBtn = true;

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern
                .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");

        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Must run after setContentView in onCreate, since it looks views up in the inflated layout,
     * and before initClick, which uses these fields.
     */
    private void initView() {
        llBack = findViewById(R.id.iv_back);
        btnSubmit = findViewById(R.id.iv_submit);
        flLoading = findViewById(R.id.fl_loading);

        llSelect = findViewById(R.id.ll_select);
        menuText0 = findViewById(R.id.tv0);
        menuText1 = findViewById(R.id.tv1);
        menuText2 = findViewById(R.id.tv2);
        menuText3 = findViewById(R.id.tv3);
        menuText4 = findViewById(R.id.tv4);
        menuText5 = findViewById(R.id.tv5);

        imageView = findViewById(R.id.iv_image);

        etFeedbackType = findViewById(R.id.et_feedback_type);
        etFeedbackEmail = findViewById(R.id.et_feedback_email);
        llSelectMenu = findViewById(R.id.ll_select_menu);
        etFeedbackContent = findViewById(R.id.et_feedback_content);
        ivImageClose = findViewById(R.id.iv_image_cancel);

    }

    private void initClick() {
        // One watcher serves all three fields, so an edit in any of them re-checks all of them.
        etFeedbackType.addTextChangedListener(this);
        etFeedbackEmail.addTextChangedListener(this);
        etFeedbackContent.addTextChangedListener(this);


        llBack.setOnClickListener(new BackClickListener(this));
        llSelect.setOnClickListener(new FeedBackActivitySelectClickListener(this));
        menuText0.setOnClickListener(new FeedbackType1ClickListener(this));
        menuText1.setOnClickListener(new FeedbackType2ClickListener(this));
        menuText2.setOnClickListener(new FeedbackType3ClickListener(this));
        menuText3.setOnClickListener(new FeedbackType4ClickListener(this));
        menuText4.setOnClickListener(new FeedbackType5ClickListener(this));
        menuText5.setOnClickListener(new FeedbackType6ClickListener(this));
        btnSubmit.setOnClickListener(new SubmitClickListener(this));
        imageView.setOnClickListener(new PickImageClickListener(this));
        ivImageClose.setOnClickListener(new FeedBackActivityImageCloseClickListener(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        initClick();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Ignores the editable argument and re-reads every field trimmed, so whitespace-only input
     * counts as empty. Only the background changes; the button stays clickable, and onSubmitClick
     * repeats the check.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String feedbackContent = etFeedbackContent.getText().toString().trim();
        String feedbackEmail = etFeedbackEmail.getText().toString().trim();
        String feedbackType = etFeedbackType.getText().toString().trim();

        if (TextUtils.isEmpty(feedbackContent) || TextUtils.isEmpty(feedbackEmail)
                || TextUtils.isEmpty(feedbackType)) {
            btnSubmit.setBackgroundResource(R.drawable.button_submit_gray);
            btnSubmit.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            btnSubmit.setBackgroundResource(R.drawable.button_submit_blue);
            btnSubmit.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Shows only the preview and the close icon; the Base64 data is produced afterwards in
     * onActivityResult.
     */
    private void handlePickImage(Intent data) {
        if (data == null)
            return;
        Uri selectedImage = data.getData();

        imageView.setImageURI(selectedImage);
        ivImageClose.setVisibility(View.VISIBLE);
    }


    public void getImage() {
        // To open up a gallery browser
        Log.d("Upload", "inside gallery upload");
        // Opens a picker over external image media; the result comes back in onActivityResult
        // under RESULT_LOAD_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    public void onBackClick(View view) {
        finish();
    }


    public void onSelectClick(View view) {
        // INVISIBLE is treated like GONE, so any hidden state opens the menu and a visible menu is
        // collapsed.
        if (llSelectMenu.getVisibility() == View.GONE || llSelectMenu.getVisibility() == View.INVISIBLE) {
            llSelectMenu.setVisibility(View.VISIBLE);
        } else {
            llSelectMenu.setVisibility(View.GONE);
        }
    }

    public void onImageCloseClick(View view) {
        // Clearing bitmapBase64 as well as the preview means the next submit carries no imageData.
        imageView.setImageURI(Uri.EMPTY);
        bitmapBase64 = null;
        ivImageClose.setVisibility(View.GONE);

    }

    public void onFeedbackType1Click(View view) {
        // Setting the text fires afterTextChanged, so the submit button is recolored as soon as a
        // type is chosen; the menu is then closed. The other five type handlers follow the same
        // steps with their own strings.
        etFeedbackType.setText(getString(R.string.string_feedback_type1));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onFeedbackType2Click(View view) {
        etFeedbackType.setText(getString(R.string.string_feedback_type2));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onFeedbackType3Click(View view) {
        etFeedbackType.setText(getString(R.string.string_feedback_type3));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onFeedbackType4Click(View view) {
        etFeedbackType.setText(getString(R.string.string_feedback_type4));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onFeedbackType5Click(View view) {
        etFeedbackType.setText(getString(R.string.string_feedback_type5));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onFeedbackType6Click(View view) {
        etFeedbackType.setText(getString(R.string.string_feedback_type6));
        llSelectMenu.setVisibility(View.GONE);
    }

    public void onSubmitClick(View view) {
        if (enableSubBtn) {
            // Cleared before any check so a second tap is ignored at once; each failing branch
            // sets it back, and the valid branch leaves it false for updateInfo.
            enableSubBtn = false;
            String feedbackContent = etFeedbackContent.getText().toString().trim();
            String feedbackEmail = etFeedbackEmail.getText().toString().trim();
            String feedbackType = etFeedbackType.getText().toString().trim();
            boolean isEmail = isEmail(feedbackEmail);
            // Emptiness is tested before the email format, so a blank email gets the generic
            // message. For example, type chosen, content "x", email "foo": nothing is empty,
            // isEmail returns false, and the email-specific toast is shown.
            if (TextUtils.isEmpty(feedbackContent) || TextUtils.isEmpty(feedbackEmail)
                    || TextUtils.isEmpty(feedbackType)) {
                Toast.makeText(App.applicationContext, getString(R.string.string_feedback_toast_failed),
                        Toast.LENGTH_LONG).show();
                enableSubBtn = true;
            } else if (isEmail) {
                updateInfo(feedbackType, feedbackContent, feedbackEmail);
            } else {
                Toast.makeText(App.applicationContext, getString(R.string.string_feedback_toast_failed_email),
                        Toast.LENGTH_LONG).show();
                enableSubBtn = true;
            }
        }
    }


    public void onPickImageClick(View view) {
        getImage();
    }


    public void onFeedbackError(VolleyError volleyError) {
        // Only re-enables submitting; the loading overlay is hidden by the finished-listener in
        // updateInfo.
        enableSubBtn = true;
    }

    /**
     * Shows the loading overlay, builds the JSON body, posts it, and ties a finished-listener to
     * this one request so the overlay and the flag are reset when it ends.
     */
    private void updateInfo(final String type, final String feedbackContent, final String email) {
        enableSubBtn = false;

        flLoading.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("appId", GlobalContent.APP_ID);
        params.put("email", email);
        params.put("title", type);
        params.put("content", feedbackContent);
        params.put("deviceId", GetAndroidUniqueMark.getUniqueId(this));
        // The version sent is the app-name string with a fixed "/1.2.0" suffix, not read from the
        // package.
        params.put("versionName", getString(R.string.app_name_for_data) + "/1.2.0");
        if (bitmapBase64 != null) {
            params.put("imageData", bitmapBase64);
        }

        // The body is a flat JSON object of string values, one per key placed in params above.
        JSONObject obj = new JSONObject(params);

        JsonObjectRequest jsonRequestPOST = new JsonObjectRequest(Request.Method.POST, AppAPI.API + "app/feedback/add", obj,
                FeedbackResponseListener.INSTANCE,
                new FeedbackErrorListener(this)) {
            // Overridden so every send of this request declares a JSON body and asks for a JSON
            // reply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json;charset=UTF-8");

                return params;
            }
        };

        // The request is queued before the listener is registered; the match against
        // jsonRequestPOST decides which finished request the listener acts on.
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(jsonRequestPOST);
        SingleVolleyRequestQueue.getInstance(this).getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JSONObject>() {
            @Override
            public void onRequestFinished(Request<JSONObject> request) {
                // The queue is shared, so this listener hears every request that finishes on it;
                // only the request built here matches, and the listener runs once that request
                // ends, whether it succeeded or failed. Only a delivered response closes the
                // screen; after an error it stays with its input for another try.
                if (jsonRequestPOST == request) {
                    enableSubBtn = true;
                    flLoading.setVisibility(View.GONE);
                    if (request.hasHadResponseDelivered()) {
                        Toast.makeText(App.applicationContext, getString(R.string.string_feedback_toast_success),
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                    // Removed only once its own request finishes, so the listener stays registered
                    // through other requests that finish on the queue first.
                    SingleVolleyRequestQueue.getInstance(FeedBackActivity.this).removeRequestFinishedListener(this);
                }
            }
        });
    }


    /**
     * Does nothing; the success toast and closing the screen are handled in the finished-listener
     * in updateInfo.
     */
    static void onFeedbackResponse(JSONObject response) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result other than RESULT_OK and leaves any image already
        // attached untouched.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
            if (null == data)
                return;

            // handlePickImage shows the preview before decoding, so if decoding throws, the
            // image is closed again and nothing is sent for it.
            try {
                handlePickImage(data);
                Uri uri = data.getData();
                // Decoding is done through Utils from the picked URI; any exception it throws is
                // caught below, so no image is sent for that pick.
                Bitmap bitmap = Utils.getBitmapFormUri(this, uri);
                bitmapBase64 = Utils.bitmapToBase64(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
                onImageCloseClick(imageView);
            }
        }
    }
}
