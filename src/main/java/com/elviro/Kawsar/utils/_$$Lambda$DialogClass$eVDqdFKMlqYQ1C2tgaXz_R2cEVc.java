/*
 * Click listener holding a list, a counter, five TextViewEx views, an activity and a dialog, fixed
 * at construction. Each click forwards them in stored order plus the clicked view to
 * DialogClass._lambda$showIntroNotifList$4. Here the list comes first and the counter second, the
 * reverse of the other showIntroNotifList listener, so argument order must follow the target
 * method rather than the sibling class.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elviro.Kawsar.custom_view.textview.TextViewEx;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class _$$Lambda$DialogClass$eVDqdFKMlqYQ1C2tgaXz_R2cEVc implements View.OnClickListener {
    private final ArrayList f$0;
    private final AtomicInteger f$1;
    private final TextViewEx f$2;
    private final Activity f$3;
    private final TextViewEx f$4;
    private final TextViewEx f$5;
    private final TextViewEx f$6;
    private final TextViewEx f$7;
    private final Dialog f$8;

    public _$$Lambda$DialogClass$eVDqdFKMlqYQ1C2tgaXz_R2cEVc(ArrayList arrayList, AtomicInteger atomicInteger, TextViewEx textViewEx, Activity activity, TextViewEx textViewEx2, TextViewEx textViewEx3, TextViewEx textViewEx4, TextViewEx textViewEx5, Dialog dialog) {
        this.f$0 = arrayList;
        this.f$1 = atomicInteger;
        this.f$2 = textViewEx;
        this.f$3 = activity;
        this.f$4 = textViewEx2;
        this.f$5 = textViewEx3;
        this.f$6 = textViewEx4;
        this.f$7 = textViewEx5;
        this.f$8 = dialog;
    }

    @Override
    public final void onClick(View view) {
        DialogClass._lambda$showIntroNotifList$4(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
