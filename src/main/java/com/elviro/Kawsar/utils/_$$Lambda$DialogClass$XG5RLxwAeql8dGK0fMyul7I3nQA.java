/*
 * Click listener that holds an executor service, an activity, two strings, a list, a spinner, an
 * EditTextEx and a dialog, all fixed at construction, with no work done in the constructor. Each
 * click passes them in stored order, followed by the clicked view, to
 * DialogClass._lambda$showBugReportDialog$22, so the constructor's parameter order must stay
 * aligned with that method's.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.elviro.Kawsar.custom_view.textview.EditTextEx;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class _$$Lambda$DialogClass$XG5RLxwAeql8dGK0fMyul7I3nQA implements View.OnClickListener {
    private final ExecutorService f$0;
    private final Activity f$1;
    private final String f$2;
    private final String f$3;
    private final ArrayList f$4;
    private final Spinner f$5;
    private final EditTextEx f$6;
    private final Dialog f$7;

    public _$$Lambda$DialogClass$XG5RLxwAeql8dGK0fMyul7I3nQA(ExecutorService executorService, Activity activity, String str, String str2, ArrayList arrayList, Spinner spinner, EditTextEx editTextEx, Dialog dialog) {
        this.f$0 = executorService;
        this.f$1 = activity;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = arrayList;
        this.f$5 = spinner;
        this.f$6 = editTextEx;
        this.f$7 = dialog;
    }

    @Override
    public final void onClick(View view) {
        DialogClass._lambda$showBugReportDialog$22(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, view);
    }
}
