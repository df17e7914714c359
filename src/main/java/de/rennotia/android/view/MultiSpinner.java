/*
 * A Spinner that opens a multi-choice dialog instead of its drop-down list and shows the chosen
 * options as its single item. setOptions must run first. It stores the options, the default text
 * and the listener, and it clears the checked flags that the dialog and onClick then share.
 * Closing the dialog, by its OK button or by back, goes through onCancel, which rebuilds the text
 * and reports the flags.
 */
package de.rennotia.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import de.rennotia.android.R;

public class MultiSpinner extends Spinner
  implements DialogInterface.OnCancelListener,
  DialogInterface.OnMultiChoiceClickListener 
{
    private List options;
    private boolean[] selected;
    private String defaultText;
    private SelectionListener listener;


    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Keeps the flag array in step with the dialog's check boxes, indexed like options.
        if (isChecked) selected[which] = true;
        else selected[which] = false;
    }

    // Text aktualisieren, wenn der Dialog beendet wurde
    @Override
    public void onCancel(DialogInterface dialog) {
        StringBuffer spinnerBuffer = new StringBuffer();
                boolean someSelected = false;
                // Selected options are joined with "; " and the trailing separator is cut, so A
                // and C checked give "A; C". With none checked, defaultText is shown.
                for (int i = 0; i < options.size(); i++) {
                    if (selected[i] == true) {
                        spinnerBuffer.append((String) options.get(i));
                        spinnerBuffer.append("; ");
                        someSelected = true;
                    }
                }
                String spinnerText = spinnerBuffer.toString();
                if (spinnerText.length() > 2)
                    spinnerText = spinnerText.substring(0, spinnerText.length()-2);
                
                if (someSelected) {
                    setDisplayText(spinnerText);
                }
                else {
                    spinnerText = defaultText;
                    setDisplayText(spinnerText);
                }
                // The flag array itself is passed, so later checks change what the listener holds.
                listener.onSelectionChanged(selected);
    }

    // Dialog vor öffnen des Spinners definieren, setzen
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext());
        CharSequence[] optionsCharSequence =
                 (CharSequence[]) options.toArray(new CharSequence[options.size()]);
        // Passing selected sets the initial check marks, so the dialog reopens with the last
        // choices.
        builder.setMultiChoiceItems(optionsCharSequence,
                selected, this);
        builder.setPositiveButton(android.R.string.ok,
                new DialogCancelListener(this));
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    public final void setOptions(List options,
            String defaultText, SelectionListener listener) {
        this.options = options;
        this.defaultText = defaultText;
        this.listener = listener;

        // Auswahlzustand aller Elemente zurücksetzen
        selected = new boolean[this.options.size()];
        for (int i = 0; i < selected.length; i++) selected[i] = false;
        
        // Standardtext anzeigen
        setDisplayText(defaultText);
    }
    
    private void setDisplayText(String text) {
        // The spinner shows one fixed item holding the text. From Ice Cream Sandwich on, the app's
        // own spinner_item layout is used.
        ArrayAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            adapter = new ArrayAdapter(getContext(), R.layout.spinner_item, new String[]{text});
        }
        else {
            adapter =
                new ArrayAdapter(getContext(),
                        android.R.layout.simple_spinner_item,
                        new String[]{text});
        }
        setAdapter(adapter);
    }
}
