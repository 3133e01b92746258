/*
 * Runs a subclass's backgroundWork() on a worker thread through AsyncTask and hands its return
 * value, on the main thread, to a WebServiceResultBack. A failure comes back as an Exception
 * object returned as the result, not thrown. Such a result goes to onError, and any other value
 * goes to onResponse. A timeout or Volley error, found directly or as the cause, first calls the
 * showNoConnectionError hook. An optional loading dialog is built in the three-argument
 * constructor, shown in onPreExecute when showProgress is true, and dismissed in onPostExecute.
 */
package com.elviro.Kawsar.model.web_service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.elviro.Kawsar.R;

import java.util.concurrent.TimeoutException;

public abstract class Task extends AsyncTask {

    private WebServiceResultBack mResultBack;
    @SuppressLint("StaticFieldLeak")
    private Activity context;
    private Dialog progressDialog;
    boolean showProgress = false;

    public Task(Activity context, WebServiceResultBack mResultBack) {
        this.context = context;
        this.mResultBack = mResultBack;
    }

    public Task(Activity context, boolean showProgress, WebServiceResultBack mResultBack) {
        this.context = context;
        this.mResultBack = mResultBack;
        this.showProgress = showProgress;
        // With a null context no dialog is built, so onPostExecute skips the dismiss because
        // progressDialog stays null.
        if (context != null) {
            if (progressDialog == null)
            {
                progressDialog = new Dialog(context);
                Window window = progressDialog.getWindow();
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.dialog_loading);
            }
            else
            {
                progressDialog.dismiss();
            }
            // The dialog cannot be dismissed by back press, only by onPostExecute.
            progressDialog.setCancelable(false);
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Dismisses only while the activity is alive, so a destroyed activity's window is not
        // touched.
        if (progressDialog !=null && progressDialog.isShowing() && !context.isDestroyed()){
            progressDialog.dismiss();
        }
        if (mResultBack != null) {
            if (result instanceof Exception) {
                if (result instanceof TimeoutException ||
                        result instanceof NetworkError || result instanceof ServerError || result instanceof VolleyError) {
                    showNoConnectionError();
                    mResultBack.onError((Exception) result);
                } else {
                    // Wrapped failures are checked one level down through getCause; anything
                    // nested deeper goes straight to onError without the hook.
                    if (((Exception) result).getCause() != null)
                    {
                        if (((Exception) result).getCause() instanceof TimeoutException ||
                                ((Exception) result).getCause() instanceof NetworkError ||
                                ((Exception) result).getCause() instanceof ServerError ||
                                ((Exception) result).getCause() instanceof VolleyError){

                            showNoConnectionError();
                            mResultBack.onError((Exception) result);
                        } else {
                            mResultBack.onError((Exception) result);
                        }
                    }else {
                        mResultBack.onError((Exception) result);
                    }

                }

            } else
                mResultBack.onResponse(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments passed to execute are ignored, so a subclass takes its inputs from its own
        // fields.
        return backgroundWork();
    }

    public abstract Object backgroundWork();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Any exception here, such as from a null context, is swallowed and the background work
        // still runs.
        try {
            if (!context.isDestroyed() && showProgress){
                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty hook that subclasses may override; it runs on the main thread just before onError for
     * connection-type failures.
     */
    public void showNoConnectionError() {
    }
}
