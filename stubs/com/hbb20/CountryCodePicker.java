// Stand-in for the CountryCodePicker library (com.hbb20, not served with these members): a working
// view that shows and holds the chosen country calling code (tap to choose from a list), picks the
// country from the network / SIM country, and splits a full "+<code><number>" into the code and the
// registered number field.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends RelativeLayout {
    /** Country name, ISO code, calling code. */
    private static final String[][] COUNTRIES = {
            {"United Kingdom", "GB", "44"},
            {"Ireland", "IE", "353"},
            {"United States", "US", "1"},
            {"Canada", "CA", "1"},
            {"France", "FR", "33"},
            {"Germany", "DE", "49"},
            {"Spain", "ES", "34"},
            {"Italy", "IT", "39"},
            {"Netherlands", "NL", "31"},
            {"Poland", "PL", "48"},
            {"Portugal", "PT", "351"},
            {"India", "IN", "91"},
            {"Pakistan", "PK", "92"},
            {"Australia", "AU", "61"},
            {"United Arab Emirates", "AE", "971"},
    };

    private int selected = 0;
    private EditText carrierNumberEditText;
    private final TextView codeView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeView = new TextView(context);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        codeView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        codeView.setPadding(pad, pad, pad, pad);
        addView(codeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> showChooser());
        codeView.setOnClickListener(v -> showChooser());
        showSelection();
    }

    private void showSelection() {
        codeView.setText(COUNTRIES[selected][1] + " +" + COUNTRIES[selected][2]);
    }

    private void showChooser() {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = COUNTRIES[i][0] + " (+" + COUNTRIES[i][2] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> {
                    selected = which;
                    showSelection();
                })
                .show();
    }

    public void setCountryForPhoneCode(int phoneCode) {
        String code = String.valueOf(phoneCode);
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][2].equals(code)) {
                selected = i;
                showSelection();
                return;
            }
        }
    }

    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[selected][2];
    }

    /** Picks the country of the mobile network, else of the SIM; keeps the current one if neither is known. */
    public void selectCountryFromNetworkAndSimInfo() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return;
        if (!selectIso(tm.getNetworkCountryIso())) selectIso(tm.getSimCountryIso());
    }

    private boolean selectIso(String iso) {
        if (iso == null || iso.isEmpty()) return false;
        String upper = iso.toUpperCase(Locale.ROOT);
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][1].equals(upper)) {
                selected = i;
                showSelection();
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a full number: with a leading "+" the longest known calling code selects the country and
     * the rest goes into the registered number field; otherwise the whole number goes there.
     */
    public void setFullNumber(String fullNumber) {
        if (fullNumber == null) fullNumber = "";
        String number = fullNumber.replace(" ", "");
        if (number.startsWith("+")) {
            String digits = number.substring(1);
            int best = -1;
            for (int i = 0; i < COUNTRIES.length; i++) {
                String code = COUNTRIES[i][2];
                if (digits.startsWith(code) && (best < 0 || code.length() > COUNTRIES[best][2].length())) {
                    best = i;
                }
            }
            if (best >= 0) {
                // Keep the current country when it shares the code (e.g. +1 for US and Canada).
                if (!COUNTRIES[selected][2].equals(COUNTRIES[best][2])) selected = best;
                showSelection();
                number = digits.substring(COUNTRIES[best][2].length());
            }
        }
        if (carrierNumberEditText != null) carrierNumberEditText.setText(number);
    }
}
