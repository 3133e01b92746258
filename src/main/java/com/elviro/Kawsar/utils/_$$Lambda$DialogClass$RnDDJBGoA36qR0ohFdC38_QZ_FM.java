/*
 * Click listener that holds a counter, a list, five TextViewEx views and an activity, all fixed at
 * construction. On each click it passes them, in the order stored, followed by the clicked view,
 * to DialogClass._lambda$showIntroNotifList$1. It keeps no other state, so the counter and list
 * are shared with anything else holding the same instances.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.view.View;

import com.elviro.Kawsar.custom_view.textview.TextViewEx;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class _$$Lambda$DialogClass$RnDDJBGoA36qR0ohFdC38_QZ_FM implements View.OnClickListener {
    private final AtomicInteger f$0;
    private final ArrayList f$1;
    private final TextViewEx f$2;
    private final Activity f$3;
    private final TextViewEx f$4;
    private final TextViewEx f$5;
    private final TextViewEx f$6;
    private final TextViewEx f$7;

    public _$$Lambda$DialogClass$RnDDJBGoA36qR0ohFdC38_QZ_FM(AtomicInteger atomicInteger, ArrayList arrayList, TextViewEx textViewEx, Activity activity, TextViewEx textViewEx2, TextViewEx textViewEx3, TextViewEx textViewEx4, TextViewEx textViewEx5) {
        this.f$0 = atomicInteger;
        this.f$1 = arrayList;
        this.f$2 = textViewEx;
        this.f$3 = activity;
        this.f$4 = textViewEx2;
        this.f$5 = textViewEx3;
        this.f$6 = textViewEx4;
        this.f$7 = textViewEx5;
    }

    @Override
    public final void onClick(View view) {
        DialogClass._lambda$showIntroNotifList$1(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, view);
    }
}
