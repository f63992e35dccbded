/*
 * Fills the view fields of a UserUploadAdapter.UploadViewHolder from a view tree and clears them
 * again. The constructor looks up each view by id through ButterKnife's Finder and casts it to the
 * field's type, so creating the unbinder is the binding step. unbind later nulls every field and
 * then the stored target. The two steps pair one to one: the holder's fields are usable only after
 * construction, and a second unbind throws.
 */
package com.dravilix.topvideo.ui.user.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

/**
 * Fills an UploadViewHolder's view fields from source and clears them on unbind.
 */
public class UploadViewHolderUnbinder<T extends UserUploadAdapter.UploadViewHolder> implements Unbinder {
  /**
   * The holder being bound; it is null after unbind, which is how a repeated call is detected.
   */
  protected T target;

  /**
   * Every lookup is required, so a missing id or a view of another class stops construction at
   * that field, and the quoted field name labels the error; fields bound before the failing one
   * stay set.
   */
  public UploadViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.rootView = finder.findRequiredViewAsType(source, R.id.item_layout, "field 'rootView'", LinearLayout.class);
    target.reportImg = finder.findRequiredViewAsType(source, R.id.my_report_img, "field 'reportImg'", ImageView.class);
    target.reportLengthTimeTxt = finder.findRequiredViewAsType(source, R.id.my_report_length_time, "field 'reportLengthTimeTxt'", TextView.class);
    target.reportTitleTxt = finder.findRequiredViewAsType(source, R.id.my_report_title, "field 'reportTitleTxt'", EmojiTextView.class);
    target.reportInfoTxt = finder.findRequiredViewAsType(source, R.id.my_report_info, "field 'reportInfoTxt'", TextView.class);
    target.commentCount = finder.findRequiredViewAsType(source, R.id.my_report_comment, "field 'commentCount'", TextView.class);
    target.baobaobiCount = finder.findRequiredViewAsType(source, R.id.my_report_baobaobi, "field 'baobaobiCount'", TextView.class);
    target.praiseCount = finder.findRequiredViewAsType(source, R.id.my_report_praise, "field 'praiseCount'", TextView.class);
    target.statusTxt = finder.findRequiredViewAsType(source, R.id.yf_my_report_status, "field 'statusTxt'", TextView.class);
    target.reportUploadProTxt = finder.findRequiredViewAsType(source, R.id.my_report_upload_process, "field 'reportUploadProTxt'", TextView.class);
    target.reportUploadProBg = finder.findRequiredViewAsType(source, R.id.my_report_upload_process_bg, "field 'reportUploadProBg'", ImageView.class);
    target.anonymityTxt = finder.findRequiredViewAsType(source, R.id.my_report_anonymity, "field 'anonymityTxt'", TextView.class);
    target.destroyTxt = finder.findRequiredViewAsType(source, R.id.my_report_destroy, "field 'destroyTxt'", TextView.class);
    target.reportReseaon = finder.findRequiredViewAsType(source, R.id.yf_report_reseaon, "field 'reportReseaon'", TextView.class);
    target.prizeTipView = finder.findRequiredViewAsType(source, R.id.prize_tip_view, "field 'prizeTipView'", LinearLayout.class);
    target.prizeAwardTxt = finder.findRequiredViewAsType(source, R.id.prize_award_txt, "field 'prizeAwardTxt'", TextView.class);
    target.prizeNameTxt = finder.findRequiredViewAsType(source, R.id.prize_name_txt, "field 'prizeNameTxt'", TextView.class);
    target.prizeIcon = finder.findRequiredViewAsType(source, R.id.prize_icon, "field 'prizeIcon'", ImageView.class);
    target.prizeStatusTxt = finder.findRequiredViewAsType(source, R.id.prize_status_txt, "field 'prizeStatusTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice: the first call nulls target at its end, so any later call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the views lets the holder outlive its layout without keeping the views reachable
    // through these fields.
    target.rootView = null;
    target.reportImg = null;
    target.reportLengthTimeTxt = null;
    target.reportTitleTxt = null;
    target.reportInfoTxt = null;
    target.commentCount = null;
    target.baobaobiCount = null;
    target.praiseCount = null;
    target.statusTxt = null;
    target.reportUploadProTxt = null;
    target.reportUploadProBg = null;
    target.anonymityTxt = null;
    target.destroyTxt = null;
    target.reportReseaon = null;
    target.prizeTipView = null;
    target.prizeAwardTxt = null;
    target.prizeNameTxt = null;
    target.prizeIcon = null;
    target.prizeStatusTxt = null;

    // Cleared only after all fields are nulled; from here on this unbinder is spent.
    this.target = null;
  }
}
