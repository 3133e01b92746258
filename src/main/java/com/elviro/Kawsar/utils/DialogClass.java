/*
 * Builds and shows the app's pop-up dialogs: connection errors, intro notices, app updates, shelf
 * choice and shelf ordering, bug reports, go-to-page, gift codes and generic confirm prompts. Most
 * centred dialogs start from getDialog, which gives a titleless window with a transparent
 * background. They then load a layout, size its root view to a share of the screen width and wire
 * its buttons. Shelf data comes from HomeModel and ShelveModel LiveData tied to the activity's
 * lifecycle, and bug-report calls to WebService run on a background executor. Update packages are
 * fetched by the nested AsyncTask into the app's external files folder, then handed to the system
 * installer.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookShelvesJoin;
import com.elviro.Kawsar.model.view_model.BookType;
import com.elviro.Kawsar.model.view_model.IntroNotifItem;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.HomeModel;
import com.elviro.Kawsar.view_presenter.setting.shelve.adapter.DraggableShelveItemAdapter;
import com.elviro.Kawsar.view_presenter.setting.shelve.adapter.ShelveListSystemAdapter;
import com.elviro.Kawsar.view_presenter.setting.shelve.model.ShelveModel;
import com.rey.material.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

import static android.content.Context.ACTIVITY_SERVICE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Holds only static entry points plus one nested download task, so it keeps no state between
 * dialogs; each call builds a fresh dialog.
 */
public class DialogClass {


    /**
     * The OK button only dismisses; no retry or callback is offered to the caller.
     */
    public static void showConnectionError(final Activity activity) {

        Dialog d = getDialog(activity);


        d.setContentView(R.layout.error_dialog);


        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;


        // The root view gets 90% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.9) =
        // 972 px, while its height follows the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);

        d.findViewById(R.id.root).setLayoutParams(params);

        d.findViewById(R.id.ok).setOnClickListener(v -> d.dismiss());
        d.show();


    }

    /**
     * Pages through the given notices one at a time, starting at the first, so the list must hold
     * at least one item or item.get(0) throws. The second box removes the shown notice from the
     * caller's own list, so the list changes as the user acts.
     */
    public static void showIntroNotifList(final Activity activity, final ArrayList<IntroNotifItem> item) {
        Dialog d = getDialog(activity);
        d.setContentView(R.layout.dialog_intro_notif);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        d.findViewById(R.id.root).setLayoutParams(params);

        ImageView next = d.findViewById(R.id.next);
        ImageView prev = d.findViewById(R.id.prev);
        TextViewEx box1 = d.findViewById(R.id.box1);
        TextViewEx box2 = d.findViewById(R.id.box2);
        TextViewEx title = d.findViewById(R.id.title);
        TextViewEx desc = d.findViewById(R.id.description);
        TextViewEx count = d.findViewById(R.id.count);
        title.setTypeface(UiUtils.getBoldTypeface(activity));
        // An AtomicInteger serves as a mutable index that the click lambdas can share, because
        // they may only capture effectively final locals.
        AtomicInteger selectedItem = new AtomicInteger();

        // With a single notice the "n/m" counter row is hidden, since there is nothing to page
        // through.
        if (item.size() == 1) {
            d.findViewById(R.id.count_l).setVisibility(View.GONE);

        } else {
            d.findViewById(R.id.count_l).setVisibility(View.VISIBLE);

        }

        title.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getTitle()));
        desc.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getDescription()));
        box1.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox1()));
        box2.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox2()));
        // An empty box label hides that box, so a notice can show one, two or no action boxes.
        if (item.get(selectedItem.get()).getBox1().length() < 1) {
            box1.setVisibility(View.GONE);

        } else {
            box1.setVisibility(View.VISIBLE);

        }
        if (item.get(selectedItem.get()).getBox2().length() < 1) {
            box2.setVisibility(View.GONE);

        } else {
            box2.setVisibility(View.VISIBLE);

        }
        // The counter is one-based, e.g. index 0 of three notices shows "1/3", passed through
        // convertNumbers before display.
        count.setText(UiUtils.convertNumbers(activity, (selectedItem.get() + 1) + "/" + item.size()));
        // Moves forward only while a next item exists, so at the last notice the click does
        // nothing; it then redraws every field for the new index.
        next.setOnClickListener(v -> {
            if (selectedItem.get() + 1 < item.size()) {

                selectedItem.getAndIncrement();
                count.setText(UiUtils.convertNumbers(activity, (selectedItem.get() + 1) + "/" + item.size()));
                title.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getTitle()));
                desc.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getDescription()));
                box1.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox1()));
                box2.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox2()));
                if (item.get(selectedItem.get()).getBox1().length() < 1) {
                    box1.setVisibility(View.GONE);

                } else {
                    box1.setVisibility(View.VISIBLE);

                }
                if (item.get(selectedItem.get()).getBox2().length() < 1) {
                    box2.setVisibility(View.GONE);

                } else {
                    box2.setVisibility(View.VISIBLE);

                }
            }
        });

        // Moves back only from index 1 or more, so at the first notice the click is ignored.
        prev.setOnClickListener(v -> {
            if (selectedItem.get() >= 1) {
                selectedItem.getAndDecrement();
                count.setText(UiUtils.convertNumbers(activity, (selectedItem.get() + 1) + "/" + item.size()));
                title.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getTitle()));
                desc.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getDescription()));
                box1.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox1()));
                box2.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox2()));
                if (item.get(selectedItem.get()).getBox1().length() < 1) {
                    box1.setVisibility(View.GONE);

                } else {
                    box1.setVisibility(View.VISIBLE);

                }
                if (item.get(selectedItem.get()).getBox2().length() < 1) {
                    box2.setVisibility(View.GONE);

                } else {
                    box2.setVisibility(View.VISIBLE);

                }
            }
        });
        View view = d.findViewById(R.id.box1);
        // Turns the current notice into a link via handelNotification; an empty link shows a
        // not-supported toast, and in both cases the dialog closes.
        view.setOnClickListener(v -> {
            String link = ActivityManager.handelNotification(item.get(selectedItem.get()));
            if (link.length() > 0) {
                ActivityManager.startActivity(activity, link, "");
            } else {
                Toast.makeText(activity, activity.getString(R.string.not_supported), Toast.LENGTH_SHORT).show();
            }
            d.dismiss();
        });
        // With two or more notices, the shown one is removed from the list and the view moves to a
        // neighbour; with only one left, the dialog just closes.
        d.findViewById(R.id.box2).setOnClickListener(v -> {
            if (item.size() >= 2) {
                item.remove(selectedItem.get());
                // Stepping back after removal keeps the index inside the shorter list, e.g. three
                // notices at index 2: removing leaves size 2, index becomes 1 and the counter
                // reads "2/2". At index 0 the next notice slides into place instead.
                if (selectedItem.get() > 0) {
                    selectedItem.getAndDecrement();
                }


                title.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getTitle()));
                desc.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getDescription()));
                box1.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox1()));
                box2.setText(UiUtils.convertNumbers(activity, item.get(selectedItem.get()).getBox2()));
                count.setText(UiUtils.convertNumbers(activity, (selectedItem.get() + 1) + "/" + item.size()));
                if (item.get(selectedItem.get()).getBox1().length() < 1) {
                    box1.setVisibility(View.GONE);

                } else {
                    box1.setVisibility(View.VISIBLE);

                }
                if (item.get(selectedItem.get()).getBox2().length() < 1) {
                    box2.setVisibility(View.GONE);

                } else {
                    box2.setVisibility(View.VISIBLE);

                }
            } else {
                d.dismiss();
            }

        });

        d.show();

    }

    /**
     * When force is false, the user sees the notes with download and cancel buttons. When true, no
     * dialog is shown and the download starts at once, and a failed forced download still closes
     * the activity.
     */
    public static void showUpdateDialog(Activity activity, String desc, String downloadLink, boolean force, String ver) {

        Dialog d = getDialog(activity);
        d.setContentView(R.layout.dialog_update);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        d.findViewById(R.id.root).setLayoutParams(params);
        TextViewEx download = d.findViewById(R.id.download);
        TextViewEx cancel = d.findViewById(R.id.cancel);
        TextViewEx title = d.findViewById(R.id.title);
        TextViewEx description = d.findViewById(R.id.description);
        title.setTypeface(UiUtils.getBoldTypeface(activity));
        // The "$" placeholder in the title string is replaced by the version text before digits
        // are converted.
        title.setText(UiUtils.convertNumbers(activity, activity.getString(R.string.update_title).replace("$", ver)));
        description.setText(UiUtils.convertNumbers(activity, desc));

        // The link is passed twice, but the task reads only the first argument;
        // THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks.
        download.setOnClickListener(v -> new DownloadFileFromURL(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadLink, downloadLink));

        cancel.setOnClickListener(v -> d.dismiss());
        if (!force) {
            d.show();

        } else {
            new DownloadFileFromURL(activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadLink);

        }


    }


    /**
     * Lists every user shelf as a checkbox, with the shelves this book already sits on shown first
     * and pre-checked. OK saves the checked set as the book's new shelf links, and a name field
     * can add a shelf, after which the list is rebuilt.
     */
    public static void showShelvesDialog(ParentActivity mActivity, String bookID) {
        BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        dialog.setContentView(R.layout.all_shelves_dialog);
        LinearLayout radioGroup = dialog.findViewById(R.id.radio_group);
        HomeModel homeModel = new HomeModel(mActivity);
        // changeUI reloads both lists and rebuilds the rows; it runs once before the dialog shows
        // and again after each new shelf is added.
        UniversalIface universalIface = () -> observeOnce(homeModel.getAllUserShelves(), mActivity, shelves -> {
            // The book's shelves are fetched inside the callback for all shelves, so both lists
            // are in hand before any row is built; observeOnce keeps later database changes from
            // rebuilding the rows on their own.
            observeOnce(homeModel.getBookShelves(bookID), mActivity, bookShelves -> {
                LayoutInflater layoutInflater = mActivity.getLayoutInflater();
                // Clearing first keeps a rebuild from stacking a second copy of every row.
                radioGroup.removeAllViews();
                // Each row's tag is the shelf id, which is what the next loop and the OK handler
                // read back.
                for (Shelves shelve : bookShelves) {
                    View v = layoutInflater.inflate(R.layout.shelve_item, null);
                    CheckBox radioButton = v.findViewById(R.id.box);
                    radioButton.setText(shelve.getName());
                    radioButton.setTag(shelve.getId());
                    // setCheckedImmediately marks the box as checked from the start.
                    radioButton.setCheckedImmediately(true);
                    radioButton.setTypeface(UiUtils.getTypeface(mActivity));
                    radioGroup.addView(radioButton);
                }
                // A shelf already added as checked is found by its id tag and skipped, so each
                // shelf appears once, e.g. book shelves {2} and all shelves {1,2,3} give rows 2
                // (checked), 1, 3.
                for (Shelves shelve : shelves) {
                    if (radioGroup.findViewWithTag(shelve.getId()) == null) {
                        View v = layoutInflater.inflate(R.layout.shelve_item, null);
                        CheckBox radioButton = v.findViewById(R.id.box);
                        radioButton.setText(shelve.getName());
                        radioButton.setTag(shelve.getId());
                        radioButton.setTypeface(UiUtils.getTypeface(mActivity));
                        radioGroup.addView(radioButton);
                    }
                }

            });
        });
        // Opens the ordering dialog and closes this sheet, so changes made there are not reflected
        // here until the sheet is opened again.
        dialog.findViewById(R.id.setting).setOnClickListener(v -> {
            showShelvesSettingDialog(mActivity);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // Builds one link per checked row and replaces the book's links with them; the sheet
        // closes when the model's LiveData emits.
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            ArrayList<BookShelvesJoin> bookShelvesJoins = new ArrayList<>();
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                CheckBox radioButton = (CheckBox) radioGroup.getChildAt(i);
                if (radioButton.isChecked()) {
                    // The tag was set from the shelf id when the row was built and is unboxed to
                    // int here.
                    bookShelvesJoins.add(new BookShelvesJoin(bookID, (int) radioButton.getTag()));
                }
            }
            homeModel.changeBookShelves(bookID, bookShelvesJoins).observe(mActivity, aBoolean -> dialog.dismiss());
        });
        EditTextEx shelveName = dialog.findViewById(R.id.new_shelve);
        // A non-empty name creates a user-made shelf and clears the field; an empty name shows a
        // snackbar instead.
        dialog.findViewById(R.id.add_new_shelve).setOnClickListener(v -> {
            String name = shelveName.getText().toString();
            if (name.length() > 0) {
                shelveName.setText("");
                Shelves shelves = new Shelves();
                shelves.setName(name);
                shelves.setByUser(true);
                // Once the insert reports back, the rows are rebuilt so the new shelf appears
                // unchecked among the others.
                homeModel.addShelve(shelves).observe(mActivity, aLong -> universalIface.changeUI());

            } else {
                mActivity.showSnackBar(mActivity.getString(R.string.shelve_name_error));
            }
        });
        universalIface.changeUI();
        dialog.show();

    }

    /**
     * Delivers at most one value to the wrapped observer, and the observation still ends when the
     * owner's lifecycle is destroyed.
     */
    private static <T> void observeOnce(LiveData<T> liveData, LifecycleOwner owner, Observer<T> observer) {
        liveData.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // Removing before forwarding means a value emitted while the callback runs is not
                // delivered again.
                liveData.removeObserver(this);
                observer.onChanged(value);
            }
        });
    }

    /**
     * Shows the folder-name form at 90% of screen width.
     */
    public static void showAddShelvesDialog(ParentActivity mActivity, UniversalIface universalIface) {
        Dialog dialog = getDialog(mActivity);
        dialog.setContentView(R.layout.add_shelves);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        EditTextEx ex = dialog.findViewById(R.id.folder_name);
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {

        });


        dialog.show();
    }

    /**
     * Shows two stacked lists from one observed query: system shelves in a plain list and user
     * shelves in a list that supports drag and swipe through the advrecyclerview managers.
     */
    public static void showShelvesSettingDialog(ParentActivity mActivity) {
        Dialog dialog = getDialog(mActivity);
        dialog.setContentView(R.layout.dialog_shelve_fragment);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);

        // Both sections reuse the same inner ids (title, list), so each lookup is scoped to its
        // own container to reach the right pair.
        LinearLayout l1 = dialog.findViewById(R.id.list1);
        LinearLayout l2 = dialog.findViewById(R.id.list2);
        TextViewEx title1 = l1.findViewById(R.id.title);
        RecyclerView list1 = l1.findViewById(R.id.list);
        TextViewEx title2 = l2.findViewById(R.id.title);
        RecyclerView list2 = l2.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mActivity);

        list1.setLayoutManager(linearLayoutManager);

        list1.setHasFixedSize(false);

        list2.setHasFixedSize(false);
        ShelveModel shelveModel = new ShelveModel(mActivity);

        // Element 0 of the emitted list feeds the system section and element 1 the user section,
        // matching the first two titles of the shelves_type array.
        shelveModel.getAllShelvesOrderList().observe(mActivity, shelves -> {

            title1.setText(mActivity.getResources().getStringArray(R.array.shelves_type)[0]);
            title2.setText(mActivity.getResources().getStringArray(R.array.shelves_type)[1]);


            list1.setAdapter(new ShelveListSystemAdapter(mActivity, shelves.get(0)));
            // The drag-drop manager comes from UiUtils and is attached to the list below.
            RecyclerViewDragDropManager mRecyclerViewDragDropManager = UiUtils.draggableListMalinger(mActivity);
            // user shelves can be reordered by dragging
            DraggableShelveItemAdapter myItemAdapter = new DraggableShelveItemAdapter(mActivity, shelves.get(1));
            // The item adapter is wrapped for dragging, then that wrapper is wrapped again for
            // swiping; the outermost wrapper is what the list receives.
            RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);      // wrap for dragging

            final GeneralItemAnimator animator = new DraggableItemAnimator();

            RecyclerViewSwipeManager mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

            mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);
            // Change animations are turned off on the drag animator.
            animator.setSupportsChangeAnimations(false);

            list2.setLayoutManager(linearLayoutManager2);
            list2.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
            list2.setItemAnimator(animator);

            RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
            // While an item animation runs, the guard intercepts vertical scrolling on the list.
            mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
            mRecyclerViewTouchActionGuardManager.setEnabled(true);

            mRecyclerViewTouchActionGuardManager.attachRecyclerView(list2);

            // The swipe and drag-drop managers attach to the same list after the touch guard.
            mRecyclerViewSwipeManager.attachRecyclerView(list2);
            mRecyclerViewDragDropManager.attachRecyclerView(list2);

        });

        dialog.show();
    }

    /**
     * Loads bug categories from the server into the spinner, then sends the chosen category, page
     * id and message text when OK is pressed.
     */
    public static void showBugReportDialog(Activity mActivity, String docIc, String page) {
        Dialog dialog = getDialog(mActivity);
        dialog.setContentView(R.layout.dialog_bug_report);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        ArrayList<BookType> BookTypeClasses = new ArrayList<>();
        Spinner spinner = dialog.findViewById(R.id.type);


        // One worker thread runs both the category load and any later send, so they run in the
        // order submitted.
        ExecutorService service = Executors.newSingleThreadExecutor();

        service.submit(() -> {
            Object o = WebService.getInstance(mActivity).getBugType();
            // Any reply other than a JSONArray leaves the spinner without an adapter, so OK then
            // shows the failure toast.
            if (o instanceof JSONArray) {
                BookType item;
                for (int i = 0; i < ((JSONArray) o).length(); i++) {


                    // An entry lacking "id" or "title" is skipped and the rest still load.
                    try {
                        item = new BookType();

                        item.setID(((JSONArray) o).getJSONObject(i).getString("id"));
                        item.setTitle(((JSONArray) o).getJSONObject(i).getString("title"));
                        BookTypeClasses.add(item);

                    } catch (Exception ignored) {

                    }
                }
                // Adapters must be set on the UI thread, so the result is posted back to the
                // activity.
                mActivity.runOnUiThread(() -> spinner.setAdapter(new FaultAdapter(mActivity, BookTypeClasses)));

            }
        });
        EditTextEx message = dialog.findViewById(R.id.text);
        TextViewEx ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            int position = spinner.getSelectedItemPosition();
            // A spinner with no entries reports a negative position, so OK before categories load,
            // or with none returned, ends with a failure toast and sends nothing.
            if (position < 0 || position >= BookTypeClasses.size()) {
                Toast.makeText(mActivity, mActivity.getString(R.string.unsuccess), Toast.LENGTH_SHORT).show();
                return;
            }
            BookType bugType = BookTypeClasses.get(position);
            String text = message.getText().toString();
            // The network call runs on the worker; the toast and dismiss are posted back to the UI
            // thread.
            service.submit(() -> {
                Object o = WebService.getInstance(mActivity).sendBugReport(docIc, page, bugType.getID(), text);
                mActivity.runOnUiThread(() -> {
                    // A JSONArray reply counts as success and closes the dialog; anything else
                    // keeps it open so the user can retry.
                    if (o instanceof JSONArray) {

                        Toast.makeText(mActivity, mActivity.getString(R.string.operation_complete), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.unsuccess), Toast.LENGTH_SHORT).show();
                    }
                });


            });

        });
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        // The dialog's executor ends with it; a report already sent still finishes.
        dialog.setOnDismissListener(d -> service.shutdown());


        dialog.show();
    }

    /**
     * Returns a dialog that has no title bar and a transparent window background, so the layout's
     * root view draws the visible shape; callers set content and size after this.
     */
    public static Dialog getDialog(Activity activity) {
        Dialog d = new Dialog(activity);
        d.getWindow();
        // Window features must be requested before any content view is set, which is why callers
        // call setContentView only afterwards.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    /**
     * Accepts page numbers from 0 to maxPage inclusive and passes a valid one to pageIface before
     * closing.
     */
    public static void showGoToPageDialog(ParentActivity mActivity, int maxPage, @NotNull GoToPageIface pageIface) {

        Dialog dialog = getDialog(mActivity);
        dialog.setContentView(R.layout.dialog_gotopage);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.root).setLayoutParams(params);

        TextViewEx page = dialog.findViewById(R.id.max_page);
        page.setText(UiUtils.convertNumbers(mActivity, maxPage + ""));
        EditTextEx selectedPage = dialog.findViewById(R.id.selected_page);

        dialog.findViewById(R.id.btn_pos).setOnClickListener(view -> {

            // An empty field makes the confirm button do nothing at all.
            if (selectedPage.getText().length() > 0) {
                int selected;
                try {
                    selected = Integer.parseInt(selectedPage.getText().toString());
                } catch (NumberFormatException e) {
                    // Text that is not a whole int, e.g. too large for int, becomes -1 so it falls
                    // into the out-of-range branch.
                    selected = -1;
                }
                // With maxPage 120, "0" and "120" are accepted while "121" shows the
                // page-not-exist toast and keeps the dialog open.
                if (selected >= 0 && selected <= maxPage) {
                    pageIface.pageSelected(selected);
                    dialog.dismiss();
                } else {
                    mActivity.showToast(mActivity.getString(R.string.page_not_exist));
                }
            }

        });

        dialog.findViewById(R.id.btn_neg).setOnClickListener(view -> {
            dialog.dismiss();

        });
        dialog.show();

    }

    /**
     * Both buttons report to the listener and then close the sheet; the positive one passes the
     * code with surrounding spaces removed.
     */
    public static void showGiftCodeDialog(ParentActivity mActivity, DialogGiftCodeIFace dialogClickListener) {
        UiUtils.isRTLLang(mActivity);
        BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gift_code);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        TextView btn_pos = dialog.findViewById(R.id.btn_pos);
        TextView btn_neg = dialog.findViewById(R.id.btn_neg);
        EditTextEx edtGiftCode = dialog.findViewById(R.id.edt_gift_code);

        btn_neg.setOnClickListener(view -> {
            dialogClickListener.negClickList();
            dialog.dismiss();
        });

        btn_pos.setOnClickListener(view -> {
            dialogClickListener.posClickList(edtGiftCode.getText().toString().trim());
            dialog.dismiss();
        });
        // The sheet's window is made transparent and sized to its content after the view is set.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Arguments that are null or "" leave the layout's own texts in place, and an image or
     * background id of 0 leaves that part unchanged. Either button calls the matching listener
     * method before closing.
     */
    public static void showDialog(ParentActivity mActivity, String title, String text, String btn_pos_title, String btn_neg_title, int image, int titleBackground, DialogIFace dialogClickListener) {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout2);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // This prompt is narrower than the others, 80% of screen width, e.g. 1080 px gives 864 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        TextView btn_pos = dialog.findViewById(R.id.btn_pos);
        TextView btn_neg = dialog.findViewById(R.id.btn_neg);


        if (title != null && !title.equals("")) {
            TextView txt_title = dialog.findViewById(R.id.txt_title);
            txt_title.setText(title);
        }

        if (text != null && !text.equals("")) {
            TextView txt_text = dialog.findViewById(R.id.txt_text);
            txt_text.setText(text);
        }


        if (btn_pos_title != null && !btn_pos_title.equals("")) {
            btn_pos.setText(btn_pos_title);
        }


        if (btn_neg_title != null && !btn_neg_title.equals("")) {
            btn_neg.setText(btn_neg_title);
        }

        // Resource id 0 is never valid in Android, so it works here as "no image".
        if (image != 0) {
            ImageView img_title = dialog.findViewById(R.id.img_title);
            img_title.setImageResource(image);
        }

        if (titleBackground != 0) {
            ConstraintLayout titleLayout = dialog.findViewById(R.id.constraintLayout);
            titleLayout.setBackgroundResource(titleBackground);
        }

        // The listener runs before the dismiss, so the dialog is still showing while the callback
        // works.
        btn_neg.setOnClickListener(view -> {
            dialogClickListener.negClickList();
            dialog.dismiss();
        });

        btn_pos.setOnClickListener(view -> {
            dialogClickListener.posClickList();
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Same rules as showDialog but as a full-width bottom sheet with no image or title background
     * options.
     */
    public static void showDialogBottomSheet(ParentActivity mActivity, String title, String text, String btn_pos_title, String btn_neg_title, DialogIFace dialogClickListener) {
        BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        // The root fills the sheet's width instead of the 90% used by the centred dialogs.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dialog.findViewById(R.id.root).setLayoutParams(params);
        TextView btn_pos = dialog.findViewById(R.id.btn_pos);
        TextView btn_neg = dialog.findViewById(R.id.btn_neg);


        if (title != null && !title.equals("")) {
            TextView txt_title = dialog.findViewById(R.id.txt_title);
            txt_title.setText(title);
        }

        if (text != null && !text.equals("")) {
            TextView txt_text = dialog.findViewById(R.id.txt_text);
            txt_text.setText(text);
        }


        if (btn_pos_title != null && !btn_pos_title.equals("")) {
            btn_pos.setText(btn_pos_title);
        }


        if (btn_neg_title != null && !btn_neg_title.equals("")) {
            btn_neg.setText(btn_neg_title);
        }

        btn_neg.setOnClickListener(view -> {
            dialogClickListener.negClickList();
            dialog.dismiss();
        });

        btn_pos.setOnClickListener(view -> {
            dialogClickListener.posClickList();
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Shows the bottom-sheet layout with its default texts and no click handlers set here.
     */
    public static void showDialogBottomSheet(ParentActivity mActivity, View view) {

        BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Downloads an update package to a fixed file in the app's external files folder with a
     * progress dialog, then opens the installer and finishes the activity. Each step first checks
     * that the given activity is the top one, and skips its UI work or the download when it is
     * not.
     */
    private static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Stays null when onPreExecute returns early, which is why later steps check it before
         * use.
         */
        Dialog d = null;
        Activity activity;
        ProgressBar mProgressBar;
        /**
         * Set only after the top-activity check passes; the copy loop stops as soon as it reads
         * false.
         */
        boolean isrun;
        /**
         * When true, a failed download also finishes the activity.
         */
        boolean force;

        public DownloadFileFromURL(Activity parentActivity, boolean force) {
            this.activity = parentActivity;
            this.force = force;
        }

        /**
         * Runs on the UI thread before the download; when the activity is not on top it returns
         * before showing anything or setting isrun.
         */
        @Override
        protected void onPreExecute() {


            super.onPreExecute();
            android.app.ActivityManager am = ((android.app.ActivityManager) activity.getSystemService(ACTIVITY_SERVICE));
            if (am == null) return;
            // Reads the top activity of the foremost task and compares class names, ignoring case,
            // with this task's activity.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!cn.getClassName().equalsIgnoreCase(activity.getClass().getName()))
                return;

            isrun = true;
            // A leftover package from an earlier run is removed so the new download starts from an
            // empty file.
            File file = new File(activity.getExternalFilesDir(null), "paj.apk");
            if (file.exists())
                file.delete();

            d = new Dialog(activity);
            d.getWindow();
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_dl);
            // The progress dialog cannot be dismissed by the user; only onPostExecute closes it.
            d.setCancelable(false);


            mProgressBar = d.findViewById(R.id.ppp1);


            if (d != null)
                d.show();
        }

        /**
         * Returns "" when the activity is not on top, a "Server returned HTTP …" text for a
         * non-200 reply, null on success and the unsuccess string on any other failure. Only
         * f_url[0] is read.
         */
        @Override
        protected String doInBackground(String... f_url) {
            android.app.ActivityManager am = ((android.app.ActivityManager) activity.getSystemService(ACTIVITY_SERVICE));
            if (am == null) return "";
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!cn.getClassName().equalsIgnoreCase(activity.getClass().getName()))
                return "";
            int count;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            boolean completed = false;
            try {
                URL url = new URL(f_url[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // This return still runs the finally block, so with completed false the file is
                // deleted and a forced update finishes the activity.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // Bytes are streamed straight into paj.apk, overwriting any file there.
                input = connection.getInputStream();

                output = new FileOutputStream(activity.getExternalFilesDir(null) + "/paj.apk");
                // Reads in 200 KB chunks.
                byte[] data = new byte[1024 * 200];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    if (!isrun) break;
                    // total is a long so total * 100 cannot overflow, e.g. 51200 of 204800 bytes
                    // publishes "25"; with unknown length (-1) no progress is sent.
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // Success needs isrun still set and, when the server gave a length, every byte
                // received; an unknown length is accepted as complete.
                completed = isrun && (lenghtOfFile <= 0 || total == lenghtOfFile);
            } catch (Exception e) {
                // Any failure during connect or copy removes the partial file; completed stays
                // false.
                File apkFile = new File(activity.getExternalFilesDir(null), "paj.apk");
                if (apkFile.exists())
                    apkFile.delete();

            } finally {

                // A failing close also marks the download failed and removes the file, since its
                // contents may be incomplete.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ex) {
                    completed = false;
                    File apkFile = new File(activity.getExternalFilesDir(null), "paj.apk");
                    if (apkFile.exists())
                        apkFile.delete();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // The installer is opened from this background method, right after the streams
                // close.
                if (completed) {
                    // open the installer for the downloaded package
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(activity.getExternalFilesDir(null), "paj.apk");
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    String mimeType = myMime.getMimeTypeFromExtension(fileExt(file.getAbsolutePath()));
                    // Before Android N a plain file Uri is used; from N on the file is shared
                    // through the FileProvider whose authority is read from a string resource.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                    else
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getString(R.string.app_id_file_provider), file), mimeType);
                    // NEW_TASK starts the installer in its own task, and the read grant lets it
                    // open the FileProvider Uri.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    // The activity is finished once the installer is launched, so onPostExecute's
                    // top-activity check will likely skip the dismiss and toast.
                    activity.finish();
                } else {
                    // Any unsuccessful run, including a cut-short one, removes the partial
                    // package.
                    File apkFile = new File(activity.getExternalFilesDir(null), "paj.apk");
                    if (apkFile.exists())
                        apkFile.delete();
                    // A forced update that fails still closes the app.
                    if (force)
                        activity.finish();
                }
            }

            // null signals success; the failure text makes onPostExecute show a toast.
            return completed ? null : activity.getString(R.string.unsuccess);
        }


        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            android.app.ActivityManager am = ((android.app.ActivityManager) activity.getSystemService(ACTIVITY_SERVICE));
            if (am == null) return;
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!cn.getClassName().equalsIgnoreCase(activity.getClass().getName()))
                return;
            // The percentage arrives as text from publishProgress and is parsed back to an int; no
            // bar exists when onPreExecute returned early.
            if (mProgressBar != null)
                mProgressBar.setProgress(Integer.parseInt(progress[0]));

        }

        /**
         * Closes the progress dialog when it exists and shows a failure toast for any non-empty
         * result, so the server-error text also ends in the generic message.
         */
        @Override
        protected void onPostExecute(String file_url) {
            android.app.ActivityManager am = ((android.app.ActivityManager) activity.getSystemService(ACTIVITY_SERVICE));
            if (am == null) return;
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            if (!cn.getClassName().equalsIgnoreCase(activity.getClass().getName()))
                return;
            if (d != null)
                d.dismiss();
            // An empty result, from the activity not being on top, shows no toast.
            if (file_url != null && file_url.length() > 0)
                Toast.makeText(activity, activity.getString(R.string.unsuccess), Toast.LENGTH_SHORT).show();
        }

        /**
         * Derives the extension used to look up the installer's MIME type, e.g.
         * ".../files/paj.apk" gives "apk"; a path with no dot yields null.
         */
        private String fileExt(String url) {
            // A query part is cut off first, so "a.apk?x=1" is treated as "a.apk".
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            if (url.lastIndexOf(".") == -1) {
                return null;
            } else {
                // Everything after the last dot is taken, then trimmed at any "%" or "/" and
                // lower-cased, e.g. "PKG.APK%20" gives "apk".
                String ext = url.substring(url.lastIndexOf(".") + 1);
                if (ext.contains("%")) {
                    ext = ext.substring(0, ext.indexOf("%"));
                }
                if (ext.contains("/")) {
                    ext = ext.substring(0, ext.indexOf("/"));
                }
                return ext.toLowerCase();

            }
        }

    }


}
