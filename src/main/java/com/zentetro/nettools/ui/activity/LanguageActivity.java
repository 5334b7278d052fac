/*
 * Shows a list of nine language rows, ticks the one that matches the stored language type, and
 * saves a new type when the user taps a row. onCreate reads the stored type from AppConfiguration,
 * binds every row, tick and label view, and then calls itemLanguageText and initClickListener in
 * that order. Both of those methods use the bound fields, so they must run after the findViewById
 * calls. A tap on a row goes to onClick, which moves the tick, passes the matching constant to
 * ChangeLanguageHelper.changeLanguage and then calls LanguageUtils.toRestartMainActvity. The back
 * row has its own listener and only closes the screen.
 */
package com.zentetro.nettools.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentetro.nettools.R;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.ChangeLanguageHelper;
import com.zentetro.nettools.utils.LanguageUtils;

import java.util.Locale;

/**
 * Implements View.OnClickListener so that one instance can serve all nine language rows; onClick
 * tells the rows apart by view id rather than by holding a separate listener per row.
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private ConstraintLayout clLanguage;
    private ImageView ivBack;
    private LinearLayout llBack;
    private LinearLayout llLine;
    private TextView tvTitle;
    private String darkMode;
    /**
     * Read once in onCreate and used only by itemLanguageText. It is not updated after a tap,
     * because onClick sets the ticks directly and the restart that follows builds the screen anew.
     */
    private int languageType;

    /**
     * Each language has three views: a row layout that receives clicks, a done image used as the
     * tick, and a label. The code changes only the visibility of the tick images; rows and labels
     * are only bound.
     */
    private ConstraintLayout clEnglish;
    private ImageView  ivEnglishDone;
    private TextView   tvEnglish;

    private ConstraintLayout clSpanish;
    private ImageView  ivSpanishDone;
    private TextView   tvSpanish;

    private ConstraintLayout clPortuguese;
    private ImageView  ivPortugueseDone;
    private TextView   tvPortuguese;

    private ConstraintLayout clArabic;
    private ImageView  ivArabicDone;
    private TextView   tvArabic;

    private ConstraintLayout clFrench;
    private ImageView  ivFrenchDone;
    private TextView   tvFrench;

    /**
     * The TDCN trio is bound to the cl_cn_td, iv_cn_td_done and tv_cn_td ids. It is paired with
     * LANGUAGE_CHINA_F when saving and with LanguageUtils.CHINESE in the locale fallback.
     */
    private ConstraintLayout clTDCN;
    private ImageView  ivTDCNDone;
    private TextView   tvTDCN;

    private ConstraintLayout clFA;
    private ImageView  ivFADone;
    private TextView   tvFA;

    /**
     * The HI and IN trios are two separate languages with separate ids and constants. Swapping
     * their ids or constants would tick one row while saving the other.
     */
    private ConstraintLayout clHI;
    private ImageView  ivHIDone;
    private TextView   tvHI;

    private ConstraintLayout clIN;
    private ImageView  ivINDone;
    private TextView   tvIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class setup runs before the layout is inflated, so anything BaseActivity
        // prepares is already in place when the views are bound.
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below; without an inflated layout each lookup
        // returns null, and itemLanguageText would then fail on its first setVisibility.
        setContentView(R.layout.activity_language);
        // Fetched before any view work. The value only picks a switch case in itemLanguageText; it
        // is not validated here, and any value outside the nine constants falls to the
        // locale-based default branch.
        languageType = AppConfiguration.getLanguageType(this);

        // Every id looked up here must exist in activity_language. A missing tick id leaves a null
        // field, which itemLanguageText dereferences on every path, and a missing row id makes
        // initClickListener fail.
        clLanguage = findViewById(R.id.cl_language);
        ivBack = findViewById(R.id.iv_back);
        ivEnglishDone = findViewById(R.id.iv_english_done);
        ivSpanishDone = findViewById(R.id.iv_spanish_done);
        ivPortugueseDone = findViewById(R.id.iv_portuguese_done);
        ivArabicDone = findViewById(R.id.iv_arabic_done);
        ivFrenchDone = findViewById(R.id.iv_french_done);
        ivTDCNDone = findViewById(R.id.iv_cn_td_done);
        ivFADone = findViewById(R.id.iv_fa_done);
        ivHIDone = findViewById(R.id.iv_hi_done);
        ivINDone = findViewById(R.id.iv_in_done);
        clEnglish = findViewById(R.id.cl_english);
        clSpanish = findViewById(R.id.cl_spanish);
        clPortuguese = findViewById(R.id.cl_portuguese);
        clArabic = findViewById(R.id.cl_arabic);
        clFrench = findViewById(R.id.cl_french);
        clTDCN = findViewById(R.id.cl_cn_td);
        clFA = findViewById(R.id.cl_fa);
        clIN = findViewById(R.id.cl_in);
        clHI = findViewById(R.id.cl_hi);

        tvTitle = findViewById(R.id.tv_title);
        tvEnglish = findViewById(R.id.tv_english);
        tvSpanish = findViewById(R.id.tv_spanish);
        tvPortuguese = findViewById(R.id.tv_portuguese);
        tvArabic = findViewById(R.id.tv_arabic);
        tvFrench = findViewById(R.id.tv_french);
        tvTDCN = findViewById(R.id.tv_cn_td);
        tvFA = findViewById(R.id.tv_fa);
        tvHI = findViewById(R.id.tv_hi);
        tvIN = findViewById(R.id.tv_in);
        llBack = findViewById(R.id.ll_language_back);
        llLine = findViewById(R.id.ll_line);

        // Needs all nine tick fields bound, because every branch writes all of them. Click
        // listeners are attached afterwards, so a tap cannot reach onClick before the initial tick
        // is drawn.
        itemLanguageText();
        initClickListener();
    }


    /**
     * The nine rows share this activity as their listener, so adding a language means binding its
     * row here and adding a matching case in onClick; otherwise taps on the new row do nothing.
     */
    private void initClickListener() {
        clEnglish.setOnClickListener(this);
        clSpanish.setOnClickListener(this);
        clPortuguese.setOnClickListener(this);
        clArabic.setOnClickListener(this);
        clFrench.setOnClickListener(this);
        clTDCN.setOnClickListener(this);
        clFA.setOnClickListener(this);
        clIN.setOnClickListener(this);
        clHI.setOnClickListener(this);
        // The back row gets its own listener object built around this activity instead of this,
        // which is why onClick has no case for ll_language_back.
        llBack.setOnClickListener(new LanguageActivityClickListener(this));
    }


    // Marks the currently saved language; falls back to the system locale when none matches.
    private void itemLanguageText() {

        // The case values are the language types kept by AppConfiguration. They must stay equal
        // to the types passed to ChangeLanguageHelper.changeLanguage in onClick, or a saved choice
        // will not show its tick when the screen reopens.
        switch (languageType){
            case ChangeLanguageHelper.LANGUAGE_ENGLISH:
                ivEnglishDone.setVisibility(View.VISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            // The order of the case labels does not affect the result, because the switch matches
            // by value. The constants must be distinct compile-time values, or the switch will not
            // compile.
            case ChangeLanguageHelper.LANGUAGE_HI:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.VISIBLE);
                break;
            case ChangeLanguageHelper.LANGUAGE_SPANISH:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.VISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            case ChangeLanguageHelper.LANGUAGE_PT:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.VISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            // Arabic is ticked by the same rule: ivArabicDone becomes VISIBLE, and the other eight
            // are cleared so a tick left from an earlier state cannot stay on.
            case ChangeLanguageHelper.LANGUAGE_AR:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.VISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            case ChangeLanguageHelper.LANGUAGE_FRENCH:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.VISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            // LANGUAGE_CHINA_F ticks the TDCN row, the same view the cl_cn_td tap case ticks, so a
            // saved choice reappears on the row that made it.
            case ChangeLanguageHelper.LANGUAGE_CHINA_F:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.VISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            case ChangeLanguageHelper.LANGUAGE_FA:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.VISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            case ChangeLanguageHelper.LANGUAGE_IN:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.VISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                break;
            // Reached when the stored type matches none of the nine constants. The tick is then
            // derived from a Locale instead of from the stored type.
            default:
                // The result is dereferenced right away through getLanguage, so getSetLocale must
                // return a non-null Locale here.
                Locale language = LanguageUtils.getSetLocale(this);
                // Only the language part of each Locale is compared; country and variant are
                // ignored, so regional forms of one language map to the same row. The branches are
                // tried top to bottom and the first match wins.
                if(LanguageUtils.ENGLISH.getLanguage().equals(language.getLanguage())){//en
                    ivEnglishDone.setVisibility(View.VISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.SPANISH.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.VISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.PT.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.VISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.AR.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.VISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.FRANCE.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.VISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.CHINESE.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.VISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.FA.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.VISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.IN.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.VISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }else if(LanguageUtils.HI.getLanguage().equals(language.getLanguage())){
                    ivEnglishDone.setVisibility(View.INVISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.VISIBLE);
                }else{
                    ivEnglishDone.setVisibility(View.VISIBLE);
                    ivSpanishDone.setVisibility(View.INVISIBLE);
                    ivPortugueseDone.setVisibility(View.INVISIBLE);
                    ivArabicDone.setVisibility(View.INVISIBLE);
                    ivFrenchDone.setVisibility(View.INVISIBLE);
                    ivTDCNDone.setVisibility(View.INVISIBLE);
                    ivFADone.setVisibility(View.INVISIBLE);
                    ivINDone.setVisibility(View.INVISIBLE);
                    ivHIDone.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }


    /**
     * Public, and takes a View so it fits a click-listener signature; initClickListener registers
     * it through LanguageActivityClickListener.
     */
    public void onBackClick(View view) {
        // Closes only this screen. Nothing is saved, so the stored language stays whatever it was
        // when the screen opened.
        finish();
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Switching on R.id values needs them to be
        // compile-time constants in this module. An id with no case, such as one from a row bound
        // but not listed here, is ignored.
        switch (view.getId()) {
            case R.id.cl_english:
                // Each case uses the same three steps: move the tick so the choice shows at once,
                // store the new type, then call the restart. The store comes before the restart,
                // so whatever the restart builds runs after the new type is saved.
                ivEnglishDone.setVisibility(View.VISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                // The type passed here is what AppConfiguration.getLanguageType hands back to
                // itemLanguageText the next time this screen is created.
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_ENGLISH);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // Spanish pairs cl_spanish with LANGUAGE_SPANISH, the same constant itemLanguageText
            // uses to tick ivSpanishDone.
            case R.id.cl_spanish:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.VISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_SPANISH);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // Portuguese saves LANGUAGE_PT; the fallback matches it by LanguageUtils.PT, so both
            // paths tick ivPortugueseDone.
            case R.id.cl_portuguese:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.VISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_PT);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // Arabic saves LANGUAGE_AR, matched by the LANGUAGE_AR case in itemLanguageText when
            // the screen reopens.
            case R.id.cl_arabic:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.VISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_AR);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // French saves LANGUAGE_FRENCH, while the locale fallback matches it with
            // LanguageUtils.FRANCE; both paths end on ivFrenchDone.
            case R.id.cl_french:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.VISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_FRENCH);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // The cl_cn_td row saves LANGUAGE_CHINA_F, and on reopening the LANGUAGE_CHINA_F case
            // ticks ivTDCNDone, the same view set here.
            case R.id.cl_cn_td:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.VISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_CHINA_F);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // FA saves LANGUAGE_FA; the fallback matches LanguageUtils.FA, and both paths tick
            // ivFADone.
            case R.id.cl_fa:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.VISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_FA);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // The IN row saves LANGUAGE_IN and ticks ivINDone, which is kept apart from the HI row
            // handled next.
            case R.id.cl_in:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.VISIBLE);
                ivHIDone.setVisibility(View.INVISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_IN);
                LanguageUtils.toRestartMainActvity(this);
                break;
            // The HI row saves LANGUAGE_HI and ticks ivHIDone, matching the LANGUAGE_HI case in
            // itemLanguageText.
            case R.id.cl_hi:
                ivEnglishDone.setVisibility(View.INVISIBLE);
                ivSpanishDone.setVisibility(View.INVISIBLE);
                ivPortugueseDone.setVisibility(View.INVISIBLE);
                ivArabicDone.setVisibility(View.INVISIBLE);
                ivFrenchDone.setVisibility(View.INVISIBLE);
                ivTDCNDone.setVisibility(View.INVISIBLE);
                ivFADone.setVisibility(View.INVISIBLE);
                ivINDone.setVisibility(View.INVISIBLE);
                ivHIDone.setVisibility(View.VISIBLE);
                ChangeLanguageHelper.changeLanguage(this, ChangeLanguageHelper.LANGUAGE_HI);
                LanguageUtils.toRestartMainActvity(this);
                // Without this break, control would fall out of the switch anyway since this is
                // the last case. It keeps the case shape the same if another language is added
                // below.
                break;
        }
    }
}
