/*
 * Binds a list of PolicyBasicListVO entries to a Flyme-styled RecyclerView, choosing one of many
 * item layouts per row and adding demo behaviour to some of them. getItemViewType reads each
 * entry's header type or type id. onCreateViewHolder maps that number to a layout.
 * BasicListViewHolder collects the common title, subtitle, description and icon views.
 * onBindViewHolder fills those views from the entry, then runs type-specific setup such as message
 * badges, check toggles, switches and progress-button animations. The same numeric type codes must
 * stay in step across getItemViewType, onCreateViewHolder, onBindViewHolder and isEnabled.
 */
package com.meizu.flyme.policy.sdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.R;
import com.meizu.common.widget.CircularProgressButton;
import com.meizu.common.widget.NewMessageView;
import com.meizu.common.widget.Switch;
import com.meizu.flyme.policy.sdk.bean.PolicyBasicListVO;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;

/**
 * Adapter keyed entirely on integer view types; a code handled in onBindViewHolder but missing
 * from the switch in onCreateViewHolder never gets a holder.
 */
public class PolicyBasicRecyclerViewAdapter extends MzRecyclerView.c_2<PolicyBasicRecyclerViewAdapter.BasicListViewHolder> {

    private Context mContext;
    private int mMzThemeColor;
    /**
     * Replaced by the constructor argument, so it may end up null if null is passed;
     * getItemViewType and onBindViewHolder check for that, getItemCount does not.
     */
    private ArrayList<PolicyBasicListVO> mData = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * this adapter.
     */
    public PolicyBasicRecyclerViewAdapter(ArrayList<PolicyBasicListVO> data, Context context) {
        mData = data;
        mContext = context;

        // Reads the theme color from the context's current theme, falling back to Color.BLACK when
        // the attribute is absent; the TypedArray is recycled right away because it holds pooled
        // resources.
        TypedArray a = mContext.obtainStyledAttributes(R.styleable.MZTheme);
        mMzThemeColor = a.getInt(R.styleable.MZTheme_mzThemeColor, Color.BLACK);
        a.recycle();
    }

    /**
     * Runs in three stages: set the pressed-state selector, copy the entry's text and icon into
     * the holder's shared views, then apply per-type extras chosen by getItemViewType. Click
     * listeners are set on each bind, so a recycled holder gets listeners for its new position's
     * type.
     */
    @Override
    public void onBindViewHolder(final BasicListViewHolder viewHolder, int position) {
        View view = viewHolder.itemView;

        // The split row is only looked up when a divider exists. Rows with both views get the
        // selector on the split area alone, so only that part highlights; every other row gets it
        // on the whole item.
        View begin = view.findViewById(R.id.divider);
        View end = begin != null ? view.findViewById(R.id.list_item_split) : null;
        if (begin != null && end != null) {
            end.setBackground(view.getContext().getDrawable(R.drawable.mz_recyclerview_selector_f10));
        } else {
            view.setBackground(view.getContext().getDrawable(R.drawable.mz_recyclerview_selector_f10));
        }

        // Backgrounds are set before this early return, so a null entry still gets the selector
        // but keeps whatever text the recycled views held.
        if (mData == null || mData.get(position) == null) {
            return;
        }

        // Title and description are only overwritten when the entry has a value; unlike the
        // subtitle they are not hidden or cleared when the value is null.
        if (viewHolder.mTitle != null && mData.get(position).getTitle() != null) {
            viewHolder.mTitle.setText(mData.get(position).getTitle());
        }
        // The subtitle is shown only when both the view and the text exist, and set to GONE
        // otherwise so a reused row does not keep an earlier entry's subtitle visible.
        if (viewHolder.mSubTitle != null && mData.get(position).getSubTitle() != null) {
            viewHolder.mSubTitle.setText(mData.get(position).getSubTitle());
            viewHolder.mSubTitle.setVisibility(View.VISIBLE);
        } else if (viewHolder.mSubTitle != null) {
            viewHolder.mSubTitle.setVisibility(View.GONE);
        }

        if (viewHolder.mDesc != null && mData.get(position).getDesc() != null) {
            viewHolder.mDesc.setText(mData.get(position).getDesc());
        }

        // An Integer icon is treated as a drawable resource id and set as the background, while a
        // Bitmap goes in as the image content; any other icon type is left unchanged.
        if (viewHolder.mIcon != null && mData.get(position).getIcon() != null) {
            if (mData.get(position).getIcon() instanceof Integer) {
                viewHolder.mIcon.setBackgroundResource((Integer) mData.get(position).getIcon());
            } else if (mData.get(position).getIcon() instanceof Bitmap) {
                viewHolder.mIcon.setImageBitmap((Bitmap) mData.get(position).getIcon());
            }
        }

        // Types 11 and 13 use a dot badge that starts shown, and each tap on the list_item
        // container flips it between hidden and shown.
        if (getItemViewType(position) == 11) {
            ViewGroup container = viewHolder.itemView.findViewById(R.id.list_item);
            final NewMessageView mNewMessageView1 = viewHolder.itemView.findViewById(R.id.title_new_message_point);
            mNewMessageView1.setHide(false);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewMessageView1.setHide(mNewMessageView1.isHide() ? false : true);
                }
            });
        } else if (getItemViewType(position) == 12) {
            ViewGroup container = viewHolder.itemView.findViewById(R.id.list_item);
            // Types 12 and 14 use a number badge that starts at 8; each tap swaps it to 0, and a
            // tap at 0 brings it back to 8, so the count cycles 8, 0, 8.
            final NewMessageView mNewMessageView2 = viewHolder.itemView.findViewById(R.id.title_new_message_number);
            mNewMessageView2.setNewMessageNum(8);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewMessageView2.setNewMessageNum(mNewMessageView2.getNewMessageNum() == 0 ? 8 : 0);
                }
            });
        } else if (getItemViewType(position) == 13) {
            ViewGroup container = viewHolder.itemView.findViewById(R.id.list_item);
            final NewMessageView mNewMessageView3 = viewHolder.itemView.findViewById(R.id.arrow_right_new_message_point);
            mNewMessageView3.setHide(false);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewMessageView3.setHide(mNewMessageView3.isHide() ? false : true);
                }
            });
        } else if (getItemViewType(position) == 14) {
            ViewGroup container = viewHolder.itemView.findViewById(R.id.list_item);
            final NewMessageView mNewMessageView4 = viewHolder.itemView.findViewById(R.id.arrow_right_new_message_number);
            mNewMessageView4.setNewMessageNum(8);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewMessageView4.setNewMessageNum(mNewMessageView4.getNewMessageNum() == 0 ? 8 : 0);
                }
            });
        } else if (getItemViewType(position) == 32) {
            // Types 32, 33 and 31 share the same message view id inside their different arrow
            // layouts and only differ in the fixed text placed there.
            TextView textMessage = viewHolder.itemView.findViewById(R.id.arrow_right_number_message);
            textMessage.setText("推荐内容");
        } else if (getItemViewType(position) == 33) {
            TextView textHighlight = viewHolder.itemView.findViewById(R.id.arrow_right_number_message);
            textHighlight.setText("限时5折优惠");
        } else if (getItemViewType(position) == 31) {
            TextView textNumber = viewHolder.itemView.findViewById(R.id.arrow_right_number_message);
            textNumber.setText("2");
        } else if (getItemViewType(position) == 10) {
            TextView textLink = viewHolder.itemView.findViewById(R.id.textlink);
            textLink.setText("链接文字");
        } else if (getItemViewType(position) == 3) {
            // For type 3 the checked text view toggles itself on tap, so only the text area
            // responds, whereas types 4, 5 and 7 put the listener on the whole row.
            final CheckedTextView checktv = viewHolder.itemView.findViewById(R.id.title);
            checktv.setChecked(true);
            checktv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checktv.toggle();
                }
            });
        } else if (getItemViewType(position) == 4) {
            // Type 4 leaves the box in its layout default state; any tap on the row flips it.
            final CheckBox checkBox = viewHolder.itemView.findViewById(R.id.check_box);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        } else if (getItemViewType(position) == 5) {
            ((CheckBox) viewHolder.itemView.findViewById(R.id.check_box)).setChecked(true);
            // Type 5 shares the check-box layout with type 4 but starts checked, then gets the
            // same row-wide toggle.
            final CheckBox checkBox = viewHolder.itemView.findViewById(R.id.check_box);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        } else if (getItemViewType(position) == 7) {
            // The switch starts on, and a tap anywhere on the row inverts it.
            final Switch sw = viewHolder.itemView.findViewById(R.id.switch1);
            ((Switch) viewHolder.itemView.findViewById(R.id.switch1)).setChecked(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sw.setChecked(!sw.isChecked());
                }
            });
        } else if (getItemViewType(position) == 35) {
            final CheckBox checkBox = viewHolder.itemView.findViewById(R.id.check_box);
            checkBox.setChecked(true);
            View split = viewHolder.itemView.findViewById(R.id.list_item_split);
            split.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (getItemViewType(position) == 34) {
            View custom = viewHolder.itemView.findViewById(R.id.list_item_split);
            custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (getItemViewType(position) == 8) {
            // Type 8 shows a progress button in indeterminate mode with its center icon, passing
            // PROGRESS to d0 without any click handling.
            CircularProgressButton progressButton = (CircularProgressButton) viewHolder.itemView.findViewById(R.id.circularbutton);
            progressButton.setIndeterminateProgressMode(true);
            progressButton.d0(CircularProgressButton.State.PROGRESS, false, false);
            progressButton.setShowCenterIcon(true);
        } else if (getItemViewType(position) == 6) {
        } else if (getItemViewType(position) == 41 ||
                getItemViewType(position) == 42) {
            // Types 41 and 42 reveal the cancel icon; type 40 shares their search layout but
            // leaves the icon as the layout defines it.
            ImageView selectimg = viewHolder.itemView.findViewById(R.id.mz_cancel_icon);
            selectimg.setVisibility(View.VISIBLE);

        } else if (getItemViewType(position) == 9) {
            // Type 9 gets a fresh animator on each bind, captured by the click listener below, so
            // each bound row drives its own progress run.
            CircularProgressButton circularProgressButton = (CircularProgressButton) viewHolder.itemView.findViewById(R.id.circularbutton1);
            circularProgressButton.setShowCenterIcon(true);
            final CircularProgressButton progressButton = circularProgressButton;
            // Counts from 1 to 101 over 5000 ms with ease-in and ease-out, so progress moves
            // slowly at both ends and fastest midway.
            final ValueAnimator loadinganimator = ValueAnimator.ofInt(1, 101);
            loadinganimator.setDuration(5000);
            loadinganimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Tapping the button starts a simulated progress run, tapping again resets it
            progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an IDLE button starts a run; from any other state, including a finished
                    // run, a tap cancels the animator if running and passes IDLE to d0.
                    if (progressButton.getState() == CircularProgressButton.State.IDLE) {
                        progressButton.d0(CircularProgressButton.State.PROGRESS, true, true);
                        progressButton.setIndeterminateProgressMode(false);
                        // A new update listener is added on each start, feeding each animated
                        // value to setProgressForState.
                        loadinganimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                Integer result = (Integer) animation.getAnimatedValue();
                                // Reaching the final value 101 passes COMPLETE to d0 before the
                                // last progress value is applied.
                                if (result == 101) {
                                    progressButton.d0(CircularProgressButton.State.COMPLETE, true, false);
                                }
                                progressButton.setProgressForState(result);
                            }
                        });
                        loadinganimator.start();

                    } else {
                        if (loadinganimator.isRunning()) {
                            loadinganimator.cancel();
                        }
                        progressButton.d0(CircularProgressButton.State.IDLE, true, true);
                    }
                }
            });
        }
    }

    /**
     * Maps each view type to its layout; cases that share a layout, such as 4 and 5 or 40, 41 and
     * 42, are told apart only later in onBindViewHolder. Any type not listed, for example 15 or
     * 24, leaves view null and returns null instead of a holder.
     */
    @Override
    public BasicListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_normal, parent, false);
                break;
            // Type 1 is a disabled arrow row: the row, its title and its arrow are all disabled so
            // none of them show an enabled or pressed look.
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow, parent, false);
                view.setEnabled(false);
                view.findViewById(R.id.title).setEnabled(false);
                view.findViewById(R.id.arrow_right).setEnabled(false);
                break;
            case 32:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_with_text_message, parent, false);
                break;
            case 31:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_with_number_message, parent, false);
                break;
            case 33:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_with_highlight_text_message, parent, false);
                break;
            case 11:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_normal_new_message_point, parent, false);
                break;
            case 12:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_normal_new_message_number, parent, false);
                break;
            case 13:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_with_new_message_point, parent, false);
                break;
            case 14:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_with_new_message_number, parent, false);
                break;
            case 4:
            case 5:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_check_box, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_switch, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_checktext, parent, false);
                break;
            case 34:
            case 35:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_arrow_and_check_box, parent, false);
                break;
            case 36:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_large, parent, false);
                break;
            case 17:
            case 38:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_double_line_large, parent, false);
                break;
            case 16:
            case 19:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_double_line_normal, parent, false);
                break;
            case 8:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_circular_progress_button, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_triangle, parent, false);
                break;
            case 9:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_button, parent, false);
                break;
            case 10:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_text_link, parent, false);
                break;
            case 18:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_multi_line_normal, parent, false);
                break;
            case 37:
            case 39:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_double_line_large_title, parent, false);
                break;
            case 30:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_group_category_header_normal, parent, false);
                break;
            case 20:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_apply_list_item_small_icon_normal, parent, false);
                break;
            case 21:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_apply_list_item_small_icon_with_summary, parent, false);
                break;
            case 22:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_apply_list_item_medium_icon_with_summary, parent, false);
                break;
            case 23:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_apply_list_item_big_icon_with_summary_description, parent, false);
                break;
            // Unlike the other cases, this layout comes from the policy SDK's own resource class
            // rather than the common widget resources.
            case 100:
                view = LayoutInflater.from(mContext).inflate(com.meizu.flyme.policy.sdk.R.layout.policysdk_list_item_head_title, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_basics_list_item_single_line_check_box_error, parent, false);
                break;
            case 40:
            case 41:
            case 42:
                view = LayoutInflater.from(mContext).inflate(R.layout.mz_search_list_item_normal, parent, false);
                break;
            // Types 25 to 27 inflate with the parent's context instead of the adapter's, so they
            // pick up the parent's theme.
            case 25:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mz_header_image_list_item_normal, parent, false);
                break;
            case 26:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mz_header_image_list_item_with_summary, parent, false);
                break;
            case 27:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mz_header_image_list_item_with_summary_large, parent, false);
                break;
        }
        return view != null ? new BasicListViewHolder(view) : null;
    }

    /**
     * Looks up the shared child views once per holder; any of the four fields stays null when the
     * inflated layout lacks that id, which is why onBindViewHolder null-checks each one.
     */
    public class BasicListViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mSubTitle;
        public TextView mDesc;
        public ImageView mIcon;

        public BasicListViewHolder(View itemView) {
            super(itemView);
            // When a layout has both android text1 and the title id, the title id wins because it
            // is checked second and overwrites mTitle.
            if (itemView.findViewById(android.R.id.text1) != null) {
                mTitle = (TextView) itemView.findViewById(android.R.id.text1);
                mTitle.setVisibility(View.VISIBLE);
            }
            if (itemView.findViewById(R.id.title) != null) {
                mTitle = (TextView) itemView.findViewById(R.id.title);
                mTitle.setVisibility(View.VISIBLE);
            }
            if (itemView.findViewById(R.id.descOne) != null) {
                mSubTitle = (TextView) itemView.findViewById(R.id.descOne);
            }
            if (itemView.findViewById(R.id.descTwo) != null) {
                mDesc = (TextView) itemView.findViewById(R.id.descTwo);
            }
            if (itemView.findViewById(R.id.icon) != null) {
                mIcon = (ImageView) itemView.findViewById(R.id.icon);
            }
        }
    }

    /**
     * Reads the size straight from the list, with no null check unlike the other data accessors.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Headers report their header type and other entries their type id, so a header with header
     * type 30 gets type 30 and the category header layout. A null list or null entry defers to the
     * base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        if (mData == null || mData.get(position) == null) {
            return super.getItemViewType(position);
        } else {
            return mData.get(position).isHeader() ? mData.get(position).getHeaderType() : mData.get(position).getTypeId();
        }
    }

    /**
     * Type 30 rows, the category headers, are never enabled; every other row is enabled only if
     * the base class also allows it.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 30 && super.isEnabled(position);
    }
}
