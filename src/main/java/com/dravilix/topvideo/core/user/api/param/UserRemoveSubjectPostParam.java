/*
 * Body for removeSubject: hwid, uid and the subject ids as Integers, posted as given even when the
 * list is empty or null.
 */
package com.dravilix.topvideo.core.user.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class UserRemoveSubjectPostParam implements BaseJsonData {
    public String hwid;
    public String uid;
    public List<Integer> subject_id;
}
