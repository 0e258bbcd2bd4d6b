/*
 * Lets the user pick one contact from the current account's local contact table and hands it back
 * to the caller as the activity result. On create, a background LoadTask calls getContacts, which
 * reads every contact row for the account, keeps contact types 1 and 2, and builds two top-level
 * groups. Each group's children form one flat list: a label row for each group name, followed by
 * that name's contacts. The finished list goes to ChatFriendsAdapter on the main thread, which
 * draws labels and contacts as two child view types. Tapping a contact row sets RESULT_OK with the
 * Contact under the "contact" extra and finishes.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.im.bean.Contact;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFriendsActivity extends SchoolActivity {

    /**
     * Set once in onCreate. It has no adapter until LoadTask attaches one after loading.
     */
    private ExpandableListView mList;

    /**
     * Convenience launcher that puts the given text under the "sendmsg" extra.
     */
    public static void start(Context context, String sendmsg) {
        Intent intent = new Intent(context, ChatFriendsActivity.class);
        intent.putExtra("sendmsg", sendmsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_contact_friends);

        setTitle(R.string.contact);
        mList = (ExpandableListView) findViewById(R.id.expandable_list);
        // Only EntityItem rows end a selection. Label rows are already unselectable through
        // isChildSelectable, and the instanceof check returns false for them so the list handles
        // the click itself.
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                Item item = (Item) parent.getExpandableListAdapter().getChild(
                        groupPosition, childPosition);
                if (item instanceof EntityItem) {
                    EntityItem entityItem = (EntityItem) item;
                    Contact c = entityItem.contact;
                    Intent data = new Intent();
                    data.putExtra("contact", c);
                    setResult(RESULT_OK, data);
                    finish();
                    // Returning true marks the click as consumed once the chosen contact has been
                    // set as the result.
                    return true;
                }
                return false;
            }
        });
        // Contacts are read from the content provider off the main thread, so the list stays empty
        // until LoadTask finishes.
        new LoadTask().execute();
    }

    /**
     * Runs on the LoadTask background thread. Returns exactly two groups, friends first and
     * classes second, even when one of them has no members; contacts of any other type are
     * dropped. Example: friend A in "Family" and friends B and C in "Work" give children such as
     * [label Work (2), B, C, label Family (1), A]. The label order follows HashMap iteration and
     * is not sorted.
     */
    private List<Group> getContacts() {
        List<Group> groups = new ArrayList<Group>();
        List<Contact> contacts = new ArrayList<Contact>();
        // A null projection and sort order fetch all columns in the provider's default order. Only
        // rows whose account_name matches the signed-in account are returned.
        Cursor cursor = getContentResolver().query(Ws.ContactTable.CONTENT_URI,
                null, "account_name=?", new String[] { getAccountName() },
                null);
        // The row count drives the loop, so an empty result skips it and only the close runs.
        int rowNums = cursor.getCount();
        cursor.moveToFirst();
        for (int i = 0; i < rowNums; i++) {
            contacts.add(Contact.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        // contact type 1: friends
        List<Contact> friendsContact = new ArrayList<Contact>();
        for (Contact c : contacts) {
            if (c.getContactType() == 1) {
                friendsContact.add(c);
            }
        }
        // Buckets friends by group name, keeping each bucket in cursor order.
        Map<String, List<Contact>> map = new HashMap<String, List<Contact>>();
        for (Contact c : friendsContact) {
            if (map.containsKey(c.getGroupName())) {
                List<Contact> list = map.get(c.getGroupName());
                list.add(c);
            } else {
                List<Contact> list = new ArrayList<Contact>();
                map.put(c.getGroupName(), list);
                list.add(c);
            }
        }
        Group group = new Group();
        group.name = getString(R.string.friends);
        group.groups = new ArrayList<Item>();
        // Flattens each bucket into the child list: a LabelItem, then its contacts. num is filled
        // in after the contacts are added, so it equals the bucket size.
        for (String key : map.keySet()) {
            LabelItem label = new LabelItem(key);
            group.groups.add(label);
            List<Contact> list = map.get(key);
            for (Contact c : list) {
                group.groups.add(new EntityItem(c));
            }
            label.num = list.size();
        }
        groups.add(group);

        // contact type 2: classes
        List<Contact> classContact = new ArrayList<Contact>();
        for (Contact c : contacts) {
            if (c.getContactType() == 2) {
                classContact.add(c);
            }
        }
        map = new HashMap<String, List<Contact>>();
        for (Contact c : classContact) {
            if (map.containsKey(c.getGroupName())) {
                List<Contact> list = map.get(c.getGroupName());
                list.add(c);
            } else {
                List<Contact> list = new ArrayList<Contact>();
                map.put(c.getGroupName(), list);
                list.add(c);
            }
        }
        group = new Group();
        group.name = getString(R.string.classes);
        group.groups = new ArrayList<Item>();
        for (String key : map.keySet()) {
            LabelItem label = new LabelItem(key);
            group.groups.add(label);
            List<Contact> list = map.get(key);
            for (Contact c : list) {
                group.groups.add(new EntityItem(c));
            }
            label.num = list.size();
        }
        groups.add(group);

        return groups;
    }

    /**
     * Top-level row: name is the header text, and groups holds the flattened label and contact
     * children shown beneath it.
     */
    static class Group {
        String name;
        List<Item> groups;
    }

    /**
     * type doubles as the adapter's child view type, so LABEL and ENTITY must stay within 0 to
     * getChildTypeCount() minus one.
     */
    static class Item {
        static int LABEL = 0;
        static int ENTITY = 1;
        int type;

        public Item(int type) {
            super();
            this.type = type;
        }
    }

    /**
     * Non-clickable header naming one group; num is the count of contacts listed after it.
     */
    static class LabelItem extends Item {
        String name;
        int num;

        public LabelItem(String name) {
            super(LABEL);
            this.name = name;
        }
    }

    static class EntityItem extends Item {
        Contact contact;

        public EntityItem(Contact contact) {
            super(ENTITY);
            this.contact = contact;
        }
    }

    /**
     * Serves the prebuilt groups as they are; the list is not changed after construction.
     */
    class ChatFriendsAdapter extends BaseExpandableListAdapter {
        private List<Group> mGroups;

        ChatFriendsAdapter(List<Group> groups) {
            mGroups = groups;
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).groups.size();
        }

        @Override
        public Group getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Item getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).groups.get(childPosition);
        }

        /**
         * Every id is 0, and hasStableIds returns false so the list does not rely on them.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            // Reuses the recycled header view when one is supplied. Group headers have a single
            // layout, so no type check is needed.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.chat_contact_group_item, parent, false);
            }
            Group group = getGroup(groupPosition);
            TextView nameView = (TextView) convertView
                    .findViewById(R.id.group_name);
            nameView.setText(group.name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            Item item = getChild(groupPosition, childPosition);
            // Each branch reuses convertView only when its tag holder matches the row's type.
            // Otherwise it inflates the right layout and caches that layout's views in a new
            // holder.
            if (getChildType(groupPosition, childPosition) == Item.LABEL) {
                LabelItem labelItem = (LabelItem) item;
                LabelHolder holder;
                if (convertView != null
                        && convertView.getTag() instanceof LabelHolder) {
                    holder = (LabelHolder) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.chat_contact_label_item, parent, false);
                    holder = new LabelHolder();
                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.name_text);
                    holder.numView = (TextView) convertView
                            .findViewById(R.id.num_text);
                    convertView.setTag(holder);
                }
                holder.nameView.setText(labelItem.name);
                // The count is formatted through the number_format string resource, e.g. num 2 for
                // a label followed by two contacts.
                holder.numView.setText(getString(R.string.number_format,
                        labelItem.num));
            } else if (getChildType(groupPosition, childPosition) == Item.ENTITY) {
                EntityItem entityItem = (EntityItem) item;
                EntityHolder holder;
                if (convertView != null
                        && convertView.getTag() instanceof EntityHolder) {
                    holder = (EntityHolder) convertView.getTag();
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.chat_contact_item, parent, false);
                    holder = new EntityHolder();
                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.name_text);
                    holder.avatarView = (ImageView) convertView
                            .findViewById(R.id.avatar_image);
                    convertView.setTag(holder);
                }
                holder.nameView.setText(entityItem.contact.getName());
                // Avatar loading is left to ImageUtils, given the contact's URL and the recycled
                // image view.
                ImageUtils.displayAvatar(entityItem.contact.getAvatarUrl(),
                        holder.avatarView);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Label rows return false, so only contact rows can be clicked.
            return getChild(groupPosition, childPosition).type != Item.LABEL;
        }

        @Override
        public int getChildTypeCount() {
            // Two child view types, matching Item.LABEL and Item.ENTITY.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition).type;
        }
    }

    /**
     * Cached views of a label row, stored as the row's tag so recycling can tell it apart from a
     * contact row.
     */
    class LabelHolder {
        TextView nameView;
        TextView numView;
    }

    /**
     * Cached views of a contact row, kept as the row's tag alongside the avatar loaded into it.
     */
    class EntityHolder {
        ImageView avatarView;
        TextView nameView;
    }

    /**
     * getContacts runs on the background thread; the adapter is created and set on the main thread
     * in onPostExecute.
     */
    class LoadTask extends AsyncTask<Void, Void, List<Group>> {

        @Override
        protected List<Group> doInBackground(Void... params) {
            return getContacts();
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            mList.setAdapter(new ChatFriendsAdapter(result));
        }
    }
}
