/*
 * Shows search results as head rows and result rows, highlighting the search keyword inside each
 * result's text. setSearchUpshot stores the keyword in lower case along with the result list, then
 * redraws. getView picks a layout from the result type, fills it, and finally calls
 * refreshCheckView, a hook that hides the checkbox here and can be overridden to show one.
 * mContext and mSearchUpshots are protected so subclasses can read the context and the current
 * results.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.search.ContactSearch;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.SessionSearch;
import com.iflytek.im.search.TeamSearch;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter {

    protected Context mContext = null;
    private LayoutInflater mInflater = null;

    private String mKeyword = null;
    /**
     * Set only by setSearchUpshot and null until then, which gives a count of zero.
     */
    protected List<SearchUpshot> mSearchUpshots = null;

    private static final int ITEM_COUNT = 5;

    public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the index of the first result whose upshot id equals userId; null entries still
     * count toward the index, and an empty id or no match gives -1.
     */
    private int getPosition(String userId) {
        int index = 0;
        if (!TextUtils.isEmpty(userId)) {
            boolean find = false;
            for (SearchUpshot shot : mSearchUpshots) {
                if (null != shot && userId.equals(shot.getUpshotId())) {
                    find = true;
                    break;
                }
                index++;
            }
            if (!find) {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        int itemValue = -1;
        SearchUpshot shot = getItem(position);
        if (null != shot) {
            // One recycled layout for the head rows, one for all result rows.
            itemValue = shot.getUpshotType() == SearchUpshot.TYPE_HEAD ? 0 : 1;
        }
        return itemValue;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which are 0 and 1.
        return ITEM_COUNT;
    }

    public void setSearchUpshot(String keyword, List<SearchUpshot> upshots) {
        // The previous list is cleared in place before being swapped out, so any other holder of
        // that same list object sees it emptied.
        if (null != mSearchUpshots) {
            mSearchUpshots.clear();
        }
        if (null != keyword) {
            // Lowercased once here with a fixed locale so getView can match it case-insensitively
            // against text lowercased the same way.
            mKeyword = keyword.toLowerCase(Locale.ENGLISH);
        } else {
            mKeyword = null;
        }
        mSearchUpshots = upshots;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSearchUpshots == null ? 0 : mSearchUpshots.size();
    }

    @Override
    public SearchUpshot getItem(int position) {
        return mSearchUpshots != null && position < mSearchUpshots.size() ? mSearchUpshots.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchUpshot upshot = getItem(position);
        // With no keyword set, nothing is bound and convertView is returned as given, possibly
        // null.
        if (null != upshot && null != mKeyword) {
            int type = upshot.getUpshotType();
            String upStr = MyXMPPStringUtils.antiEscapeJid(upshot.getUpshotStr());
            // Only the bits under MASK choose the layout; the full type is still used below to
            // pick the team avatar.
            switch (type & SearchUpshot.MASK) {
            case SearchUpshot.TYPE_HEAD: {
                ViewHolder holder;
                if (null == convertView) {
                    convertView = mInflater.inflate(R.layout.item_upshot_nil, null);
                    holder = new ViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.upshot_head);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String userName = upshot.getUpshotTitle();
                // Both replaceHead calls run on every head title, so whichever applies rewrites
                // it.
                userName = ContactSearch.replaceHead(mContext, userName);
                userName = TeamSearch.replaceHead(mContext, userName);
                holder.nameView.setText(userName);
            }
                break;
            case SearchUpshot.TYPE_CONTACT:
            case SearchUpshot.TYPE_TEAM:
                // Contact and team text is rewritten by ContactSearch first and then shares the
                // session path, so it passes through both replaceContent calls.
                upStr = ContactSearch.replaceContent(mContext, upStr);
                // fall through
            case SearchUpshot.MASK_TYPE_SESSION:
                upStr = SessionSearch.replaceContent(mContext, upStr);
                ViewHolder holder;
                if (null == convertView) {
                    convertView = mInflater.inflate(R.layout.item_upshot_list, null);
                    holder = new ViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.upshot_name);
                    holder.contentView = (TextView) convertView.findViewById(R.id.upshot_str);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.upshot_avatar);
                    holder.checkView = (CheckBox) convertView.findViewById(R.id.upshot_check);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String userId = upshot.getUpshotId();
                String userName = upshot.getUpshotTitle();
                String avatar = upshot.getAvatarId();
                holder.nameView.setText(userName);
                // Team results, including team sessions, use the fixed group drawable instead of a
                // loaded avatar.
                if (type == SearchUpshot.TYPE_TEAM || type == SearchUpshot.TYPE_SESSION_TEAM) {
                    holder.avatarView.setImageResource(R.drawable.default_group);
                } else {
                    ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatar),
                            holder.avatarView);
                }
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                // Matching uses the lowercased text, but the substrings come from the original, so
                // its case is kept. For upStr "Alice Wong" and keyword "wong", index is 6, and the
                // text becomes "Alice " followed by "Wong" wrapped in a red font tag.
                int index = upStr.toLowerCase(Locale.ENGLISH).indexOf(mKeyword);
                if (index >= 0) {
                    holder.contentView.setText(Html.fromHtml(upStr.substring(0, index)
                            + "<font color='red'>" + upStr.substring(index, mKeyword.length() + index)
                            + "</font>" + upStr.substring(mKeyword.length() + index)));
                } else {
                    holder.contentView.setText(upStr);
                }

                // Called last so an override sees a row that is already filled in.
                refreshCheckView(holder.checkView, userId, userName, avatar);
                break;
            default:
                break;
            }
        }
        return convertView;
    }

    /**
     * This default hook hides the checkbox; subclasses that allow picking override it.
     */
    protected void refreshCheckView(CheckBox checkBox, String userId, String nickName, String photo) {
        checkBox.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        TextView nameView;
        TextView contentView;
        ImageView avatarView;
        CheckBox checkView;
    }
}
