package com.tordaria.ingosdk.android.listener;

import android.text.Editable;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Reformats an EditText's contents as a US dollar amount on every edit, treating all typed digits
 * as cents. It strips formatting, parses the digits as a long, divides by 100 and writes the
 * formatted text back, remembering it in current so the callback triggered by its own setText is
 * ignored.
 */
public class CurrencyTextWatcher extends DefaultTextWatcher {
    
    private static final NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
    private final EditText currency;
    private String current = null;
    
    
    public CurrencyTextWatcher(EditText currency) {
        this.currency = currency;
    }
    
    
    @Override
    public void afterTextChanged(Editable s) {
        synchronized(this) {
            // An empty field with nothing formatted yet needs no work; this also ends the callback
            // fired by setText(null) after a zero amount.
            if(current == null && s.length() == 0) {
                return;
            }
            
            // Skips the re-entrant call caused by setText below, whose text equals current.
            if(s.toString().equals(current) == false) {
                // Removes $, commas and the decimal point so digits shift left as cents: "$0.015"
                // becomes "0015", parsed as 15, shown as "$0.15".
                String cleanString = s.toString().replaceAll("[$,.]", ""); //$NON-NLS-1$ //$NON-NLS-2$
                
                long parsed;
                
                if(cleanString != null && cleanString.length() > 0) {
                    parsed = Long.parseLong(cleanString);
                }
                else {
                    parsed = 0;
                }
                
                String formatted = null;
                
                // Zero, e.g. after deleting every digit, leaves formatted null so the field is
                // cleared rather than showing "$0.00".
                if(parsed != 0) {
                    formatted = formatter.format(parsed / 100.0);
                }
                
                current = formatted;
                this.currency.setText(current);
                // Moves the cursor to the end so the next digit is appended after the last cent.
                this.currency.setSelection(current != null ? current.length() : 0);
            }
        }
    }
}
