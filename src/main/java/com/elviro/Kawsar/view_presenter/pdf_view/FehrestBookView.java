/*
 * Panel with two tabs that swap a PlaceholderFragmentPDF into the container of the host
 * PdfFragment: the fehrest button loads section 2 and the neshane button loads section 1. Each
 * fragment gets the book's ids and file path as arguments. Nothing is built until setActivity
 * supplies the host and the book data; it then inflates the layout, wires the tabs and opens
 * section 2 at once. curentState records the open tab, so tapping the tab already open does
 * nothing. The back button asks the host to close the panel.
 */
package com.elviro.Kawsar.view_presenter.pdf_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.UiUtils;

public class FehrestBookView extends FrameLayout {

    Button fehrest;
    String bookName;
    String realID;
    String bookID;
    String filePath;
    PdfFragment mActivity;

    Context mContext;

    TextView title;

    /**
     * 1 means section 2 is showing and 2 means section 1; the start value matches the tab that
     * setupTabLayout opens first.
     */
    int curentState = 1;
    /**
     * Set by the first gotoFehrest call so that later calls return at once.
     */
    boolean load = false;

    PlaceholderFragmentPDF fehrestFragment;


    public  FehrestBookView(Context context){
        super(context);
    }

    public FehrestBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the others, this constructor leaves the view empty until setActivity is called.
     */
    public FehrestBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (mActivity != null && bookName != null)
            init();
    }

    /**
     * Must be called before the tabs or gotoFehrest are used, since they read mActivity and the
     * book fields set here.
     */
    public void setActivity(PdfFragment activity,String bookID,String realID,String filepath ,String bookName){
        mActivity = activity;
        mContext = activity.getActivity();
        this.bookID = bookID;
        this.realID = realID;
        this.filePath = filepath;
        this.bookName = bookName;
        init();
        title.setText(UiUtils.isRTLLang(mContext) ? UiUtils.convertNumbers(mContext, bookName) : bookName);
    }

    public void init(){
        inflate(mContext ,R.layout.dialog_lists_pdf,this);

        // bookName must be non-null here; an empty name skips the early title update.
        if (bookName.length()>0) {
            TextView title = findViewById(R.id.title);
            if(UiUtils.isRTLLang(mContext))
                title.setText(UiUtils.convertNumbers(mContext, bookName));
        }
        title = findViewById(R.id.title);
        setupTabLayout();
    }

   public void setCurentState(int state){
       curentState = state;
   }

    public void setupTabLayout(){

        fehrest = (Button) findViewById(R.id.fehrest);
        fehrest.setText(mContext.getString(R.string.content_list));
        fehrest.setTextSize(15);
        // Needs mActivity, so this runs only after setActivity has stored the host.
        fehrest.setTypeface(UiUtils.getBoldTypeface(mActivity.getActivity()));

        final Button neshane = (Button) findViewById(R.id.neshane);
        neshane.setText(R.string.favorite_page);
        neshane.setTextSize(15);
        neshane.setTypeface(UiUtils.getBoldTypeface(mActivity.getActivity()));

        fehrest.setOnClickListener(v -> {

            if (curentState != 1) {

                // setupTabLayout always creates this fragment, so after setup the same instance is
                // reused on each return to this tab.
                if (fehrestFragment == null) {
                    fehrestFragment = new PlaceholderFragmentPDF();
                    fehrestFragment.setFragment(mActivity);

                    Bundle b1 = new Bundle();
                    b1.putInt("section_number", 2);
                    b1.putString("book_id", bookID);
                    b1.putString("real_id",realID);
                    b1.putString("filepath",filePath);
                    fehrestFragment.setArguments(b1);

                }

                // Uses the host's platform android.app fragment manager and replaces whatever
                // fragment the container holds.
                android.app.FragmentTransaction ft141 = mActivity.getFragmentManager().beginTransaction();
                ft141.replace(R.id.container, fehrestFragment).commit();

                fehrest.setBackground(getResources().getDrawable(R.drawable.btn_click));
                neshane.setBackground(getResources().getDrawable(R.drawable.btn_not_click));

                curentState = 1;
            }
        });

        neshane.setOnClickListener(v -> {

            if (curentState != 2) {
                // Built anew on every switch to this tab, unlike the section 2 fragment.
                PlaceholderFragmentPDF favFragment = new PlaceholderFragmentPDF();
                favFragment.setFragment(mActivity);

                Bundle b1 = new Bundle();
                b1.putInt("section_number", 1);
                b1.putString("book_id", bookID);
                b1.putString("real_id",realID);
                b1.putString("filepath",filePath);
                favFragment.setArguments(b1);

                neshane.setBackground(getResources().getDrawable(R.drawable.btn_click));
                fehrest.setBackground(getResources().getDrawable(R.drawable.btn_not_click));

                mActivity.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, favFragment)
                        .commit();

                curentState = 2;
            }
        });

        //Set BackGround
        neshane.setBackground(getResources().getDrawable(R.drawable.btn_not_click));
        // Both buttons are reset to unselected; section 2 is then opened and its button
        // highlighted, in line with curentState starting at 1.
        fehrest.setBackground(getResources().getDrawable(R.drawable.btn_not_click));

        fehrestFragment = new PlaceholderFragmentPDF();
        fehrestFragment.setFragment(mActivity);

        Bundle b = new Bundle();
        b.putInt("section_number", 2);
        b.putString("book_id", bookID);
        b.putString("real_id",realID);
        b.putString("filepath",filePath);
        fehrestFragment.setArguments(b);

        android.app.FragmentTransaction ft14 = mActivity.getFragmentManager().beginTransaction();
        ft14.replace(R.id.container, fehrestFragment).commit();
        fehrest.setBackground(getResources().getDrawable(R.drawable.btn_click));

        findViewById(R.id.back).setOnClickListener(view -> {
            if (mActivity!=null)
                mActivity.closeFerhrest();
        });

    }

    /**
     * Opens section 2 at most once per view; later calls are ignored because load stays true.
     */
    public void gotoFehrest(){
        if (load)
            return;
        load = true;
        fehrestFragment = new PlaceholderFragmentPDF();
        fehrestFragment.setFragment(mActivity);

        Bundle b = new Bundle();
        b.putInt("section_number", 2);
        b.putString("book_id", bookID);
        b.putString("real_id",realID);
        b.putString("filepath",filePath);
        fehrestFragment.setArguments(b);

        android.app.FragmentTransaction ft14 = mActivity.getFragmentManager().beginTransaction();
        ft14.replace(R.id.container, fehrestFragment).commit();
        // curentState and the other button's background are left unchanged here.
        fehrest.setBackground(getResources().getDrawable(R.drawable.btn_click));
    }
}
