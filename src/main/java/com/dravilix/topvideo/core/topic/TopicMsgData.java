/*
 * Keeps a topic's message list in which the user's own locally stored messages are merged with
 * pages of server items and ordered newest first by create_time. Each load call, either a full
 * reset through setTopicMsgDataList or an append through addNewerTopicMsgData and
 * addMoreTopicMsgData, runs the server items through mergeServerItems, re-sorts, and recomputes
 * the header, footer and total positions that getDisplayList uses to slice the view. A server item
 * that matches a local message by positive id or by md is folded into that local message and
 * reported to the MsgListener instead of being added again. Removals and upload updates edit both
 * lists, so localMsgs and mergedMsgs must be kept in step.
 */
package com.dravilix.topvideo.core.topic;

import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.topic.api.result.TopicMessageItem;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TopicMsgData {
    private final static String TAG = "TopicMsgData";

    /**
     * Holds the very list object passed to the constructor, not a copy, so removals here also
     * change the caller's list; it may be null when there are no own messages.
     */
    private List<TopicMessage> localMsgs;
    /**
     * Local messages plus unmatched server items, newest first; it is null until the first
     * setTopicMsgDataList and again after clearMsgs, which is how isMergedNull tells the manager
     * that a full reset is due.
     */
    private List<TopicMessage> mergedMsgs;
    private int headerPos;
    private int footerPos;
    /**
     * Merged row count last set by updateMsgDataPos and lowered by the remove methods; it is the
     * value the load methods return.
     */
    private int totalPos = 0;
    /**
     * Server-reported row count, stored by the caller and only read back here.
     */
    private int totalRows = 0;
    private MsgListener listener;
    /**
     * Number of server items matched to local messages so far; setTopicMsgDataList resets it and
     * the append methods add to it.
     */
    private int matchCount;

    public TopicMsgData(List<TopicMessage> msgs) {
        localMsgs = msgs;
    }

    public interface MsgListener {
        void onMessageMatched(TopicMessage msg);
    }

    public void setListener(MsgListener l) {
        listener = l;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public TopicMsgData setTotalRows(int totalRows) {
        this.totalRows = totalRows;
        return this;
    }

    /**
     * Rebuilds from scratch: the old merged list is dropped and local messages are copied in
     * first, so server items can match or be deduplicated against them; total is only logged, and
     * the merged size is returned.
     */
    public int setTopicMsgDataList(int total, List<TopicMessageItem> datas) {
        Log.d(TAG, "setTopicMsgDataList->total=" + total);
        clearMsgs();
        matchCount = 0;
        mergedMsgs = Collections.synchronizedList(new ArrayList<TopicMessage>());
        if (localMsgs != null) {
            mergedMsgs.addAll(localMsgs);
        }
        // A null datas list leaves only the local messages, which is how the manager shows own
        // messages when the first server page is empty.
        int matchCount = mergeServerItems(datas);
        // Sorting must follow the merge because new server items are appended at the end.
        sortByCreateTime(mergedMsgs);
        this.matchCount = matchCount;
        Log.d(TAG, "setTopicMsgDataList->list.size()=" + getMergedCount() + "->mFooterPos="
                + footerPos + "->mMatchMsgCount=" + this.matchCount);
        updateMsgDataPos();
        return totalPos;
    }

    public int getLocalCount() {
        return localMsgs == null ? 0 : localMsgs.size();
    }

    private int getMergedCount() {
        return mergedMsgs == null ? 0 : mergedMsgs.size();
    }

    public boolean isMergedNull() {
        return mergedMsgs == null;
    }

    public boolean isLocalEmpty() {
        return localMsgs == null || localMsgs.size() == 0;
    }

    /**
     * Appends to the existing merged list, so mergedMsgs must be non-null here; the manager only
     * calls this when isMergedNull is false.
     */
    public int addNewerTopicMsgData(int total, List<TopicMessageItem> datas) {
        Log.d(TAG, "addNewerTopicMsgData->total=" + total);
        int matchCount = mergeServerItems(datas);
        sortByCreateTime(mergedMsgs);
        // Unlike the full reset, matches accumulate across pages.
        this.matchCount += matchCount;
        Log.d(TAG, "addNewerTopicMsgData->list.size()=" + getMergedCount() + "->mFooterPos="
                + footerPos + "->mMatchMsgCount=" + this.matchCount);
        updateMsgDataPos();
        return totalPos;
    }

    /**
     * Worked example: 10 merged, 3 local, 3 matched gives total 10 and a footer at index 9. The
     * local messages are already inside mergedMsgs, so the merged size alone gives the total.
     */
    private void updateMsgDataPos() {
        // headerPos is only ever set to 0, so the display slice starts at the newest row.
        headerPos = 0;
        totalPos = getMergedCount();
        footerPos = totalPos - 1;
        Log.d(TAG, "updateMsgDataPos total=" + totalPos + " footer=" + footerPos + " mHeaderPos="
                + headerPos);
    }

    /**
     * Same steps as addNewerTopicMsgData; whether a page is older or newer is decided by the
     * request, not here.
     */
    public int addMoreTopicMsgData(int total, List<TopicMessageItem> datas) {
        Log.d(TAG, "addMoreTopicMsgData->total=" + total);
        int matchCount = mergeServerItems(datas);
        sortByCreateTime(mergedMsgs);
        this.matchCount += matchCount;
        Log.d(TAG, "addMoreTopicMsgData->list.size()=" + getMergedCount() + "->mFooterPos="
                + footerPos + "->mMatchMsgCount=" + this.matchCount);
        updateMsgDataPos();
        return totalPos;
    }

    /**
     * True when the footer points at the last merged index, for example 10 rows with footerPos 9;
     * after removeById drops a row, 9 rows give 8, which is not 9, so this turns false until
     * resetFooterPos runs.
     */
    public boolean isAtFooter() {
        return getMergedCount() - 1 == footerPos;
    }

    /**
     * Moves the footer to the last merged index and returns the merged count, so the next
     * getDisplayList covers every row.
     */
    public int resetFooterPos() {
        int total = getMergedCount();
        footerPos = total - 1;
        return total;
    }

    /**
     * Removes the first local message that matches, and only then the first merged message that
     * matches the same way; true means both removals happened.
     */
    public boolean removeByTaskOrVd(String taskId, String vd) {
        boolean removed = false;
        for (Iterator<TopicMessage> it = localMsgs.iterator(); it.hasNext();) {
            TopicMessage msg = it.next();
            // && binds tighter than ||, so a message matches when its taskId is non-empty and
            // equal, or its vd is non-empty and equal.
            if (!TextUtils.isEmpty(msg.taskId) && msg.taskId.equals(taskId)
                    || !TextUtils.isEmpty(msg.vd) && msg.vd.equals(vd)) {
                it.remove();
                removed = true;
                break;
            }
        }
        if (removed) {
            removed = false;
            for (Iterator<TopicMessage> it = mergedMsgs.iterator(); it.hasNext();) {
                TopicMessage msg = it.next();
                if (!TextUtils.isEmpty(msg.taskId) && msg.taskId.equals(taskId)
                        || !TextUtils.isEmpty(msg.vd) && msg.vd.equals(vd)) {
                    it.remove();
                    // totalPos and matchCount both drop by one while footerPos is left unchanged.
                    totalPos--;
                    matchCount--;
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }

    /**
     * A message whose _id is not found in the merged list is ignored entirely, and nothing is
     * removed from the local list.
     */
    public void removeById(String msgId) {
        boolean removed = false;
        TopicMessage rmLocalMsg = null;
        for (Iterator<TopicMessage> it = mergedMsgs.iterator(); it.hasNext();) {
            TopicMessage msg = it.next();
            if (!TextUtils.isEmpty(msg._id) && msg._id.equals(msgId)) {
                it.remove();
                totalPos--;
                removed = true;
                rmLocalMsg = msg;
                break;
            }
        }
        // rmLocalMsg is non-null whenever removed is true, because both are set together.
        if (removed && localMsgs != null) {
            for (Iterator<TopicMessage> it = localMsgs.iterator(); it.hasNext();) {
                TopicMessage msg = it.next();
                if (!TextUtils.isEmpty(msg.taskId) && msg.taskId.equals(rmLocalMsg.taskId)
                        || !TextUtils.isEmpty(msg.vd) && msg.vd.equals(rmLocalMsg.vd)) {
                    it.remove();
                    // matchCount drops only when a local copy is removed as well, meaning the
                    // deleted message was one of the user's own.
                    matchCount--;
                    break;
                }
            }
        }
    }

    /**
     * Returns how many items matched a local message. Unmatched items become new TopicMessage
     * objects and are appended unless some merged message equals them or shares a non-null md; for
     * example, an item already merged from an earlier page is skipped.
     */
    private int mergeServerItems(List<TopicMessageItem> datas) {
        int matchCount = 0;
        if (datas != null) {
            for (TopicMessageItem item : datas) {
                TopicMessage localMatch = findLocalMatch(item);

                if (localMatch == null) {
                    localMatch = TopicUtils.fillFromItem(new TopicMessage(), item);
                    boolean contains = false;
                    // The scan does not stop at the first hit, so it walks the whole merged list
                    // for each unmatched item.
                    for (int i = 0; i < mergedMsgs.size(); i++) {
                        TopicMessage msg = mergedMsgs.get(i);
                        if (msg.equals(localMatch) || msg.md != null && msg.md.equals(localMatch.md)) {
                            contains = true;
                        }
                    }
                    if (!contains) {
                        mergedMsgs.add(localMatch);
                    }
                } else {
                    // Matched items are not appended: the local message is already in mergedMsgs
                    // and now carries the server fields.
                    matchCount++;
                }
            }
        }
        return matchCount;
    }

    /**
     * After sorting, index 0 is the newest, so this gives the id of the newest message whose id is
     * positive, or 0 when there is none.
     */
    public int getFirstValidId() {
        int topId = 0;
        if (mergedMsgs != null) {
            for (int i = 0; i < getMergedCount(); i++) {
                int id = mergedMsgs.get(i).id;
                if (id > 0) {
                    topId = id;
                    break;
                }
            }
        }
        return topId;
    }

    /**
     * Scans from the oldest end and returns -1, not 0, when no message has a positive id.
     */
    public int getLastValidId() {
        int bottomId = -1;
        if (mergedMsgs != null) {
            for (int i = getMergedCount() - 1; i >= 0; i--) {
                int id = mergedMsgs.get(i).id;
                if (id > 0) {
                    bottomId = id;
                    break;
                }
            }
        }
        return bottomId;
    }

    public int getTotalPos() {
        return totalPos;
    }

    /**
     * Works on a sorted copy, so mergedMsgs is not reordered here; it returns null before the
     * first load, and otherwise a subList view of that copy from headerPos to footerPos inclusive.
     */
    public List<TopicMessage> getDisplayList() {
        List<TopicMessage> tickets = null;
        if (mergedMsgs != null) {
            List<TopicMessage> sortedDatas = new ArrayList<TopicMessage>(mergedMsgs);
            dumpMsgList(sortedDatas, "topicmsgdata");
            sortByCreateTime(sortedDatas);

            // Clamps the end to the copy's size: footerPos 9 with 12 rows gives indexes 0 to 9,
            // with 8 rows it gives 0 to 7, and footerPos -1 on an empty list gives an empty slice.
            int end = footerPos + 1 > sortedDatas.size() ? sortedDatas.size() : footerPos + 1;
            Log.d(TAG, "footerPos=" + footerPos + " headerPos=" + headerPos);
            tickets = sortedDatas.subList(headerPos, end);
            dumpMsgList(tickets, "result");
        }
        return tickets;
    }

    @SuppressWarnings("unchecked")
    private void sortByCreateTime(List<TopicMessage> datas) {
        Log.d(TAG, "sortDataByCreateTime");
        if (datas != null && datas.size() > 1) {
            Collections.sort(datas, new CreateTimeComparator());
        }
    }

    public List<TopicMessage> getLocalMsgs() {
        return localMsgs;
    }

    /**
     * Writes an upload report to the first local message whose taskId is in keyset, and only if
     * one was found, to the first merged message with such a taskId, which is returned. Null means
     * an empty keyset or no local match. When both lists hold the same object, as after addAll in
     * setTopicMsgDataList, the same fields are simply written twice.
     */
    public TopicMessage updateUploadMsg(List<String> keyset, int msgId, String vd, String md,
            int status, int progress) {
        TopicMessage result = null;
        if (keyset != null && keyset.size() >= 1) {
            Log.d(TAG, "updateUserTopicMsg keyset=" + keyset + " msgId=" + msgId);
            boolean matchLocal = false;
            for (int i = 0; i < getLocalCount(); i++) {
                TopicMessage msg = localMsgs.get(i);
                if (keyset.contains(msg.taskId)) {
                    msg.id = msgId;
                    msg.uploadProgress = progress;
                    msg.uploadStatus = status;
                    msg.vd = vd;
                    msg.md = md;
                    matchLocal = true;
                    break;
                }
            }
            if (matchLocal) {
                for (int i = 0; i < getMergedCount(); i++) {
                    TopicMessage msg = mergedMsgs.get(i);
                    if (keyset.contains(msg.taskId)) {
                        msg.id = msgId;
                        msg.uploadProgress = progress;
                        msg.uploadStatus = status;
                        msg.vd = vd;
                        msg.md = md;
                        result = msg;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Setting the field to null, not just emptying it, makes isMergedNull true and sends the next
     * server page down the full-reset path.
     */
    public void clearMsgs() {
        if (mergedMsgs != null) {
            mergedMsgs.clear();
            mergedMsgs = null;
        }
    }

    /**
     * For each local message, a positive id equal to the server id is checked first and md
     * equality second. The first message that passes is reported to the listener and then filled
     * from the server item, so a local message with id 0 can only match on md.
     */
    private TopicMessage findLocalMatch(TopicMessageItem serverMsg) {
        TopicMessage result = null;
        if (localMsgs != null && localMsgs.size() > 0) {
            for (TopicMessage msg : localMsgs) {
                if (msg.id > 0 && serverMsg.id == msg.id) {
                    result = msg;
                    if (listener != null) {
                        listener.onMessageMatched(msg);
                    }
                    break;
                } else {
                    if (msg.md != null && msg.md.equals(serverMsg.md)) {
                        result = msg;
                        if (listener != null) {
                            listener.onMessageMatched(msg);
                        }
                        break;
                    }
                }
            }
            // the matched local message takes over the server item's fields
            if (result != null) {
                result = TopicUtils.fillFromItem(result, serverMsg);
            }
        }
        return result;
    }

    /**
     * Orders newest first: the larger create_time sorts earlier, and equal times compare as 0.
     */
    private class CreateTimeComparator implements Comparator<TopicMessage> {

        @Override
        public int compare(TopicMessage lhs, TopicMessage rhs) {
            int result = 0;
            if (lhs.create_time > rhs.create_time) {
                result = -1;
            } else if (lhs.create_time < rhs.create_time) {
                result = 1;
            }
            return result;
        }
    }

    /**
     * Orders by id, largest first, in the same way.
     */
    private class IdComparator implements Comparator<TopicMessage> {

        @Override
        public int compare(TopicMessage lhs, TopicMessage rhs) {
            int result = 0;
            if (lhs.id > rhs.id) {
                result = -1;
            } else if (lhs.id < rhs.id) {
                result = 1;
            }
            return result;
        }
    }

    /**
     * create_time is in seconds, hence the multiply by 1000 for Date; a marker line is logged
     * after the row at footerPos, the last row that getDisplayList shows.
     */
    private void dumpMsgList(List<TopicMessage> msgs, String flag) {
        if (msgs != null) {
            Log.d(TAG, "======="
                    + flag
                    + "==================================" + msgs.size() + "======start======");
            for (int i = 0; i < msgs.size(); i++) {
                TopicMessage msg = msgs.get(i);
                Log.d(TAG,
                        "index=" + i
                                + "->create_time=" + StringUtils.formatDate(new Date(msg.create_time * 1000L), "yyyy-MM-dd HH:mm:ss")
                                + "->msg.msg=" + msg.msg
                                + "->msg.id=" + msg.id + "->msg.taskId=" + msg.taskId + "->msg.vd="
                                + msg.vd + "->createTime:"
                                + msg.create_time + ",user_id=" + msg.user_id + ",md=" + msg.md
                                + " uid=" + msg.uid);
                if (i == footerPos) {
                    Log.d(TAG,
                            "*******************************************data for ui************************************");
                }
            }
            Log.d(TAG,
                    "**************"
                            + flag + "****************************************************end*************");
        }
    }
}
