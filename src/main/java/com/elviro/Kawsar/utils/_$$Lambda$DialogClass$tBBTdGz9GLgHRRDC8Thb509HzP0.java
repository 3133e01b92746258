/*
 * androidx lifecycle Observer that holds two TextViewEx views, a ParentActivity, two RecyclerViews
 * and a LinearLayoutManager from construction. Each onChanged casts the emitted value to List and
 * forwards it, after the six held values, to DialogClass._lambda$showShelvesSettingDialog$17; a
 * non-null value that is not a List would throw ClassCastException at the cast.
 */
package com.elviro.Kawsar.utils;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;

import java.util.List;

public final class _$$Lambda$DialogClass$tBBTdGz9GLgHRRDC8Thb509HzP0 implements Observer {
    private final TextViewEx f$0;
    private final ParentActivity f$1;
    private final TextViewEx f$2;
    private final RecyclerView f$3;
    private final RecyclerView f$4;
    private final LinearLayoutManager f$5;

    public _$$Lambda$DialogClass$tBBTdGz9GLgHRRDC8Thb509HzP0(TextViewEx textViewEx, ParentActivity parentActivity, TextViewEx textViewEx2, RecyclerView recyclerView, RecyclerView recyclerView2, LinearLayoutManager linearLayoutManager) {
        this.f$0 = textViewEx;
        this.f$1 = parentActivity;
        this.f$2 = textViewEx2;
        this.f$3 = recyclerView;
        this.f$4 = recyclerView2;
        this.f$5 = linearLayoutManager;
    }

    @Override
    public final void onChanged(Object obj) {
        DialogClass._lambda$showShelvesSettingDialog$17(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, (List) obj);
    }
}
