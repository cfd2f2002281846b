/*
 * Shows one radio button per bank card, labelled with the bank name and card number. It maps
 * between a button's ID and the card's position in its own list.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.platformsdk.pay.coder.BankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bound bank cards (bank name and last digits), one of them chosen.
 */
public class BankCardChooseLayout extends RadioGroup {

    private final List<BankCard> cards = new ArrayList<BankCard>();

    public BankCardChooseLayout(Context context) {
        super(context);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<BankCard> data) {
        // Old buttons and cards are dropped first, so each call replaces the list. A null list
        // leaves it empty.
        removeAllViews();
        cards.clear();
        if (data != null) {
            cards.addAll(data);
        }
        for (int i = 0; i < cards.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // IDs start at 1, so a button's ID minus one is its card index. Card 0 gets ID 1.
            button.setId(i + 1);
            button.setText(cards.get(i).getBankName() + " " + cards.get(i).getCardNo());
            addView(button);
        }
        // Selects the first card. With no cards, the index check skips it and nothing is checked.
        setSelectItem(0);
    }

    public void setSelectItem(int index) {
        if (index >= 0 && index < cards.size()) {
            check(index + 1);
        }
    }

    public int getSelectedIndex() {
        // With nothing checked the group returns -1, so this gives -2, which getSelected turns
        // into null.
        return getCheckedRadioButtonId() - 1;
    }

    public BankCard getSelected() {
        int index = getSelectedIndex();
        return index >= 0 && index < cards.size() ? cards.get(index) : null;
    }
}
