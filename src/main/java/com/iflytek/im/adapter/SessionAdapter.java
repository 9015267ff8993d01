/*
 * Renders the conversation list from a database cursor: each row shows a title, time, avatar, last
 * message with emoji spans, an unread marker and an error icon. The come_from column splits rows
 * into contact sessions (1) and team sessions (2). getShowName and getTypeFromCursor apply that
 * same split and are static, so code holding a cursor can use them without an adapter. newView
 * builds and tags a ViewHolder, and bindView reads it back and sets every field on each bind,
 * since views are recycled.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.utils.DateUtils;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.utils.MyXMPPStringUtils;
import com.iflytek.im.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SessionAdapter extends CursorAdapter {

    private static final String TAG = SessionAdapter.class.getSimpleName();

    private ViewHolder mViewHolder = null;

    public SessionAdapter(Context context) {
        // Starts with no cursor and no flags; rows appear once a cursor is swapped in.
        super(context, null, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_session, null);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.session_title);
        holder.avatarView = (ImageView) view.findViewById(R.id.session_avatar);
        holder.timestampView = (TextView) view.findViewById(R.id.session_timestamp);
        holder.tipView = (ImageView) view.findViewById(R.id.session_tip);
        holder.contentView = (TextView) view.findViewById(R.id.session_content);
        holder.sessionView = (LinearLayout) view.findViewById(R.id.session);
        view.setTag(holder);
        return view;
    }

    public static String getShowName(Cursor cursor) {
        // An empty string is returned for any come_from value other than 1 or 2.
        String showName = "";
        int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
        switch (comeFrom) {
        case 1:
            showName = MyXMPPStringUtils.antiEscapeJid(getProperName(cursor));
            break;
        case 2:
            showName = getProperGroupName(cursor);
            break;
        default:
            break;
        }
        return showName;
    }

    private static String getProperName(Cursor cursor) {
        // Falls back in order through session_mark, session_nick and session_real, then the local
        // part of _participantid, taking the first non-empty value.
        String participantName = cursor.getString(cursor.getColumnIndex("session_mark"));
        if (TextUtils.isEmpty(participantName)) {
            participantName = cursor.getString(cursor.getColumnIndex("session_nick"));
            if (TextUtils.isEmpty(participantName)) {
                participantName = cursor.getString(cursor.getColumnIndex("session_real"));
                if (TextUtils.isEmpty(participantName)) {
                    participantName = cursor.getString(cursor
                            .getColumnIndex("_participantid"));
                    participantName = MyXMPPStringUtils.parseLocalpart(participantName);
                }
            }
        }
        return participantName;
    }

    private static String getProperGroupName(Cursor cursor) {
        // Falls back to session_nick, which is passed through defaultGroupName, and when that is
        // empty too, to the local part of session_real.
        String participantName = cursor.getString(cursor.getColumnIndex("session_mark"));
        if (TextUtils.isEmpty(participantName)) {
            participantName = cursor.getString(cursor.getColumnIndex("session_nick"));
            if (TextUtils.isEmpty(participantName)) {
                participantName = MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor
                        .getColumnIndex("session_real")));
            } else {
                participantName = StringUtils.defaultGroupName(participantName);
            }
        }
        return participantName;
    }

    public static int getTypeFromCursor(Cursor cursor) {
        int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
        // 1 maps to a contact session, 2 to a team session, and any other value to the bare
        // session mask.
        if (comeFrom == 1)
            return SearchUpshot.TYPE_SESSION_CONTACT;
        return comeFrom == 2 ? SearchUpshot.TYPE_SESSION_TEAM
                : SearchUpshot.MASK_TYPE_SESSION;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is kept in a field that is overwritten on each bind, so it refers only to the
        // row currently being bound.
        mViewHolder = (ViewHolder) view.getTag();
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        mViewHolder.timestampView.setText(DateUtils.getFriendlyFormatTimeByDate(context, timestamp));
        // The last message text keeps its emoji spans, which emoBuilder preserves when a prefix is
        // added.
        CharSequence msgTxt = EmoUtils.parseEmoSpans(context,
                cursor.getString(cursor.getColumnIndex("content")), 18);
        int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
        int unread = cursor.getInt(cursor.getColumnIndex("unread"));
        String unreadStr;
        // Counts above 99 are capped in the label: 150 shows as 99+, and 7 shows as 7.
        if (unread > 99) {
            unreadStr = "99+";
        } else {
            unreadStr = "" + unread;
        }
        mViewHolder.titleView.setText(getShowName(cursor));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        switch (comeFrom) {
        case 1: {
            // Unread contact sessions show the tip icon and prefix the message with the unread
            // count.
            if (unread > 0) {
                mViewHolder.tipView.setVisibility(View.VISIBLE);
                mViewHolder.contentView.setText(emoBuilder(
                        context.getString(R.string.tip_say, unreadStr), msgTxt));
            } else {
                mViewHolder.tipView.setVisibility(View.GONE);
                mViewHolder.contentView.setText(msgTxt);
            }
            String avatarId = cursor.getString(cursor.getColumnIndex("session_avatar"));
            ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(avatarId),
                    mViewHolder.avatarView);
        }
            break;
        case 2: {
            mViewHolder.avatarView.setImageResource(R.drawable.default_group);
            String who = cursor.getString(cursor.getColumnIndex("sender"));
            // For received group messages the prefix names the sender, and an empty message shows
            // nothing rather than a bare prefix; sent group messages are shown like contact
            // messages.
            if (MessageConstant.isMessageRecv(status)) {
                if (unread > 0) {
                    mViewHolder.tipView.setVisibility(View.VISIBLE);
                    mViewHolder
                            .contentView.setText(TextUtils.isEmpty(msgTxt) ? "" : emoBuilder(
                                    context.getString(R.string.tip_who_say, unreadStr, who), msgTxt));
                } else {
                    mViewHolder.tipView.setVisibility(View.GONE);
                    mViewHolder.contentView.setText(TextUtils.isEmpty(msgTxt) ? "" : emoBuilder(
                            context.getString(R.string.who_say, who), msgTxt));
                }
            } else {
                if (unread > 0) {
                    mViewHolder.tipView.setVisibility(View.VISIBLE);
                    mViewHolder.contentView.setText(emoBuilder(
                            context.getString(R.string.tip_say, unreadStr), msgTxt));
                } else {
                    mViewHolder.tipView.setVisibility(View.GONE);
                    mViewHolder.contentView.setText(msgTxt);
                }
            }
        }
            break;
        default:
            break;
        }
        // Status 4 adds the msg_error icon and every other status clears it, which a recycled row
        // needs so the icon does not linger.
        if (4 == status) {
            ViewUtils.setCompoundDrawables(mViewHolder.contentView,
                    context.getResources().getDrawable(R.drawable.msg_error), null, null, null);
        } else {
            ViewUtils.setCompoundDrawables(mViewHolder.contentView, null, null, null, null);
        }
        // A positive _priority gives the row the deeper background; otherwise the normal one is
        // set, again overwriting what a recycled view had.
        if (cursor.getInt(cursor.getColumnIndex("_priority")) > 0) {
            mViewHolder.sessionView.setBackgroundResource(R.drawable.item_deep_white_selector);
        } else {
            mViewHolder.sessionView.setBackgroundResource(R.drawable.item_white_selector);
        }
    }

    /**
     * SpannableStringBuilder keeps the spans of msgTxt, so emoji images survive behind the
     * plain-text prefix.
     */
    private CharSequence emoBuilder(CharSequence prefix, CharSequence msgTxt) {
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        builder.append(msgTxt);
        return builder;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView avatarView;
        TextView timestampView;
        TextView contentView;
        ImageView tipView;
        LinearLayout sessionView;
    }

    public void onDestroy() {
    }
}
