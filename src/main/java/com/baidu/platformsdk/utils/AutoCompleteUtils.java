/*
 * Offers e-mail address suggestions in an AutoCompleteTextView by pairing the typed name with a
 * fixed list of mail domains. attachTo installs a Watcher as both text listener and view tag, and
 * seeds it from any text already present. The Watcher rebuilds the adapter when an '@' first
 * appears or the text before the '@' changes. detachFrom finds that same Watcher through the tag,
 * removes it and clears the adapter. Both calls ignore null and views that are not
 * AutoCompleteTextView.
 */
package com.baidu.platformsdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.baidu.platformsdk.resource.ResourceHelper;

public class AutoCompleteUtils {
    /**
     * The order here is the order of the drop-down rows, and the Watcher sizes its suggestion
     * array from this length.
     */
    static final String[] EMAIL_SUFFIXES = new String[] { "@qq.com", "@163.com", "@126.com", "@sina.com",
            "@sohu.com", "@gmail.com" };

    public static void attachTo(EditText editText) {
        if (editText == null) {
            return;
        }
        if (!(editText instanceof AutoCompleteTextView)) {
            return;
        }

        AutoCompleteTextView textView = (AutoCompleteTextView) editText;
        textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        Watcher watcher = new Watcher(textView);
        textView.addTextChangedListener(watcher);
        // detachFrom casts the tag back to Watcher, so the tag must not be replaced while the
        // watcher is attached.
        textView.setTag(watcher);
        watcher.contributeAdapter(textView.getText().toString());
    }

    public static void detachFrom(EditText editText) {
        if (editText == null) {
            return;
        }
        if (!(editText instanceof AutoCompleteTextView)) {
            return;
        }

        AutoCompleteTextView textView = (AutoCompleteTextView) editText;
        Watcher watcher = (Watcher) textView.getTag();
        if (watcher != null) {
            textView.removeTextChangedListener(watcher);
        }
        textView.dismissDropDown();
        textView.setAdapter(null);
        textView.dismissDropDown();
    }

    private static class Watcher implements TextWatcher {

        private AutoCompleteTextView textView;
        /**
         * One array is overwritten in place on every rebuild and handed to a fresh ArrayAdapter
         * each time.
         */
        private String[] suggestions = null;

        /**
         * Written by beforeTextChanged and read by onTextChanged to tell the moment an '@' first
         * appears apart from later edits.
         */
        boolean hadAtBefore = false;

        public Watcher(AutoCompleteTextView textView) {
            this.textView = textView;
            
            this.textView.setDropDownHeight(this.textView.getContext().getResources().getDimensionPixelSize(ResourceHelper.getDimenId(this.textView.getContext(), "bdp_account_autocomplete_drop_height")));
            
            suggestions = new String[EMAIL_SUFFIXES.length];
        }

        public void contributeAdapter(String username) {
            if (username == null || username.length() == 0) {
                return;
            }
            int pos = username.indexOf('@');
            if (pos > 0) {
                username = username.substring(0, pos);
            }
            for (int i = 0; i < suggestions.length; i++) {
                suggestions[i] = username + EMAIL_SUFFIXES[i];
            }
            this.textView.setAdapter(new ArrayAdapter<String>(this.textView.getContext(), ResourceHelper.getLayoutId(this.textView.getContext(), "bdp_adapter_account_email_item"),
                    suggestions));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean hasAt = s.toString().indexOf("@") != -1;
            // The first '@' has just been typed, so the list is rebuilt and shown, then hidden
            // again at once if the view lacks focus.
            if (!hadAtBefore && hasAt) {
                contributeAdapter(s.toString());
                this.textView.showDropDown();
                if (this.textView.isFocused()) {
                    return;
                }
                this.textView.dismissDropDown();
            } else {
                if (hasAt) {
                    String s1 = s.toString();
                    int pos = s1.indexOf('@');
                    if (s1.length() != 0) {
                        // An edit after the '@' leaves the name unchanged, so the current list
                        // stays and AutoCompleteTextView's own filtering narrows it; an edit at or
                        // before the '@' changes the name and triggers a rebuild.
                        if (start > pos) {
                            return;
                        }
                        contributeAdapter(s.toString());
                        return;
                    } else {
                        this.textView.setAdapter((ArrayAdapter<String>) null);
                        this.textView.dismissDropDown();
                        return;
                    }
                }
                // With no '@' in the text, the list is hidden but the old adapter stays in place.
                this.textView.dismissDropDown();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hadAtBefore = s.toString().indexOf("@") != -1;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
