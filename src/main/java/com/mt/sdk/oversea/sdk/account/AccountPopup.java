/*
 * Shows the saved accounts as a drop-down list under an anchor view and reports the user's choice
 * through OnAccountSelectListener. The list passed in is used directly, not copied, so the row
 * delete icon shrinks the caller's list as well as removing the entry from AccountCache. Choosing
 * a row, by tap or by long press, notifies the listener and then dismisses the popup, which in
 * turn fires onDismissed. After release() every reference is null and showAt does nothing.
 */
package com.mt.sdk.oversea.sdk.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mt.sdk.framework.common.ResUtil;

import java.util.LinkedList;

public class AccountPopup {
  private PopupWindow popupWindow;
  private Context context;
  private ListView listView;
  private AccountAdapter adapter;
  private OnAccountSelectListener listener;
  /**
   * Shared with the caller: the adapter reads it on every draw and the delete handler removes from
   * it.
   */
  private LinkedList<Account> accounts;
  private int width;

  public AccountPopup(Context context, int width, LinkedList<Account> accounts, OnAccountSelectListener listener) {
    this.context = context;
    this.accounts = accounts;
    setup(width, listener);
  }

  private void setup(int width, OnAccountSelectListener listener) {
    this.width = width;
    this.listener = listener;

    listView = new ListView(context);
    listView.setVerticalScrollBarEnabled(false);
    listView.setCacheColorHint(Color.WHITE);
    listView.setFocusable(false);
    listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
    listView.setDividerHeight(1);
    listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    listView.setBackgroundResource(ResUtil.getDrawableID("tn_ova_pop_bg", context));

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AccountPopup.this.listener != null) {
          AccountPopup.this.listener.onAccountSelected(accounts.get(position));
        }
        if (popupWindow != null) {
          popupWindow.dismiss();
        }
      }
    });

    // A long press behaves exactly like a tap; returning true consumes the event so no click
    // follows it.
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (AccountPopup.this.listener != null) {
          AccountPopup.this.listener.onAccountSelected(accounts.get(position));
        }
        if (popupWindow != null) {
          popupWindow.dismiss();
        }
        return true;
      }
    });

    // Width comes from the caller and height wraps the content. The final true makes the window
    // focusable, so it receives key events such as back.
    popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // An empty background drawable is set because on some platform versions PopupWindow only
    // dismisses on outside touches when a background is present.
    popupWindow.setBackgroundDrawable(new ColorDrawable());
    popupWindow.setFocusable(true);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);

    adapter = new AccountAdapter();
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

    // Runs on every dismissal, including after a selection and from release(), so onDismissed can
    // follow onAccountSelected.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      public void onDismiss() {
        if (AccountPopup.this.listener != null) {
          AccountPopup.this.listener.onDismissed();
        }
      }
    });
  }

  /**
   * Acts as a toggle: a call while the popup is showing dismisses it. An empty or null list
   * dismisses instead of showing an empty drop-down.
   */
  public void showAt(View anchorView) {
    if (popupWindow != null) {
      if (accounts == null || accounts.size() == 0 || popupWindow.isShowing()) {
        popupWindow.dismiss();
      } else {
        popupWindow.showAsDropDown(anchorView);
      }
    }
  }

  /**
   * Dismissing first fires onDismissed while listener is still set. Afterwards every field is
   * null, so this instance cannot be shown again.
   */
  public void release() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
    popupWindow = null;
    context = null;
    listView = null;
    adapter = null;
    listener = null;
    accounts = null;
  }

  private class AccountAdapter extends BaseAdapter {
    AccountAdapter() {
    }

    public int getCount() {
      return accounts.size();
    }

    public Object getItem(int position) {
      return accounts.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Rows are recycled through ViewHolder tags. The delete listener is reattached on every bind
     * because the captured position changes as views are reused.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutID("tn_ova_pop_item_view", context), null);
        holder = new ViewHolder();
        holder.nameView = convertView.findViewById(ResUtil.getID("name_tv", context));
        holder.deleteButton = convertView.findViewById(ResUtil.getID("del_img", context));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }

      holder.nameView.setText(accounts.get(position).getUserName());

      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Removes the entry from AccountCache before the list, while position still points at
          // the tapped account. In the reverse order the next account would be passed instead.
          AccountCache.remove(accounts.get(position));
          accounts.remove(position);
          notifyDataSetChanged();
          if (accounts.isEmpty()) {
            // With no accounts left, the whole popup is torn down, which dismisses it and notifies
            // onDismissed.
            release();
          }
        }
      });

      return convertView;
    }

    private class ViewHolder {
      private TextView nameView;
      private ImageView deleteButton;

      private ViewHolder() {
      }
    }
  }

  public interface OnAccountSelectListener {
    void onAccountSelected(Account account);

    void onDismissed();
  }
}
