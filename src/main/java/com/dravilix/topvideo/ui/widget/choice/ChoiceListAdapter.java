/*
 * Feeds a single-choice list and also serves as its item-click listener. Each row shows its
 * ChoiceItem text parsed as HTML, with a check image on the selected row. A click on an enabled
 * row records it as selected and redraws the list. It then reports the index, along with the
 * dialog given through setDialog, to the OnSelectListener. Set the listener and dialog before the
 * list takes clicks.
 */
package com.dravilix.topvideo.ui.widget.choice;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.topvideo.R;

import java.util.List;

public class ChoiceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private OnSelectListener listener;
    private List<ChoiceItem> items;
    private Dialog dialog;

    /**
     * -1 means no row shows the check image.
     */
    private int selectedIndex = -1;

    public ChoiceListAdapter(Context context, List<ChoiceItem> items, int selectedIndex) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // An index other than -1 that is past the end, or given with null items, falls back to 0.
        // For example, 7 with five items checks row 0. Negative values other than -1 are kept and
        // match no row.
        if (selectedIndex != -1) {
            this.selectedIndex = (items == null || selectedIndex >= items.size()) ? 0 : selectedIndex;
        }

    }


    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        public void onItemSelected(Dialog dialog, int index);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public ChoiceItem itemAt(int position) {
        // Returns null for positions past the end of the list, which getView and isEnabled treat
        // as an empty or disabled row.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        View viewRet = null;
        if (convertView == null) {
            viewRet = inflater.inflate(R.layout.yf_dialog_list_view_item, null);
            holder = new ViewHolder2();
            holder.infoView = (TextView) viewRet.findViewById(R.id.item_info);
            holder.selectView = (ImageView) viewRet.findViewById(R.id.item_select);
            viewRet.setTag(holder);
        } else {
            viewRet = convertView;
            holder = (ViewHolder2) convertView.getTag();
        }
        ChoiceItem item = itemAt(position);
        if (item != null) {
            // The text is parsed as HTML, so markup and entities in ChoiceItem.text are rendered,
            // not shown literally.
            holder.infoView.setText(Html.fromHtml(item.text));
            holder.infoView.setEnabled(item.enabled);
        }
        // Unselected rows get a transparent color resource, so a recycled row view loses the check
        // image it showed for an earlier position.
        holder.selectView.setImageResource(position == selectedIndex ? R.drawable.yf_ic_single_choice_checked : R.color.transparent);
        return viewRet;
    }

    @Override
    public boolean isEnabled(int position) {
        ChoiceItem item = itemAt(position);
        return (item != null && item.enabled);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, clicks do nothing at all, not even moving the check mark.
        if (listener != null){
            ChoiceItem item = itemAt(position);
            if (item != null && item.enabled){
                selectedIndex = position;
                // The rows are redrawn with the new check before the listener runs, because the
                // listener may dismiss the dialog at once.
                notifyDataSetChanged();
                listener.onItemSelected(dialog,position);
            }
        }
    }

    class ViewHolder2 {
        TextView infoView;
        ImageView selectView;
    }

}
