/*
 * Backs the shopping list's RecyclerView with the caller's own ItemData list. Each change writes
 * to that list and then sends the matching notify call, so rows redraw without a full reload. A
 * row click goes through onItemClick to onItemEdit, which a screen overrides; it gets the item and
 * array copies of the name and unit suggestions. addItem and updateItem feed those suggestions
 * through addNameAndUnit, and setItemNames and setUnits replace them whole.
 */
package common;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import jp.gr.java_conf.siranet.shoppinglist.ItemData;
import jp.gr.java_conf.siranet.shoppinglist.R;

/**
 * Rows of the shopping list. It also holds the item names and units that the editor offers; an
 * added or edited item's name and unit join them when they are new.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy: every change here writes through to it, and
     * getItems hands that same list back.
     */
    private final ArrayList<ItemData> items;
    /**
     * These grow only by first use, through addNameAndUnit, and are offered to the editor in that
     * order.
     */
    private ArrayList<String> itemNames = new ArrayList<>();
    private ArrayList<String> units = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;
        final TextView memo;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.itemName);
            count = view.findViewById(R.id.itemCount);
            memo = view.findViewById(R.id.itemMemo);
        }
    }

    public ItemAdapter(Context context, ArrayList<ItemData> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read at click time because drag and swipe move rows after the
                // holder was made. NO_POSITION comes when the row was removed or the data changed
                // before the next layout, so such a click is dropped.
                int position = holder.getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemData item = items.get(position);
        holder.name.setText(item.getName());
        // Count and unit are joined with no space, so 3 and 本 show as 3本.
        holder.count.setText(item.getCount() + item.getUnit());
        holder.memo.setText(item.getMemo());
        // 購入済みは取り消し線を引いて薄く表示する
        boolean done = isDone(position);
        // The strike flag is cleared first because holders are recycled. Without that, a row that
        // was bound as done would keep its line when reused for an open item; the alpha is set
        // both ways for the same reason.
        int flags = holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG;
        holder.name.setPaintFlags(done ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags);
        holder.itemView.setAlpha(done ? 0.4f : 1f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 行のタップで、その商品の編集を求める
    protected void onItemClick(int position) {
        // toArray makes new arrays, so the editor gets copies, and nothing it does changes these
        // lists.
        onItemEdit(position, items.get(position),
                itemNames.toArray(new String[0]), units.toArray(new String[0]));
    }

    // The screen overrides this to open the editor.
    protected void onItemEdit(int position, ItemData itemData, String itemNames[], String units[]) {
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void updateItem(int position, ItemData itemData) {
        // position must be an existing row, from 0 to size-1, or ArrayList.set throws
        // IndexOutOfBoundsException.
        items.set(position, itemData);
        addNameAndUnit(itemData);
        notifyItemChanged(position);
    }

    // 新しい商品は一番上に入れる
    public void addItem(ItemData itemData) {
        // Inserting at 0 shifts every existing row down by one, so any row position held elsewhere
        // is now off by one.
        items.add(0, itemData);
        addNameAndUnit(itemData);
        notifyItemInserted(0);
    }

    private void addNameAndUnit(ItemData itemData) {
        // contains uses equals, so names that differ only in case or spacing are kept as separate
        // suggestions.
        if (!itemNames.contains(itemData.getName())) {
            itemNames.add(itemData.getName());
        }
        if (!units.contains(itemData.getUnit())) {
            units.add(itemData.getUnit());
        }
    }

    public boolean isDone(int position) {
        // getIsDone can be null for entries stored without the flag. Boolean.TRUE.equals reads
        // null as not done instead of failing on unboxing.
        return Boolean.TRUE.equals(items.get(position).getIsDone());
    }

    public void setDone(int position, boolean done) {
        items.get(position).setIsDone(done);
        notifyItemChanged(position);
    }

    public void moveItem(int from, int to) {
        // It removes, then inserts at to. With from 0 and to 2 on [a,b,c,d], remove gives [b,c,d]
        // and add gives [b,c,a,d], so the row ends at index to.
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    // ドラッグ中に隣り合う2行を入れ替える
    public void swapItems(int from, int to) {
        // For neighbouring rows this gives the same order as moveItem. For from 0 and to 2 on
        // [a,b,c,d], a swap would give [c,b,a,d] and move c too, so this fits only single steps.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    public ArrayList<ItemData> getItems() {
        return items;
    }

    /**
     * These getters hand back the live lists, so a caller's change shows in the next editor
     * request.
     */
    public ArrayList<String> getItemNames() {
        return itemNames;
    }

    public ArrayList<String> getUnits() {
        return units;
    }

    public void setItemNames(ArrayList<String> itemNames) {
        this.itemNames = itemNames;
    }

    public void setUnits(ArrayList<String> units) {
        this.units = units;
    }
}
