/*
 * Shows the saved accounts in a list dialog. Tapping a row picks that account, and a toggle shows
 * a delete icon on each row. The outer users field is the single source for the adapter, the row
 * click and the delete handler. The adapter reads it on every call, so a fresh list swapped in
 * after a delete appears once the adapter is invalidated. Picks and deletions both go to
 * UserAccountChangedListener: a picked row passes that user, and a deletion passes null.
 */
package com.xxx.sdk.widgets;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.util.List;

public class UserListDialog extends DialogFragment {

    private ListView listView;

    /**
     * Lets the framework re-create the fragment. An instance made this way has no user list and no
     * listener, so it lists no rows.
     */
    public UserListDialog() {
    }

    private UserListAdapter listAdapter;

    /**
     * Whether rows show their delete icons; flipped by the remove button and read in getView on
     * every bind.
     */
    private boolean isRemoveMode = false;

    public UserListDialog(List<SimpleUser> users,
                          UserAccountChangedListener changeListener) {
        // Kept as given until a deletion replaces it with a list reloaded from DataManager.
        this.users = users;
        this.changeListener = changeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明背景

        View ret = inflater.inflate(ResourceUtils.getResourceID(getActivity(),
                "R.layout.x_userslist_dialog"), container);

        final Button btnRemove  = (Button) ret.findViewById(ResourceUtils.getResourceID(getActivity(),"R.id.x_userlist_remove"));
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Each tap flips the mode and swaps the button image; the pressed drawable
                    // marks remove mode as on.
                    if(isRemoveMode){
                        isRemoveMode = false;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(),"R.drawable.x_userlist_remove"));
                    }else{
                        isRemoveMode = true;
                        btnRemove.setBackgroundResource(ResourceUtils.getResourceID(getActivity(),"R.drawable.x_userlist_remove_pressed"));
                    }
                    // Invalidating makes the list rebind every row, so the delete icons and name
                    // padding follow the new mode.
                    listAdapter.notifyDataSetInvalidated();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        listView = (ListView) ret.findViewById(ResourceUtils.getResourceID(
                getActivity(), "R.id.x_userlist"));
        listAdapter = new UserListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The user is read before dismissing; position indexes users directly, matching
                // getItemId.
                SimpleUser u = users.get(position);
                dismissAllowingStateLoss();
                if (changeListener != null) {
                    changeListener.onUserChanged(u);
                }
            }
        });

        return ret;
    }

    private List<SimpleUser> users;

    private UserAccountChangedListener changeListener;

    class UserListAdapter extends BaseAdapter {
        private Context context;

        public UserListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list, as with the no-arg constructor, gives zero rows instead of an error.
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserListCache cache = null;
            // Rows are looked up once when first inflated, and recycled rows get their views back
            // from the tag.
            if (convertView == null) {
                // Inflated through the application's inflater with no parent, while the ids are
                // resolved with the adapter's context.
                convertView = ((LayoutInflater) SdkManager.getInstance()
                        .getApplication()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(ResourceUtils.getResourceID(context,
                                "R.layout.x_userslist_item"), null);

                cache = new UserListCache();
                cache.txtUsername = (TextView) convertView
                        .findViewById(ResourceUtils.getResourceID(context,
                                "R.id.x_username"));
                cache.btnRemove = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.x_del_button"));
                cache.btnCheck = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.x_curr_user_check"));
                convertView.setTag(cache);
            } else {
                cache = (UserListCache) convertView.getTag();
            }

            SimpleUser u = users.get(position);
            cache.txtUsername.setText(u.getUsername());

            if(u.isCurrSelected()){
                cache.btnCheck.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the check mark's space, so the names stay aligned whether or not
                // the row is the current user.
                cache.btnCheck.setVisibility(View.INVISIBLE);
            }

            // Reset on every bind, so a recycled row's delete icon holds its current position for
            // the shared onRemoveClickListener.
            cache.btnRemove.setTag(position);
            cache.btnRemove.setOnClickListener(onRemoveClickListener);

            if(isRemoveMode){
                cache.btnRemove.setVisibility(View.VISIBLE);
                cache.txtUsername.setPadding(DimenUtils.dp2px(context.getResources(),0),0,0,0);
            }else{
                cache.btnRemove.setVisibility(View.GONE);
                // Outside remove mode the icon is GONE and the name gets 20 - 11 = 9 dp of left
                // padding, converted by dp2px; remove mode uses 0 dp.
                cache.txtUsername.setPadding(DimenUtils.dp2px(context.getResources(),20-11),0,0,0);
            }

            return convertView;
        }
        class UserListCache {
            public TextView txtUsername;
            public ImageView btnRemove;
            public ImageView btnCheck;
        }
    }

    /**
     * One listener serves every row's delete icon and finds the user from the Integer position in
     * the icon's tag.
     */
    private View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            SimpleUser user = users.get(index);
            DataManager.getInstance().removeLoginedUser(getActivity(),user);

            // The list is reloaded from DataManager after the removal, so positions bound from now
            // on match the stored accounts.
            users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(getActivity());

            listAdapter.notifyDataSetInvalidated();

            if(changeListener!=null){
                // null tells the listener that an account was deleted rather than chosen; the
                // dialog stays open and stays in remove mode.
                changeListener.onUserChanged(null);
            }
        }
    };

    public interface UserAccountChangedListener {
        void onUserChanged(SimpleUser user);
    }
}
