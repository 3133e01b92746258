/*
 * Builds the row view for each node of a TreeNode tree, showing a title, a page label and an icon,
 * and coloring the search term inside the title. createNodeView inflates the row layout and stores
 * its views in fields, and toggle later reuses those fields to swap the folder icon, so toggle
 * depends on createNodeView having run first for the same holder. Each node's data comes from the
 * nested IconTreeItem, whose level sets how far the row is indented.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;
import com.unnamed.b.atv.model.TreeNode;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextViewEx tvPage;
    public TextViewEx tvValue;
    private ImageView iconView;
    private Context mContext;

    public IconTreeItemHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        if (mContext == null) return null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);
        tvValue = (TextViewEx) view.findViewById(R.id.node_value);
        // If the layout lacks the title view, the bare inflated view is returned with no page
        // text, icon or indentation, and tvPage and iconView are left unset.
        if (tvValue == null) {
            return view;
        }
        tvValue.setText(UiUtils.convertNumbers(mContext, value.text));

        tvPage = (TextViewEx) view.findViewById(R.id.node_value_page);
        tvPage.setText(UiUtils.convertNumbers(mContext, value.PageNumber));
        iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setBackgroundResource(value.icon);

        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();


        // A node whose id is the string "1" is centered with no icon; every other node shows its
        // icon and right-aligns its title.
        if (value.id.equals("1")) {
            iconView.setVisibility(View.GONE);
            tvValue.setGravity(Gravity.CENTER);
        } else {
            iconView.setVisibility(View.VISIBLE);
            tvValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        Spannable mSpannable = new SpannableString(tvValue.getText());

        String texts = value.text;

        // highlight the search term inside the node title
        if ((texts.indexOf(value.search) >= 0)) {

            // Only the first occurrence is colored; because search defaults to an empty string,
            // indexOf returns 0 and the span then covers zero characters.
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor("#ffcb05"));
            mSpannable.setSpan(colorSpan, texts.indexOf(value.search), texts.indexOf(value.search) + value.search.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        // After the title is set, the row's right padding grows with nesting depth: level 2 on a
        // 1080-pixel-wide display gives 2 * (1080 / 20) + 20 = 128 pixels.
        tvValue.setText(mSpannable);

        // indent nested nodes by their level
        view.setPadding(10, 10, (value.level) * (display.getWidth() / 20) + 20, 10);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Only rows with an empty page label act as folders, switching between the open and closed
        // folder icons as active changes.
        if (tvPage.getText().toString().length() < 1) {
            if (active) {
                iconView.setBackgroundResource(R.drawable.folder_file);
            } else {
                iconView.setBackgroundResource(R.drawable.folder_close);
            }
        }
    }

    /**
     * Per-node data: icon resource, nesting level used for indentation, title, search term to
     * color, id and page label.
     */
    public static class IconTreeItem {
        public int icon;
        public int level;
        public String text;
        public String search = "";
        public String id;
        public String PageNumber;

        public IconTreeItem(int icon, String text, String page_number, int level, String id) {
            this.icon = icon;
            this.level = level;
            this.text = text;
            this.id = id;
            this.PageNumber = page_number;
        }
    }
}
